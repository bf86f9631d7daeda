/*
 * Stand-in for the persistence framework's DataAccess: reads and writes Rows over JDBC, values
 * always as parameters. The database URL is the system property grouping.db.url, by default an
 * H2 database in memory. After each write it hands the rows written to SelectQueryNotification.
 */
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.notification.SelectQueryNotification;
import com.adventnet.ds.notification.ViewRowAction;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DataAccess {

    private static final String DEFAULT_URL =
            "jdbc:h2:mem:grouping;DB_CLOSE_DELAY=-1;DATABASE_TO_UPPER=FALSE;NON_KEYWORDS=VALUE";

    private DataAccess() {
    }

    public static Connection getConnection() throws SQLException {
        return DriverManager.getConnection(System.getProperty("grouping.db.url", DEFAULT_URL));
    }

    public static DataObject constructDataObject() {
        return new DataObject();
    }

    /**
     * One Row per selected table for each result row, named by the table that JDBC gives for each
     * column; all-null rows (outer joins) and rows already held are skipped.
     */
    public static DataObject get(SelectQuery query) throws DataAccessException {
        List<Object> params = new ArrayList<>();
        String sql = query.toSql(params);
        try (Connection c = getConnection(); PreparedStatement ps = prepare(c, sql, params);
             ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            DataObject result = new DataObject();
            Set<Row> held = new HashSet<>();
            while (rs.next()) {
                Map<String, Row> rows = new LinkedHashMap<>();
                Set<String> filled = new HashSet<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    Object value = rs.getObject(i);
                    rows.computeIfAbsent(md.getTableName(i), Row::new).set(md.getColumnName(i), value);
                    if (value != null) {
                        filled.add(md.getTableName(i));
                    }
                }
                for (Row row : rows.values()) {
                    if (filled.contains(row.getTableName()) && held.add(row)) {
                        result.addRow(row);
                    }
                }
            }
            return result;
        } catch (SQLException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
    }

    public static DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(new Table(tableName));
        query.addSelectColumn(new Column(tableName, "*"));
        query.setCriteria(criteria);
        return get(query);
    }

    /** Inserts every row, in one transaction. */
    public static DataObject add(DataObject data) throws DataAccessException {
        return write(data, false);
    }

    /** Writes every row by its primary key, inserting the rows that match none, in one transaction. */
    public static DataObject update(DataObject data) throws DataAccessException {
        return write(data, true);
    }

    /** Deletes the row with the same primary key. */
    public static void delete(Row row) throws DataAccessException {
        List<Object> params = new ArrayList<>();
        String condition = keyCondition(row, primaryKey(row.getTableName()), params);
        delete(row.getTableName(), condition, params);
    }

    public static void delete(Criteria criteria) throws DataAccessException {
        List<Object> params = new ArrayList<>();
        delete(criteria.getTableName(), criteria.toSql(params), params);
    }

    private static void delete(String tableName, String condition, List<Object> params) throws DataAccessException {
        String sql = "DELETE FROM " + Table.quote(tableName) + " WHERE " + condition;
        try (Connection c = getConnection(); PreparedStatement ps = prepare(c, sql, params)) {
            if (ps.executeUpdate() == 0) {
                return;
            }
        } catch (SQLException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
        List<ViewRowAction> actions = new ArrayList<>();
        actions.add(new ViewRowAction(tableName, ViewRowAction.DELETE));
        SelectQueryNotification.published(actions);
    }

    private static DataObject write(DataObject data, boolean update) throws DataAccessException {
        List<ViewRowAction> actions = new ArrayList<>();
        Map<String, List<String>> keys = new HashMap<>();
        try (Connection c = getConnection()) {
            c.setAutoCommit(false);
            for (Row row : data.getAllRows()) {
                int operation = ViewRowAction.UPDATE;
                if (update && !keys.containsKey(row.getTableName())) {
                    keys.put(row.getTableName(), primaryKey(row.getTableName()));
                }
                if (!update || !updated(c, row, keys.get(row.getTableName()))) {
                    insert(c, row);
                    operation = ViewRowAction.INSERT;
                }
                actions.add(new ViewRowAction(row.getTableName(), operation));
            }
            c.commit();
        } catch (SQLException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
        SelectQueryNotification.published(actions);
        return data;
    }

    private static boolean updated(Connection c, Row row, List<String> key) throws SQLException {
        List<Object> params = new ArrayList<>(row.getValues().values());
        String sql = "UPDATE " + Table.quote(row.getTableName()) + " SET " + Table.quote(row.getValues().keySet(), " = ?", ", ")
                + " WHERE " + keyCondition(row, key, params);
        try (PreparedStatement ps = prepare(c, sql, params)) {
            return ps.executeUpdate() > 0;
        }
    }

    private static void insert(Connection c, Row row) throws SQLException {
        String sql = "INSERT INTO " + Table.quote(row.getTableName()) + " (" + Table.quote(row.getValues().keySet(), "", ", ")
                + ") VALUES (" + String.join(", ", Collections.nCopies(row.getValues().size(), "?")) + ")";
        try (PreparedStatement ps = prepare(c, sql, new ArrayList<>(row.getValues().values()))) {
            ps.executeUpdate();
        }
    }

    private static List<String> primaryKey(String tableName) throws DataAccessException {
        try {
            return MetaDataUtil.getTableDefinitionByName(tableName).getPrimaryKey().getColumnList();
        } catch (MetaDataException | RuntimeException e) {
            throw new DataAccessException("No primary key known for " + tableName, e);
        }
    }

    private static String keyCondition(Row row, List<String> key, List<Object> params) {
        for (String column : key) {
            params.add(row.get(column));
        }
        return Table.quote(key, " = ?", " AND ");
    }

    private static PreparedStatement prepare(Connection c, String sql, List<Object> params) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, params.get(i));
        }
        return ps;
    }
}
