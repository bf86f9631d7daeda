/*
 * Stand-in for the persistence framework's ColumnDefinition: one column of a table definition.
 * RelationalAPI writes its name, type, length, default and nullability; the other properties are
 * only carried.
 */
package com.adventnet.db.persistence.metadata;

public class ColumnDefinition {

    private String tableName;
    private String columnName;
    private String dataType;
    private int maxLength;
    private Object defaultValue;
    private boolean nullable = true;
    private boolean key;
    private boolean unique;
    private int constraints;
    private Object allowedValues;
    private Object uniqueValueGeneration;

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /** An SQL expression, as a CREATE TABLE's DEFAULT takes it. */
    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public boolean isKey() {
        return key;
    }

    public void setKey(boolean key) {
        this.key = key;
    }

    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public int getConstraints() {
        return constraints;
    }

    public void setConstraints(int constraints) {
        this.constraints = constraints;
    }

    public Object getAllowedValues() {
        return allowedValues;
    }

    public void setAllowedValues(Object allowedValues) {
        this.allowedValues = allowedValues;
    }

    public Object getUniqueValueGeneration() {
        return uniqueValueGeneration;
    }

    public void setUniqueValueGeneration(Object uniqueValueGeneration) {
        this.uniqueValueGeneration = uniqueValueGeneration;
    }
}
