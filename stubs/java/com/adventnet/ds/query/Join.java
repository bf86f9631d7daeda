/*
 * Stand-in for the query framework's Join: joins table2 to table1, which the query already holds,
 * on pairs of columns; type 2 is an inner join, 1 a left outer join.
 */
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class Join {

    private final String table1;
    private final String table2;
    private final String[] columns1;
    private final String[] columns2;
    private final int type;

    public Join(String table1, String table2, String[] columns1, String[] columns2, int type) {
        this.table1 = table1;
        this.table2 = table2;
        this.columns1 = columns1;
        this.columns2 = columns2;
        this.type = type;
    }

    String getJoinedTableName() {
        return table2;
    }

    String toSql() {
        List<String> on = new ArrayList<>();
        for (int i = 0; i < columns1.length; i++) {
            on.add(new Column(table1, columns1[i]).toSql() + " = " + new Column(table2, columns2[i]).toSql());
        }
        return (type == 2 ? " INNER JOIN " : " LEFT OUTER JOIN ") + Table.quote(table2) + " ON " + String.join(" AND ", on);
    }
}
