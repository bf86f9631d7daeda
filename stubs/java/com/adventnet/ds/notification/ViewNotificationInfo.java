/*
 * Stand-in for the notification service's ViewNotificationInfo: the row actions of one write on
 * the tables of one registered query.
 */
package com.adventnet.ds.notification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ViewNotificationInfo implements Serializable {

    private final ArrayList<ViewRowAction> viewRowActions;

    public ViewNotificationInfo(List<ViewRowAction> viewRowActions) {
        this.viewRowActions = new ArrayList<>(viewRowActions);
    }

    public List<ViewRowAction> getViewRowActions() {
        return viewRowActions;
    }
}
