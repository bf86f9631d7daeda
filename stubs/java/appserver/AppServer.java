/*
 * Stand-in for the application server that the grouping service is deployed in. It starts
 * OpenEJB embedded, which deploys the beans that META-INF/ejb-jar.xml names, creates the
 * grouping and stored-query tables, and binds in JNDI what the bean looks up: the
 * configuration-record home, the select-query notification service, and the notification topic
 * and connection factory of a non-persistent ActiveMQ broker in this JVM.
 */
package appserver;

import com.adventnet.cis.ejb.ConfigurationRecordHome;
import com.adventnet.ds.notification.SelectQueryNotification;
import com.adventnet.persistence.DataAccess;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQTopic;

public final class AppServer {

    private static Context context;
    /** Held so that the levels set on them stay: the container and broker log warnings only. */
    private static final Logger[] QUIET = {Logger.getLogger("OpenEJB"), Logger.getLogger("org.apache")};

    private AppServer() {
    }

    /** Starts the server once in this JVM and returns its naming context. */
    public static synchronized Context start() throws Exception {
        if (context != null) {
            return context;
        }
        for (Logger logger : QUIET) {
            logger.setLevel(Level.WARNING);
        }
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
        System.setProperty("openejb.jndiname.format", "{ejbName}");
        try (Connection c = DataAccess.getConnection(); Statement s = c.createStatement()) {
            s.execute("RUNSCRIPT FROM 'classpath:/grouping-schema.sql'");
            s.execute("RUNSCRIPT FROM 'classpath:/selectquery-schema.sql'");
        }
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://grouping?broker.persistent=false&broker.useJmx=false");
        factory.setTrustedPackages(Arrays.asList("java.util", "com.adventnet.ds.notification"));
        ActiveMQTopic topic = new ActiveMQTopic("SyncViewDataNotificationTopic");
        SelectQueryNotification notification = new SelectQueryNotification(factory, topic);
        Context ctx = new InitialContext();
        ctx.bind("ConfigurationRecord", new ConfigurationRecordHome());
        ctx.bind("syncselectquerynotification", notification);
        ctx.bind("selectquerynotification", notification);
        ctx.bind("topic/SyncViewDataNotificationTopic", topic);
        ctx.bind("NotificationConnectionFactory", syncSelector(factory, TopicConnectionFactory.class));
        context = ctx;
        return ctx;
    }

    /**
     * The notification service reads what follows "SYNC;" in a subscriber's selector as the JMS
     * selector, so the factory, its connections and their sessions hand ActiveMQ only that part.
     */
    private static Object syncSelector(Object target, Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            for (int i = 0; args != null && i < args.length; i++) {
                if (args[i] instanceof String && ((String) args[i]).startsWith("SYNC;")) {
                    args[i] = ((String) args[i]).substring("SYNC;".length());
                }
            }
            Object result;
            try {
                result = method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (result instanceof TopicConnection) {
                return syncSelector(result, TopicConnection.class);
            }
            return result instanceof TopicSession ? syncSelector(result, TopicSession.class) : result;
        });
    }
}
