/*
 * Stand-in for the query framework's Criteria: a column compared with a value (comparator 0
 * equal, 1 not equal), or a SQL condition given as text, used as it is (null: no condition).
 * and() adds a condition to this criteria and returns it.
 */
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Criteria {

    private final Column column;
    private final Object value;
    private final int comparator;
    private final String condition;
    private final List<Criteria> others = new ArrayList<>();

    public Criteria(Column column, Object value, int comparator) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
        this.condition = null;
    }

    public Criteria(String condition) {
        this.column = null;
        this.value = null;
        this.comparator = 0;
        this.condition = condition;
    }

    public Criteria and(Criteria other) {
        others.add(other);
        return this;
    }

    /** The table of the compared column. */
    public String getTableName() {
        return column.getTableName();
    }

    /** The condition as SQL with ? for each value, which is added to params; null for none. */
    public String toSql(List<Object> params) {
        List<String> parts = new ArrayList<>();
        if (column != null) {
            parts.add(column.toSql() + (comparator == 1 ? " <> ?" : " = ?"));
            params.add(value);
        } else if (condition != null) {
            parts.add("(" + condition + ")");
        }
        for (Criteria other : others) {
            String part = other.toSql(params);
            if (part != null) {
                parts.add(part);
            }
        }
        return parts.isEmpty() ? null : String.join(" AND ", parts);
    }

    /** Whether a row in memory meets the column comparisons. */
    public boolean matches(Row row) {
        boolean matches = column == null || Objects.equals(row.get(column.getColumnName()), value) == (comparator != 1);
        for (Criteria other : others) {
            matches = matches && other.matches(row);
        }
        return matches;
    }
}
