/*
 * Stand-in for the query framework's SelectQuery: the columns, joins and criteria of a query on
 * one base table.
 */
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery {

    void addSelectColumn(Column column);

    void addJoin(Join join);

    void setCriteria(Criteria criteria);

    /** The base table and the joined tables. */
    List<String> getTableNames();

    /** The query as SQL with ? for each value, which is added to params. */
    String toSql(List<Object> params);
}
