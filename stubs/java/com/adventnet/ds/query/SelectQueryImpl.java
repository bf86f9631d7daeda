/*
 * Stand-in for the query framework's SelectQueryImpl.
 */
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl implements SelectQuery {

    private final Table table;
    private final List<Column> columns = new ArrayList<>();
    private final List<Join> joins = new ArrayList<>();
    private Criteria criteria;

    public SelectQueryImpl(Table table) {
        this.table = table;
    }

    public void addSelectColumn(Column column) {
        columns.add(column);
    }

    public void addJoin(Join join) {
        joins.add(join);
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public List<String> getTableNames() {
        List<String> names = new ArrayList<>();
        names.add(table.getTableName());
        for (Join join : joins) {
            names.add(join.getJoinedTableName());
        }
        return names;
    }

    public String toSql(List<Object> params) {
        List<String> selected = new ArrayList<>();
        for (Column column : columns) {
            selected.add(column.toSql());
        }
        StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", selected))
                .append(" FROM ").append(Table.quote(table.getTableName()));
        for (Join join : joins) {
            sql.append(join.toSql());
        }
        String condition = criteria == null ? null : criteria.toSql(params);
        return condition == null ? sql.toString() : sql.append(" WHERE ").append(condition).toString();
    }
}
