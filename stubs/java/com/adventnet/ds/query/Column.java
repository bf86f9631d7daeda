/*
 * Stand-in for the query framework's Column: a column of a table, or "*" for all of them.
 */
package com.adventnet.ds.query;

public class Column {

    private final String tableName;
    private final String columnName;

    public Column(String tableName, String columnName) {
        this.tableName = tableName;
        this.columnName = columnName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    String toSql() {
        return Table.quote(tableName) + "." + ("*".equals(columnName) ? "*" : Table.quote(columnName));
    }
}
