/*
 * Stand-in for the persistence framework's PrimaryKeyDefinition: a named list of key columns.
 */
package com.adventnet.db.persistence.metadata;

import java.util.ArrayList;
import java.util.List;

public class PrimaryKeyDefinition {

    private String name;
    private String tableName;
    private final List<String> columns = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The table name is only stored in this stub, since no getter returns it.
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void addColumnName(String columnName) {
        columns.add(columnName);
    }

    public List<String> getColumnList() {
        return columns;
    }
}
