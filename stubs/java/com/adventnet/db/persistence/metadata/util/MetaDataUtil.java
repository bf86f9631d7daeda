/*
 * Stand-in for the persistence framework's MetaDataUtil: table definitions added at run time,
 * else read from the database's JDBC metadata.
 */
package com.adventnet.db.persistence.metadata.util;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.PrimaryKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.persistence.DataAccess;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class MetaDataUtil {

    private static final Map<String, TableDefinition> DEFINITIONS = new ConcurrentHashMap<>();

    private MetaDataUtil() {
    }

    public static void addTableDefinition(String moduleName, TableDefinition definition) throws MetaDataException {
        // moduleName is ignored in this stub, so definitions are keyed by table name alone, and
        // adding one replaces any earlier definition of that table from any module.
        DEFINITIONS.put(definition.getTableName(), definition);
    }

    public static void removeTableDefinition(String tableName) throws MetaDataException {
        DEFINITIONS.remove(tableName);
    }

    /** The added definition of that name, else the database's table, else null. */
    public static TableDefinition getTableDefinitionByName(String tableName) throws MetaDataException {
        TableDefinition added = DEFINITIONS.get(tableName);
        if (added != null) {
            return added;
        }
        try (Connection c = DataAccess.getConnection()) {
            DatabaseMetaData md = c.getMetaData();
            // A table read from the database gets no foreign keys here, and its columns get no
            // unique flag, constraints or allowed values.
            TableDefinition definition = new TableDefinition();
            definition.setTableName(tableName);
            PrimaryKeyDefinition primaryKey = new PrimaryKeyDefinition();
            TreeMap<Short, String> keyColumns = new TreeMap<>();
            // Only the PUBLIC schema is read, and the table name must match as the database stores
            // it, case included.
            try (ResultSet rs = md.getPrimaryKeys(null, "PUBLIC", tableName)) {
                while (rs.next()) {
                    keyColumns.put(rs.getShort("KEY_SEQ"), rs.getString("COLUMN_NAME"));
                    primaryKey.setName(rs.getString("PK_NAME"));
                }
            }
            keyColumns.values().forEach(primaryKey::addColumnName);
            try (ResultSet rs = md.getColumns(null, "PUBLIC", tableName, null)) {
                while (rs.next()) {
                    // "_" in the pattern matches any character, so the name is compared in full.
                    if (!tableName.equals(rs.getString("TABLE_NAME"))) {
                        continue;
                    }
                    ColumnDefinition column = new ColumnDefinition();
                    column.setTableName(tableName);
                    column.setColumnName(rs.getString("COLUMN_NAME"));
                    column.setDataType(rs.getString("TYPE_NAME"));
                    if (column.getDataType().contains("CHAR")) {
                        column.setMaxLength(rs.getInt("COLUMN_SIZE"));
                    }
                    column.setDefaultValue(rs.getString("COLUMN_DEF"));
                    column.setNullable(rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls);
                    column.setKey(keyColumns.containsValue(column.getColumnName()));
                    definition.addColumnDefinition(column);
                }
            }
            if (definition.getColumnList().isEmpty()) {
                return null;
            }
            primaryKey.setTableName(tableName);
            definition.setPrimaryKey(primaryKey);
            return definition;
        } catch (SQLException e) {
            throw new MetaDataException(e.getMessage(), e);
        }
    }

    /** The text as a Long, Integer or Boolean for BIGINT, INTEGER or BOOLEAN, else as it is. */
    public static Object convert(String value, String type) {
        if ("BIGINT".equals(type)) {
            return Long.valueOf(value);
        }
        if ("INTEGER".equals(type)) {
            return Integer.valueOf(value);
        }
        if ("BOOLEAN".equals(type)) {
            return Boolean.valueOf(value);
        }
        return value;
    }
}
