/*
 * Stand-in for the persistence framework's RelationalAPI: creates and drops tables from table
 * definitions.
 */
package com.adventnet.db.api;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class RelationalAPI {

    private static final RelationalAPI INSTANCE = new RelationalAPI();

    public static RelationalAPI getInstance() {
        return INSTANCE;
    }

    /** CREATE TABLE with the columns, primary key and foreign keys (constraints 1: ON DELETE CASCADE). */
    public void createTable(TableDefinition definition, List relatedTables) throws SQLException {
        // relatedTables is ignored in this stub; only the given definition is turned into SQL.
        List<String> parts = new ArrayList<>();
        for (ColumnDefinition column : definition.getColumnList()) {
            parts.add(Table.quote(column.getColumnName()) + " " + column.getDataType()
                    + (column.getMaxLength() > 0 ? "(" + column.getMaxLength() + ")" : "")
                    + (column.getDefaultValue() != null ? " DEFAULT " + column.getDefaultValue() : "")
                    + (column.isNullable() ? "" : " NOT NULL"));
        }
        parts.add("CONSTRAINT " + Table.quote(definition.getPrimaryKey().getName()) + " PRIMARY KEY ("
                + Table.quote(definition.getPrimaryKey().getColumnList(), "", ", ") + ")");
        for (ForeignKeyDefinition foreignKey : definition.getForeignKeyList()) {
            List<String> local = new ArrayList<>();
            List<String> referenced = new ArrayList<>();
            for (ForeignKeyColumnDefinition column : foreignKey.getForeignKeyColumns()) {
                local.add(column.getLocalColumnDefinition().getColumnName());
                referenced.add(column.getReferencedColumnDefinition().getColumnName());
            }
            parts.add("CONSTRAINT " + Table.quote(foreignKey.getName()) + " FOREIGN KEY (" + Table.quote(local, "", ", ")
                    + ") REFERENCES " + Table.quote(foreignKey.getMasterTableName()) + " (" + Table.quote(referenced, "", ", ") + ")"
                    + (foreignKey.getConstraints() == 1 ? " ON DELETE CASCADE" : ""));
        }
        execute("CREATE TABLE " + Table.quote(definition.getTableName()) + " (" + String.join(", ", parts) + ")");
    }

    /** DROP TABLE; cascade drops the constraints of other tables that reference it too. */
    public void dropTable(String tableName, boolean cascade, List relatedTables) throws SQLException {
        // relatedTables is ignored here too.
        execute("DROP TABLE " + Table.quote(tableName) + (cascade ? " CASCADE" : ""));
    }

    private static void execute(String sql) throws SQLException {
        try (Connection c = DataAccess.getConnection(); Statement s = c.createStatement()) {
            s.execute(sql);
        }
    }
}
