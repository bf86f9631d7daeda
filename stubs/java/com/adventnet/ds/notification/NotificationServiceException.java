/*
 * Stand-in for the notification service's NotificationServiceException: a query could not be
 * registered.
 */
package com.adventnet.ds.notification;

public class NotificationServiceException extends Exception {
}
