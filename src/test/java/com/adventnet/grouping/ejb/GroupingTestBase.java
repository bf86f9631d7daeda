package com.adventnet.grouping.ejb;

import appserver.AppServer;
import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;

import org.junit.BeforeClass;

import static example.GroupingExample.resource;

/**
 * Starts the server stand-in once per JVM and creates a GroupingRemote as callers do. The
 * in-memory database lives as long as the JVM, so every test uses its own tables and groups.
 */
public abstract class GroupingTestBase {

    protected static final SegmentationParameters SEGMENT = new SegmentationParameters("Test");
    protected static Context ctx;
    protected static GroupingRemote grouping;

    @BeforeClass
    public static void deploy() throws Exception {
        ctx = AppServer.start();
        grouping = ((GroupingRemoteHome) ctx.lookup("Grouping")).create();
    }

    /** Adds rows (id, TYPE) to the dominant table. */
    protected static void addResources(String table, Object... idTypes) throws Exception {
        DataObject data = DataAccess.constructDataObject();
        for (int i = 0; i < idTypes.length; i += 2) {
            data.addRow(resource(table, ((Number) idTypes[i]).longValue(), "r" + idTypes[i], (String) idTypes[i + 1]));
        }
        DataAccess.add(data);
    }

    protected static DataObject read(String table, String column, Object value) throws Exception {
        return DataAccess.get(table, new Criteria(new Column(table, column), value, 0));
    }

    /** The values of one column, as text and sorted. */
    protected static List<String> values(DataObject data, String table, String column) {
        TreeSet<String> values = new TreeSet<>();
        for (Iterator it = data.get(table, column); it.hasNext(); ) {
            values.add(String.valueOf(it.next()));
        }
        return new ArrayList<>(values);
    }

    protected static List<String> list(String... values) {
        return Arrays.asList(values);
    }

    protected static boolean tableExists(String table) throws Exception {
        try (Connection c = DataAccess.getConnection(); ResultSet rs = c.getMetaData().getTables(null, "PUBLIC", table, null)) {
            return rs.next();
        }
    }

    /** Whether adding the resource publishes a notification for the listener id within a second. */
    protected static boolean publishes(String listenerId, String table, long id, String type) throws Exception {
        TopicConnectionFactory factory = (TopicConnectionFactory) ctx.lookup("NotificationConnectionFactory");
        TopicConnection connection = factory.createTopicConnection();
        try {
            TopicSession session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
            TopicSubscriber subscriber = session.createSubscriber((Topic) ctx.lookup("topic/SyncViewDataNotificationTopic"),
                    "SYNC;MessageListenerID = '" + listenerId + "'", false);
            connection.start();
            addResources(table, id, type);
            return subscriber.receive(1000) != null;
        } finally {
            connection.close();
        }
    }

    /** Waits up to ten seconds for the group's ISSYNC to turn false. */
    protected static void awaitUnsynced(String groupName) throws Exception {
        for (int i = 0; i < 100 && values(grouping.getGroup(groupName), "IsGroupSync", "ISSYNC").contains("true"); i++) {
            Thread.sleep(100);
        }
    }

    /** Waits up to ten seconds for a row of the table whose column has the value. */
    protected static boolean appears(String table, String column, Object value) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (read(table, column, value).containsTable(table)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
