/*
 * Stand-in for the query framework's QueryUtil: rebuilds stored queries from the rows of the
 * stored-query tables (SelectQuery, SelectTable, SelectColumn, JoinTable, JoinColumns).
 */
package com.adventnet.ds.query.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class QueryUtil {

    private QueryUtil() {
    }

    /** One query for each SelectQuery row; its base table is the one table that is not joined. */
    public static SelectQuery[] getSelectQueryFromDO(DataObject queryDO) {
        List<SelectQuery> queries = new ArrayList<>();
        Iterator<Row> queryRows = queryDO.getRows("SelectQuery");
        while (queryRows.hasNext()) {
            Object queryId = queryRows.next().get("QUERYID");
            Map<String, String> tables = new HashMap<>();
            for (Row row : rows(queryDO, "SelectTable", queryId, null)) {
                tables.put((String) row.get("TABLEALIAS"), (String) row.get("TABLENAME"));
            }
            List<Row> joinRows = rows(queryDO, "JoinTable", queryId, null);
            Map<String, String> base = new HashMap<>(tables);
            for (Row join : joinRows) {
                base.remove(join.get("TABLEALIAS"));
            }
            SelectQuery query = new SelectQueryImpl(new Table(base.values().iterator().next()));
            for (Row row : rows(queryDO, "SelectColumn", queryId, null)) {
                query.addSelectColumn(new Column(tables.get(row.get("TABLEALIAS")), (String) row.get("COLUMNNAME")));
            }
            for (Row join : joinRows) {
                List<Row> pairs = rows(queryDO, "JoinColumns", queryId, join.get("TABLEALIAS"));
                String[] columns = new String[pairs.size()];
                String[] referenced = new String[pairs.size()];
                for (int i = 0; i < pairs.size(); i++) {
                    columns[i] = (String) pairs.get(i).get("COLUMNNAME");
                    referenced[i] = (String) pairs.get(i).get("REFERENCEDCOLUMNNAME");
                }
                query.addJoin(new Join(tables.get(join.get("REFERENCEDTABLEALIAS")), tables.get(join.get("TABLEALIAS")),
                        referenced, columns, ((Number) join.get("JOINTYPE")).intValue()));
            }
            queries.add(query);
        }
        return queries.toArray(new SelectQuery[0]);
    }

    /** The rows of a table that belong to the query and, when alias is given, to that table alias. */
    private static List<Row> rows(DataObject queryDO, String tableName, Object queryId, Object alias) {
        Criteria criteria = new Criteria(new Column(tableName, "QUERYID"), queryId, 0);
        if (alias != null) {
            criteria.and(new Criteria(new Column(tableName, "TABLEALIAS"), alias, 0));
        }
        List<Row> rows = new ArrayList<>();
        queryDO.getRows(tableName, criteria).forEachRemaining(rows::add);
        return rows;
    }
}
