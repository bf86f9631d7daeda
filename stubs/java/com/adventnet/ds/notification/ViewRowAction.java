/*
 * Stand-in for the notification service's ViewRowAction: a row of a table that a query reads was
 * inserted (1), updated (2) or deleted (3).
 */
package com.adventnet.ds.notification;

import java.io.Serializable;

public class ViewRowAction implements Serializable {

    public static final int INSERT = 1;
    public static final int UPDATE = 2;
    public static final int DELETE = 3;

    private final String tableName;
    private final int viewOperation;

    public ViewRowAction(String tableName, int viewOperation) {
        this.tableName = tableName;
        this.viewOperation = viewOperation;
    }

    public String getTableName() {
        return tableName;
    }

    public int getViewOperation() {
        return viewOperation;
    }
}
