/*
 * Stand-in for the select-query notification service. Queries are registered under a listener id;
 * after each DataAccess write it publishes, for every registered query that reads a written table,
 * one ObjectMessage on the topic: a List of one ViewNotificationInfo, with the String property
 * MessageListenerID set to that id.
 */
package com.adventnet.ds.notification;

import com.adventnet.ds.query.SelectQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

public class SelectQueryNotification {

    private static SelectQueryNotification service;

    private final Map<String, SelectQuery> queries = new ConcurrentHashMap<>();
    private final TopicSession session;
    private final TopicPublisher publisher;

    /** Publishes on the topic through its own connection; DataAccess writes are published from now on. */
    public SelectQueryNotification(TopicConnectionFactory factory, Topic topic) throws JMSException {
        TopicConnection connection = factory.createTopicConnection();
        session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
        publisher = session.createPublisher(topic);
        publisher.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
        service = this;
    }

    public String registerForNotification(SelectQuery query, String listenerId) throws NotificationServiceException {
        queries.put(listenerId, query);
        return listenerId;
    }

    public void unRegister(String listenerId) {
        queries.remove(listenerId);
    }

    /** Called by DataAccess after a write with the actions it did. */
    public static void published(List<ViewRowAction> actions) {
        if (service != null) {
            service.publish(actions);
        }
    }

    private synchronized void publish(List<ViewRowAction> actions) {
        for (Map.Entry<String, SelectQuery> registered : queries.entrySet()) {
            List<ViewRowAction> read = new ArrayList<>();
            for (ViewRowAction action : actions) {
                if (registered.getValue().getTableNames().contains(action.getTableName())) {
                    read.add(action);
                }
            }
            if (read.isEmpty()) {
                continue;
            }
            try {
                ArrayList<ViewNotificationInfo> body = new ArrayList<>();
                body.add(new ViewNotificationInfo(read));
                ObjectMessage message = session.createObjectMessage(body);
                message.setStringProperty("MessageListenerID", registered.getKey());
                publisher.publish(message);
            } catch (JMSException e) {
                throw new IllegalStateException("Could not publish a notification for " + registered.getKey(), e);
            }
        }
    }
}
