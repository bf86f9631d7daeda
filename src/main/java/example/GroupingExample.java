package example;

import appserver.AppServer;
import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.grouping.ejb.GroupingRemote;
import com.adventnet.grouping.ejb.GroupingRemoteHome;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Iterator;

import javax.naming.Context;

/**
 * A client of the grouping service: starts the server stand-in, defines a dominant table Resource
 * with a few rows and a stored template query that reads it, adds the group "Servers" of the
 * resources whose TYPE is Server and prints its members.
 */
public class GroupingExample {

    public static void main(String[] args) throws Exception {
        Context ctx = AppServer.start();
        defineDominantTable("Resource", 1);
        DataObject resources = DataAccess.constructDataObject();
        resources.addRow(resource("Resource", 1, "web1", "Server"));
        resources.addRow(resource("Resource", 2, "web2", "Server"));
        resources.addRow(resource("Resource", 3, "printer1", "Printer"));
        DataAccess.add(resources);

        GroupingRemote grouping = ((GroupingRemoteHome) ctx.lookup("Grouping")).create();
        grouping.addGroup(new SegmentationParameters("Example"),
                newGroup(100, "Servers", "Resource", 1, "Resource.TYPE = 'Server'", null, false));
        Iterator members = grouping.getMembers("Servers").getRows("Servers_M");
        while (members.hasNext()) {
            System.out.println(members.next());
        }
        System.exit(0);
    }

    /**
     * Creates the dominant table (RESOURCEID, NAME, TYPE), its extension table (RESOURCEID,
     * OWNER) named table + "Ext", and the template and stored query with the given id that reads
     * every column of the dominant table.
     */
    public static void defineDominantTable(String table, long id) throws Exception {
        try (Connection c = DataAccess.getConnection(); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE \"" + table + "\" (RESOURCEID BIGINT PRIMARY KEY, NAME VARCHAR(100), TYPE VARCHAR(50))");
            s.execute("CREATE TABLE \"" + table + "Ext\" (RESOURCEID BIGINT PRIMARY KEY REFERENCES \"" + table
                    + "\" (RESOURCEID) ON DELETE CASCADE, OWNER VARCHAR(100))");
        }
        DataObject query = DataAccess.constructDataObject();
        query.addRow(row("Template", "TEMPLATEID", id, "TEMPLATENAME", table, "SELECTQUERYID", id));
        query.addRow(row("SelectQuery", "QUERYID", id));
        query.addRow(row("SelectTable", "QUERYID", id, "TABLEALIAS", table, "TABLENAME", table));
        query.addRow(row("SelectColumn", "QUERYID", id, "TABLEALIAS", table, "COLUMNNAME", "*"));
        DataAccess.add(query);
    }

    public static Row resource(String table, long id, String name, String type) {
        return row(table, "RESOURCEID", id, "NAME", name, "TYPE", type);
    }

    /**
     * A group whose own dominant row has RESOURCEID groupId and TYPE Group, with an extension
     * row that copies that key, GroupMetaData that maps RESOURCEID to the member-table columns
     * GROUPRESOURCEID and MEMBERID, and the relationship column RELATION set to "member".
     */
    public static DataObject newGroup(long groupId, String name, String table, long templateId, String criteria,
                                      String memberTable, boolean autoSync) {
        DataObject group = DataAccess.constructDataObject();
        group.addRow(row("AaaGroups", "GROUPID", groupId, "GROUPNAME", name, "DOMINANTTABLENAME", table,
                "GROUPMEMBERTABLENAME", memberTable, "AUTOSYNC", autoSync, "DESCRIPTION", "Group " + name));
        group.addRow(row("GroupTemplate", "GROUPID", groupId, "TEMPLATEID", templateId, "CRITERIA", criteria));
        group.addRow(row("GroupMetaData", "GROUPID", groupId, "COLUMNNAME", "RESOURCEID",
                "MEMBERALIAS", "MEMBERID", "GROUPALIAS", "GROUPRESOURCEID"));
        group.addRow(row("GroupAttributes", "GROUPID", groupId, "TABLENAME", table, "NAME", "RESOURCEID", "VALUE", String.valueOf(groupId)));
        group.addRow(row("GroupAttributes", "GROUPID", groupId, "TABLENAME", table, "NAME", "NAME", "VALUE", name));
        group.addRow(row("GroupAttributes", "GROUPID", groupId, "TABLENAME", table, "NAME", "TYPE", "VALUE", "Group"));
        group.addRow(row("GroupAttributes", "GROUPID", groupId, "TABLENAME", table + "Ext", "NAME", "RESOURCEID",
                "VALUE", "$" + table + ".RESOURCEID$"));
        group.addRow(row("GroupAttributes", "GROUPID", groupId, "TABLENAME", table + "Ext", "NAME", "OWNER", "VALUE", "admin"));
        group.addRow(row("GroupMemberAttributes", "GROUPID", groupId, "RELATIONSHIPNAME", "RELATION", "RELATIONSHIPVALUE", "member"));
        return group;
    }

    /** A row of the table with the given column, value pairs. */
    public static Row row(String table, Object... columnValues) {
        Row row = new Row(table);
        for (int i = 0; i < columnValues.length; i += 2) {
            row.set((String) columnValues[i], columnValues[i + 1]);
        }
        return row;
    }
}
