/*
 * Stand-in for the query framework's Table: a table named in a query.
 */
package com.adventnet.ds.query;

public class Table {

    private final String tableName;

    public Table(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    /** The name as a quoted SQL identifier; names keep their case. */
    public static String quote(String name) {
        return "\"" + name + "\"";
    }

    /** Each name quoted and followed by suffix, joined by separator. */
    public static String quote(Iterable<String> names, String suffix, String separator) {
        StringBuilder quoted = new StringBuilder();
        for (String name : names) {
            quoted.append(quoted.length() == 0 ? "" : separator).append(quote(name)).append(suffix);
        }
        return quoted.toString();
    }
}
