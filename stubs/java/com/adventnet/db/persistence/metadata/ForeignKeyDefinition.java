/*
 * Stand-in for the persistence framework's ForeignKeyDefinition: the slave table's columns that
 * reference the master table; constraints 1 deletes the slave rows with their master row.
 */
package com.adventnet.db.persistence.metadata;

import java.util.ArrayList;
import java.util.List;

public class ForeignKeyDefinition {

    private String name;
    private String masterTableName;
    private String slaveTableName;
    private boolean bidirectional;
    private int constraints;
    private final List<ForeignKeyColumnDefinition> columns = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMasterTableName() {
        return masterTableName;
    }

    public void setMasterTableName(String masterTableName) {
        this.masterTableName = masterTableName;
    }

    /**
     * In this stub the slave table name and the bidirectional flag are only stored, since no
     * getter reads them back.
     */
    public void setSlaveTableName(String slaveTableName) {
        this.slaveTableName = slaveTableName;
    }

    public void setBidirectional(boolean bidirectional) {
        this.bidirectional = bidirectional;
    }

    public int getConstraints() {
        return constraints;
    }

    public void setConstraints(int constraints) {
        this.constraints = constraints;
    }

    public void addForeignKeyColumns(ForeignKeyColumnDefinition column) {
        columns.add(column);
    }

    public List<ForeignKeyColumnDefinition> getForeignKeyColumns() {
        return columns;
    }
}
