/*
 * Stand-in for the persistence framework's TableDefinition: a table's columns, primary key and
 * foreign keys.
 */
package com.adventnet.db.persistence.metadata;

import java.util.ArrayList;
import java.util.List;

public class TableDefinition {

    private String tableName;
    private PrimaryKeyDefinition primaryKey;
    private final List<ColumnDefinition> columns = new ArrayList<>();
    private final List<ForeignKeyDefinition> foreignKeys = new ArrayList<>();

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public PrimaryKeyDefinition getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(PrimaryKeyDefinition primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void addColumnDefinition(ColumnDefinition column) {
        columns.add(column);
    }

    public List<ColumnDefinition> getColumnList() {
        return columns;
    }

    /**
     * In this stub the name must match exactly, case included, and a column the definition does
     * not hold gives null.
     */
    public ColumnDefinition getColumnDefinitionByName(String columnName) {
        for (ColumnDefinition column : columns) {
            if (column.getColumnName().equals(columnName)) {
                return column;
            }
        }
        return null;
    }

    /** The column's type name, or null when the table has no such column. */
    public String getColumnType(String columnName) {
        ColumnDefinition column = getColumnDefinitionByName(columnName);
        return column == null ? null : column.getDataType();
    }

    public void addForeignKey(ForeignKeyDefinition foreignKey) {
        foreignKeys.add(foreignKey);
    }

    public List<ForeignKeyDefinition> getForeignKeyList() {
        return foreignKeys;
    }
}
