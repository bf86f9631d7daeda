/*
 * Tests groups whose members are stored in a member table. That table is the one
 * GROUPMEMBERTABLENAME names, or the group name plus _M when newGroup passes null. The tests cover
 * what addGroup writes: the group's own dominant and extension rows, its metadata and the member
 * table's shape. They also cover how getMembers fills a shared table per group, ad-hoc members,
 * explicit resync requests, per-member overrides, lookups by dominant table or by member, and when
 * the table is dropped. Template ids 20 to 29 keep the tests apart.
 */
package com.adventnet.grouping.ejb;

import com.adventnet.ds.notification.SelectQueryNotification;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import static example.GroupingExample.defineDominantTable;
import static example.GroupingExample.newGroup;
import static example.GroupingExample.resource;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Groups with a member table; each test has its own dominant table. */
public class StaticGroupsTest extends GroupingTestBase {

    @Test
    public void addGroupStoresTheGroupAndCreatesItsMemberTable() throws Exception {
        defineDominantTable("Host", 20);
        // newGroup's GroupAttributes become rows of Host and HostExt keyed by 2000. The extension
        // key is given as $Host.RESOURCEID$, so the HostExt read shows it resolved to that key.
        grouping.addGroup(SEGMENT, newGroup(2000, "Hosts", "Host", 20, "Host.TYPE = 'Server'", null, false));
        assertEquals(list("Group"), values(read("Host", "RESOURCEID", 2000L), "Host", "TYPE"));
        assertEquals(list("admin"), values(read("HostExt", "RESOURCEID", 2000L), "HostExt", "OWNER"));
        DataObject group = grouping.getGroup("Hosts");
        // A null member-table name is stored as the group name plus _M.
        assertEquals(list("Hosts_M"), values(group, "AaaGroups", "GROUPMEMBERTABLENAME"));
        assertEquals(list("2000"), values(group, "GroupMetaData", "COLUMNVALUE"));
        // BIGINT matches the type of RESOURCEID in the dominant table.
        assertEquals(list("BIGINT"), values(group, "GroupMetaData", "COLUMNTYPE"));
        try (Connection c = DataAccess.getConnection()) {
            ResultSet columns = c.getMetaData().getColumns(null, "PUBLIC", "Hosts_M", null);
            StringBuilder names = new StringBuilder();
            while (columns.next()) {
                names.append(columns.getString("COLUMN_NAME")).append(' ');
            }
            // GROUPRESOURCEID and MEMBERID are GroupMetaData's aliases, and RELATION is the
            // GroupMemberAttributes relationship name. ADHOC marks members added by hand, as
            // adHocMemberStaysThroughAResync shows. The names are in the table's column order.
            assertEquals("GROUPRESOURCEID MEMBERID RELATION ADHOC ", names.toString());
            ResultSet key = c.getMetaData().getPrimaryKeys(null, "PUBLIC", "Hosts_M");
            int keyColumns = 0;
            while (key.next()) {
                keyColumns++;
            }
            // The primary key spans two columns; which two is not checked.
            assertEquals(2, keyColumns);
            ResultSet foreignKeys = c.getMetaData().getImportedKeys(null, "PUBLIC", "Hosts_M");
            // This needs at least two imported keys, the first referencing Host; the second one's
            // target is not checked.
            assertTrue(foreignKeys.next() && "Host".equals(foreignKeys.getString("PKTABLE_NAME")) && foreignKeys.next());
        }
    }

    @Test
    public void getMembersFillsEachGroupOfASharedMemberTableWithItsOwnRows() throws Exception {
        defineDominantTable("Rack", 21);
        addResources("Rack", 1, "Server", 2, "Server", 3, "Printer");
        // Both groups write to RackMembers, so their rows can only be told apart by
        // GROUPRESOURCEID.
        grouping.addGroup(SEGMENT, newGroup(2100, "RackServers", "Rack", 21, "Rack.TYPE = 'Server'", "RackMembers", false));
        grouping.addGroup(SEGMENT, newGroup(2101, "RackPrinters", "Rack", 21, "Rack.TYPE = 'Printer'", "RackMembers", false));
        DataObject servers = grouping.getMembers("RackServers");
        assertEquals(list("1", "2"), values(servers, "RackMembers", "MEMBERID"));
        // Only 2100 appears, so getMembers returned just this group's rows of the shared table,
        // never printer 3.
        assertEquals(list("2100"), values(servers, "RackMembers", "GROUPRESOURCEID"));
        assertEquals(list("member"), values(servers, "RackMembers", "RELATION"));
        // Members found by the template query have ADHOC false.
        assertEquals(list("false"), values(servers, "RackMembers", "ADHOC"));
        assertEquals(list("3"), values(grouping.getMembers("RackPrinters"), "RackMembers", "MEMBERID"));
    }

    @Test
    public void adHocMemberStaysThroughAResync() throws Exception {
        defineDominantTable("Desk", 22);
        addResources("Desk", 1, "Server", 2, "Lamp");
        grouping.addGroup(SEGMENT, newGroup(2200, "Desks", "Desk", 22, "Desk.TYPE = 'Server'", null, false));
        // Desk 2 is a Lamp and fails the criteria, so it can be a member only as an ad-hoc one.
        grouping.addMemberToGroup("Desks", resource("Desk", 2, "r2", "Lamp"));
        // An ad-hoc member that the template query also returns.
        grouping.addMemberToGroup("Desks", resource("Desk", 1, "r1", "Server"));
        DataObject members = grouping.getMembers("Desks");
        // values collapses duplicates, so this shows that both members are present, not how many
        // rows resource 1 has.
        assertEquals(list("1", "2"), values(members, "Desks_M", "MEMBERID"));
        // Row 2 keeps ADHOC true after the resync that getMembers ran.
        assertEquals(list("true"), values(read("Desks_M", "MEMBERID", 2L), "Desks_M", "ADHOC"));
    }

    @Test
    public void resyncRequestIsHonouredWithAndWithoutAutoSync() throws Exception {
        defineDominantTable("Node", 23);
        grouping.addGroup(SEGMENT, newGroup(2301, "NodesNow", "Node", 23, "Node.TYPE = 'Server'", null, true));
        grouping.addGroup(SEGMENT, newGroup(2300, "NodesLater", "Node", 23, "Node.TYPE = 'Server'", null, false));
        // Before any resource matches, the non-autoSync group's members come back without a
        // NodesLater_M table.
        assertFalse(grouping.getMembers("NodesLater").containsTable("NodesLater_M"));
        grouping.getMembers("NodesNow");
        // Without notifications only the resync requests below can bring in the new row.
        SelectQueryNotification notification = (SelectQueryNotification) ctx.lookup("selectquerynotification");
        notification.unRegister("NodesLater");
        notification.unRegister("NodesNow");
        addResources("Node", 1, "Server");
        // A null member is a resync request; for NodesLater it returns null and leaves ISSYNC
        // false.
        assertNull(grouping.addMemberToGroup("NodesLater", null));
        assertEquals(list("false"), values(grouping.getGroup("NodesLater"), "IsGroupSync", "ISSYNC"));
        // The next read brings in resource 1, inserted while the group was unregistered.
        assertEquals(list("1"), values(grouping.getMembers("NodesLater"), "NodesLater_M", "MEMBERID"));
        grouping.addMemberToGroup("NodesNow", null);
        // For the autoSync group the same request fills NodesNow_M at once, checked by reading the
        // table directly under key 2301.
        assertEquals(list("1"), values(read("NodesNow_M", "GROUPRESOURCEID", 2301L), "NodesNow_M", "MEMBERID"));
    }

    @Test
    public void overrideMemberInfoReplacesTheMemberRow() throws Exception {
        defineDominantTable("Disk", 24);
        addResources("Disk", 1, "Server");
        grouping.addGroup(SEGMENT, newGroup(2400, "Disks", "Disk", 24, "Disk.TYPE = 'Server'", null, false));
        Row member = grouping.getMembers("Disks").getFirstRow("Disks_M");
        member.set("RELATION", "owner");
        // The row read from Disks_M, with its RELATION changed, replaces the stored member, and
        // the later getMembers resync keeps owner.
        grouping.overrideMemberInfo(member);
        assertEquals(list("owner"), values(grouping.getMembers("Disks"), "Disks_M", "RELATION"));
    }

    @Test
    public void getAllGroupsListsTheGroupsOfOneDominantTable() throws Exception {
        defineDominantTable("Port", 25);
        defineDominantTable("Plug", 26);
        grouping.addGroup(SEGMENT, newGroup(2500, "PortsA", "Port", 25, "Port.TYPE = 'A'", null, false));
        // PortsB is TRANSIENT yet is listed, while Plugs, on another dominant table, is not.
        grouping.addGroup(SEGMENT, newGroup(2501, "PortsB", "Port", 25, "Port.TYPE = 'B'", "TRANSIENT", false));
        grouping.addGroup(SEGMENT, newGroup(2600, "Plugs", "Plug", 26, "Plug.TYPE = 'A'", null, false));
        assertEquals(list("PortsA", "PortsB"), values(grouping.getAllGroups("Port"), "AaaGroups", "GROUPNAME"));
    }

    @Test
    public void getGroupsFindsTheGroupsThatHoldAMember() throws Exception {
        defineDominantTable("Card", 27);
        addResources("Card", 1, "Server", 2, "Lamp");
        grouping.addGroup(SEGMENT, newGroup(2700, "Cards", "Card", 27, "Card.TYPE = 'Server'", null, false));
        DataObject other = newGroup(2701, "CardsToo", "Card", 27, "Card.TYPE = 'Server'", null, false);
        // CardsToo stores members under CARDID instead of MEMBERID, so the expected result shows
        // getGroups finding card 1 under each group's own alias.
        other.getFirstRow("GroupMetaData").set("MEMBERALIAS", "CARDID");
        grouping.addGroup(SEGMENT, other);
        // CardsNow is TRANSIENT and its criteria match card 1, but the expected list leaves it
        // out.
        grouping.addGroup(SEGMENT, newGroup(2702, "CardsNow", "Card", 27, "Card.TYPE = 'Server'", "TRANSIENT", false));
        // Both stored groups are read so that their member tables hold card 1 before the lookup.
        grouping.getMembers("Cards");
        grouping.getMembers("CardsToo");
        DataObject groups = grouping.getGroups(resource("Card", 1, "r1", "Server"));
        assertEquals(list("Cards", "CardsToo"), values(groups, "AaaGroups", "GROUPNAME"));
        // For a resource in no group the result is null, not an empty DataObject.
        assertNull(grouping.getGroups(resource("Card", 2, "r2", "Lamp")));
    }

    @Test
    public void groupStoredWithoutMemberTableNameUsesTheDefaultName() throws Exception {
        defineDominantTable("Shelf", 29);
        addResources("Shelf", 1, "Server", 2, "Lamp");
        grouping.addGroup(SEGMENT, newGroup(2900, "Shelves", "Shelf", 29, "Shelf.TYPE = 'Server'", null, false));
        DataObject group = grouping.getGroup("Shelves");
        // With GROUPMEMBERTABLENAME cleared in the stored row, adding, reading, lookup and
        // deletion all fall back to Shelves_M.
        group.set("AaaGroups", "GROUPMEMBERTABLENAME", null);
        grouping.updateGroup(group);
        grouping.addMemberToGroup("Shelves", resource("Shelf", 2, "r2", "Lamp"));
        assertEquals(list("1", "2"), values(grouping.getMembers("Shelves"), "Shelves_M", "MEMBERID"));
        assertEquals(list("Shelves"), values(grouping.getGroups(resource("Shelf", 1, "r1", "Server")), "AaaGroups", "GROUPNAME"));
        grouping.deleteGroup("Shelves");
        // Deleting the only group of the default-named table drops the table.
        assertFalse(tableExists("Shelves_M"));
    }

    @Test
    public void deleteGroupDropsTheMemberTableOnlyWithTheLastGroup() throws Exception {
        defineDominantTable("Fan", 28);
        addResources("Fan", 1, "Server", 2, "Spare");
        grouping.addGroup(SEGMENT, newGroup(2800, "Fans", "Fan", 28, "Fan.TYPE = 'Server'", "FanMembers", false));
        grouping.addGroup(SEGMENT, newGroup(2801, "SpareFans", "Fan", 28, "Fan.TYPE = 'Spare'", "FanMembers", false));
        grouping.getMembers("Fans");
        grouping.getMembers("SpareFans");
        // Deleting Fans removes its stored group and its own Fan row 2800 but keeps FanMembers,
        // which SpareFans still uses.
        grouping.deleteGroup("Fans");
        assertFalse(grouping.getGroup("Fans").containsTable("AaaGroups"));
        assertFalse(read("Fan", "RESOURCEID", 2800L).containsTable("Fan"));
        // Rows with ADHOC false now carry only 2801, so Fans's member rows went with it.
        assertEquals(list("2801"), values(read("FanMembers", "ADHOC", false), "FanMembers", "GROUPRESOURCEID"));
        grouping.deleteGroup("SpareFans");
        // With the last group gone, the member table is dropped.
        assertFalse(tableExists("FanMembers"));
    }
}
