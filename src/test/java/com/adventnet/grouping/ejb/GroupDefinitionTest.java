/*
 * Tests that getGroup returns the stored rows of a group and that updateGroup writes back an
 * edited copy. Both tests use the Site dominant table and template 10, created once for the class.
 * Each test adds its own group (1000 or 1001) and name.
 */
package com.adventnet.grouping.ejb;

import com.adventnet.persistence.DataObject;

import org.junit.BeforeClass;
import org.junit.Test;

import static example.GroupingExample.defineDominantTable;
import static example.GroupingExample.newGroup;
import static example.GroupingExample.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Reading and updating a stored group. */
public class GroupDefinitionTest extends GroupingTestBase {

    @BeforeClass
    public static void define() throws Exception {
        defineDominantTable("Site", 10);
    }

    @Test
    public void getGroupReadsEveryTableOfTheGroup() throws Exception {
        grouping.addGroup(SEGMENT, newGroup(1000, "ReadSites", "Site", 10, "Site.TYPE = 'Web'", null, false));
        DataObject group = grouping.getGroup("ReadSites");
        assertEquals(list("ReadSites"), values(group, "AaaGroups", "GROUPNAME"));
        assertEquals(list("1000"), values(group, "GroupTemplate", "GROUPID"));
        assertEquals(list("Site"), values(group, "Template", "TEMPLATENAME"));
        // newGroup sets no COLUMNVALUE, so this expects the service to fill it with the group's
        // key, 1000.
        assertEquals(list("1000"), values(group, "GroupMetaData", "COLUMNVALUE"));
        // values sorts its result, so the attribute names come back in alphabetical order; OWNER
        // comes from the extension-table attribute.
        assertEquals(list("NAME", "OWNER", "RESOURCEID", "TYPE"), values(group, "GroupAttributes", "NAME"));
        assertEquals(list("RELATION"), values(group, "GroupMemberAttributes", "RELATIONSHIPNAME"));
        // newGroup adds no IsGroupSync row, so this expects the service to store one with ISSYNC
        // false for a group added with autoSync false.
        assertEquals(list("false"), values(group, "IsGroupSync", "ISSYNC"));
        // An unknown name yields a DataObject without an AaaGroups table rather than null, since
        // containsTable is called on the result.
        assertFalse(grouping.getGroup("NoSuchGroup").containsTable("AaaGroups"));
    }

    @Test
    public void updateGroupStoresChangedAndNewRows() throws Exception {
        grouping.addGroup(SEGMENT, newGroup(1001, "UpdateSites", "Site", 10, "Site.TYPE = 'Web'", null, false));
        DataObject group = grouping.getGroup("UpdateSites");
        // The edit and the new attribute row change only the local copy until updateGroup sends
        // it.
        group.set("AaaGroups", "DESCRIPTION", "changed");
        group.addRow(row("GroupAttributes", "GROUPID", 1001L, "TABLENAME", "Site", "NAME", "LOCATION", "VALUE", "here"));
        grouping.updateGroup(group);
        DataObject stored = grouping.getGroup("UpdateSites");
        assertEquals(list("changed"), values(stored, "AaaGroups", "DESCRIPTION"));
        // LOCATION now sits beside the four original names, so updateGroup inserts rows it had not
        // stored as well as changing existing ones.
        assertEquals(list("LOCATION", "NAME", "OWNER", "RESOURCEID", "TYPE"), values(stored, "GroupAttributes", "NAME"));
    }
}
