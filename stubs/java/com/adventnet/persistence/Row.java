/*
 * Stand-in for the persistence framework's Row: a table name and its column values in the order
 * they were set. Two rows are equal when their table and values are equal.
 */
package com.adventnet.persistence;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class Row implements Serializable {

    private final String tableName;
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public Row(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public Object get(String columnName) {
        return values.get(columnName);
    }

    public void set(String columnName, Object value) {
        values.put(columnName, value);
    }

    /** The columns set on this row, in order; the stand-ins write these. */
    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Row && tableName.equals(((Row) o).tableName) && values.equals(((Row) o).values);
    }

    @Override
    public int hashCode() {
        return tableName.hashCode() * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        return tableName + values;
    }
}
