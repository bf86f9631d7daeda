/*
 * Stand-in for the persistence framework's DataObject: rows grouped by table, tables and rows in
 * the order they were added. Rows are live: a change to a held row is seen by DataAccess.update.
 * A table it does not hold gives an empty iterator or null.
 */
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class DataObject implements Serializable {

    private final LinkedHashMap<String, List<Row>> tables = new LinkedHashMap<>();

    public void addRow(Row row) {
        tables.computeIfAbsent(row.getTableName(), t -> new ArrayList<>()).add(row);
    }

    /** Held rows are already live, so only a row it does not hold is added. */
    public void updateRow(Row row) {
        for (Row held : rows(row.getTableName())) {
            if (held == row) {
                return;
            }
        }
        addRow(row);
    }

    public boolean containsTable(String tableName) {
        return tables.containsKey(tableName);
    }

    public Iterator<Row> getRows(String tableName) {
        return rows(tableName).iterator();
    }

    public Iterator<Row> getRows(String tableName, Criteria criteria) {
        List<Row> matching = new ArrayList<>();
        for (Row row : rows(tableName)) {
            if (criteria.matches(row)) {
                matching.add(row);
            }
        }
        return matching.iterator();
    }

    public Row getFirstRow(String tableName) {
        List<Row> rows = rows(tableName);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The first row whose values equal those of every column set in condition. */
    public Row getFirstRow(String tableName, Row condition) {
        for (Row row : rows(tableName)) {
            if (row.getValues().entrySet().containsAll(condition.getValues().entrySet())) {
                return row;
            }
        }
        return null;
    }

    public Object getFirstValue(String tableName, String columnName) {
        Row row = getFirstRow(tableName);
        return row == null ? null : row.get(columnName);
    }

    /** The values of one column, a value a row. */
    public Iterator<Object> get(String tableName, String columnName) {
        List<Object> values = new ArrayList<>();
        for (Row row : rows(tableName)) {
            values.add(row.get(columnName));
        }
        return values.iterator();
    }

    /** Sets the column on the table's first row. */
    public void set(String tableName, String columnName, Object value) {
        getFirstRow(tableName).set(columnName, value);
    }

    /** Adds the rows of other that this one does not hold. */
    public void merge(DataObject other) {
        for (Row row : other.getAllRows()) {
            if (!rows(row.getTableName()).contains(row)) {
                addRow(row);
            }
        }
    }

    /** Every row, table by table; the stand-ins write them in this order. */
    public List<Row> getAllRows() {
        List<Row> all = new ArrayList<>();
        for (List<Row> rows : tables.values()) {
            all.addAll(rows);
        }
        return all;
    }

    private List<Row> rows(String tableName) {
        List<Row> rows = tables.get(tableName);
        return rows == null ? Collections.<Row>emptyList() : rows;
    }
}
