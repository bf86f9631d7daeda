/*
 * Tests TRANSIENT groups, which have no member table. For such a group addGroup stores the group
 * and its dominant-table row but creates no table, IsGroupSync row or notification. getMembers
 * returns the template query's rows of the dominant table itself, and ad-hoc members are refused.
 * All tests share the Lamp table and template 30, created once per class, so each test uses its
 * own TYPE value and a group id from 3000 to 3004 to keep results apart.
 */
package com.adventnet.grouping.ejb;

import com.adventnet.grouping.GroupingException;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import org.junit.BeforeClass;
import org.junit.Test;

import static example.GroupingExample.defineDominantTable;
import static example.GroupingExample.newGroup;
import static example.GroupingExample.resource;
import static example.GroupingExample.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/** Adding, listing and deleting TRANSIENT groups, whose members are computed on each read. */
public class TransientGroupsTest extends GroupingTestBase {

    @BeforeClass
    public static void define() throws Exception {
        defineDominantTable("Lamp", 30);
    }

    @Test
    public void addGroupStoresATransientGroupWithoutMemberTableOrNotification() throws Exception {
        grouping.addGroup(SEGMENT, newGroup(3000, "Lamps", "Lamp", 30, "Lamp.TYPE = 'Desk'", "TRANSIENT", false));
        DataObject group = grouping.getGroup("Lamps");
        assertEquals(list("TRANSIENT"), values(group, "AaaGroups", "GROUPMEMBERTABLENAME"));
        assertEquals(list("Group"), values(read("Lamp", "RESOURCEID", 3000L), "Lamp", "TYPE"));
        assertFalse(group.containsTable("IsGroupSync"));
        // Neither the literal name TRANSIENT nor the default Lamps_M becomes a table.
        assertFalse(tableExists("TRANSIENT") || tableExists("Lamps_M"));
        // Inserting a matching Desk lamp publishes nothing for Lamps within a second.
        assertFalse(publishes("Lamps", "Lamp", 1, "Desk"));
    }

    @Test
    public void getMembersRunsTheTemplateQueryOnEachCall() throws Exception {
        grouping.addGroup(SEGMENT, newGroup(3001, "FloorLamps", "Lamp", 30, "Lamp.TYPE = 'Floor'", "TRANSIENT", false));
        addResources("Lamp", 10, "Floor", 11, "Wall");
        // Members are rows of Lamp itself, not of a member table; wall lamp 11 fails the criteria.
        assertEquals(list("10"), values(grouping.getMembers("FloorLamps"), "Lamp", "RESOURCEID"));
        addResources("Lamp", 12, "Floor", 13, "Wall");
        // Lamp 12, added after the first read, appears on the next call, so the query runs again
        // rather than reusing the earlier result.
        assertEquals(list("10", "12"), values(grouping.getMembers("FloorLamps"), "Lamp", "RESOURCEID"));
    }

    @Test
    public void transientGroupsRefuseAdHocMembersAndNeedAStoredQuery() throws Exception {
        grouping.addGroup(SEGMENT, newGroup(3002, "WallLamps", "Lamp", 30, "Lamp.TYPE = 'Wall'", "TRANSIENT", false));
        try {
            grouping.addMemberToGroup("WallLamps", resource("Lamp", 11, "r11", "Wall"));
            fail("an ad-hoc member was added to a TRANSIENT group");
        } catch (GroupingException e) {
            // The refusal is a GroupingException whose message names the group.
            assertEquals("Group is TRANSIENT, cannot add adhoc members to WallLamps", e.getMessage());
        }
        DataObject template = DataAccess.constructDataObject();
        // Template 39 points to select query 39, which has no SelectQuery rows, yet addGroup
        // accepts a group that uses it.
        template.addRow(row("Template", "TEMPLATEID", 39L, "TEMPLATENAME", "NoQuery", "SELECTQUERYID", 39L));
        DataAccess.add(template);
        grouping.addGroup(SEGMENT, newGroup(3003, "LostLamps", "Lamp", 39, "Lamp.TYPE = 'Wall'", "TRANSIENT", false));
        try {
            grouping.getMembers("LostLamps");
            fail("members were read without a stored query");
        } catch (GroupingException e) {
            // The missing query surfaces only when members are read, as an exception with the
            // no-members message.
            assertEquals("No Members were found in LostLamps group.", e.getMessage());
        }
    }

    @Test
    public void deleteGroupRemovesATransientGroup() throws Exception {
        grouping.addGroup(SEGMENT, newGroup(3004, "OldLamps", "Lamp", 30, "Lamp.TYPE = 'Old'", "TRANSIENT", false));
        grouping.deleteGroup("OldLamps");
        // Deletion removes the AaaGroups row, the group's attributes and its own Lamp row 3004.
        assertFalse(grouping.getGroup("OldLamps").containsTable("AaaGroups"));
        assertFalse(read("GroupAttributes", "GROUPID", 3004L).containsTable("GroupAttributes"));
        assertFalse(read("Lamp", "RESOURCEID", 3004L).containsTable("Lamp"));
    }
}
