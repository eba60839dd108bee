/*
 * Tests the JSR-77 statistics MBeans that adapter objects register in the platform MBeanServer.
 * Each test starts an adapter and an unpooled queue factory. The helpers take an object's
 * ObjectName through raObject, assert that it is registered and read attributes from the server.
 * One test checks stats, parent names and message counts of connections, sessions, producer,
 * consumer and endpoint, and that the MBeans leave on close and stop. The other checks that
 * turning JMX off leaves new objects with no name.
 */
package oracle.j2ee.ra.jms.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.Iterator;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.JMSConnectionStats;
import javax.management.j2ee.statistics.JMSStats;
import javax.management.j2ee.statistics.Stats;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import example.Host;

/**
 * Job 16: JSR-77 statistics of the adapter's objects, published as ModelMBeans in the platform
 * MBeanServer.
 */
public class StatisticsTest
{
    /**
     * Messages sent and received; every MessageCount checked below must equal it.
     */
    private static final int N = 3;

    private final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
    private Host host;
    private JMSResourceAdapter ra;
    private QueueConnectionFactory qcf;

    @Before
    public void setUp() throws Exception
    {
        host = new Host("statistics", false);
        ra = host.startAdapter();
        ManagedQueueConnectionFactoryImpl mcf = new ManagedQueueConnectionFactoryImpl();
        mcf.setResourceAdapter(ra);
        mcf.setJndiLocation("QueueConnectionFactory");
        qcf = (QueueConnectionFactory) mcf.createConnectionFactory();
    }

    @After
    public void tearDown() throws Exception
    {
        host.close();
    }

    private ObjectName name(Object o)
    {
        // Every helper read goes through here, so an unregistered object fails the test before an
        // attribute is read.
        ObjectName name = ((raObject) o).getObjectName();
        assertNotNull(o + " has an MBean", name);
        assertTrue(mbs.isRegistered(name));
        return name;
    }

    private Object attr(Object o, String attribute) throws Exception
    {
        return mbs.getAttribute(name(o), attribute);
    }

    private long messageCount(Object o) throws Exception
    {
        // The stats attribute is a Stats whose MessageCount entry is a CountStatistic.
        return ((CountStatistic) ((Stats) attr(o, "stats")).getStatistic("MessageCount")).getCount();
    }

    @Test
    public void mbeansCarryStatsAndParentsAndGoOnClose() throws Exception
    {
        Queue q = host.bindQueue("StatsQ");
        // The endpoint listens on its own queue, so its listener, which ignores messages, takes
        // none meant for consumer.
        host.bindQueue("StatsEndpointQ");
        JMSActivationSpec spec = new JMSActivationSpec();
        spec.setConnectionFactoryJndiName("java:comp/resource/" + Host.RP + "/QueueConnectionFactory");
        spec.setDestinationType("javax.jms.Queue");
        spec.setDestinationName("java:comp/resource/" + Host.RP + "/StatsEndpointQ");
        spec.setResourceAdapter(ra);
        ra.endpointActivation(host.endpointFactory(new MessageListener() {
            public void onMessage(Message m)
            {
            }
        }, false), spec);

        QueueConnection c1 = qcf.createQueueConnection();
        QueueConnection c2 = qcf.createQueueConnection();
        QueueSession s1 = c1.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        QueueSession s2 = c2.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        QueueSender producer = s1.createSender(q);
        QueueReceiver consumer = s2.createReceiver(q);
        // Only c2 is started, because only c2 receives; sending through c1 needs no start.
        c2.start();
        for (int i = 0; i < N; i++)
            producer.send(s1.createTextMessage("m" + i));
        for (int i = 0; i < N; i++)
            assertNotNull(consumer.receive(5000));

        JMSStats raStats = (JMSStats) attr(ra, "stats");
        // Two connection entries while c1 and c2 are open and the endpoint is active.
        assertEquals(2, raStats.getConnections().length);
        // The adapter is the root of the Parent chain: connection, then session, then producer or
        // consumer.
        assertNull(attr(ra, "Parent"));
        assertTrue(attr(c1, "stats") instanceof JMSConnectionStats);
        assertEquals(name(ra), attr(c1, "Parent"));
        assertEquals(name(c1), attr(s1, "Parent"));
        assertEquals(name(s1), attr(producer, "Parent"));
        assertEquals(name(c2), attr(s2, "Parent"));
        assertEquals(name(s2), attr(consumer, "Parent"));
        EndpointConsumer endpoint = null;
        // The adapter's children are searched for the endpoint consumer that endpointActivation
        // created.
        for (Iterator it = ra.getChildren(); it.hasNext();) {
            Object child = it.next();
            if (child instanceof EndpointConsumer)
                endpoint = (EndpointConsumer) child;
        }
        assertEquals(name(ra), attr(endpoint, "Parent"));

        // Counts are kept per object: the producer and its session both saw N sends, the consumer
        // and its session N receipts.
        assertEquals(N, messageCount(producer));
        assertEquals(N, messageCount(s1));
        assertEquals(N, messageCount(consumer));
        assertEquals(N, messageCount(s2));

        // Names are taken while registered, since name() fails once the MBean is gone.
        ObjectName[] gone = {name(c1), name(s1), name(producer)};
        ObjectName consumerName = name(consumer);
        consumer.close();
        // Closing the consumer removes only its own MBean; its session stays.
        assertFalse(mbs.isRegistered(consumerName));
        // Closing c1 also unregisters its session and producer, and the adapter's stats drop to
        // one connection.
        c1.close();
        for (ObjectName n : gone)
            assertFalse(n.toString(), mbs.isRegistered(n));
        assertEquals(1, raStats.getConnections().length);

        ObjectName[] rest = {name(c2), name(s2), name(endpoint), name(ra)};
        c2.close();
        // Stopping the adapter unregisters the endpoint consumer and the adapter's own MBean.
        ra.stop();
        for (ObjectName n : rest)
            assertFalse(n.toString(), mbs.isRegistered(n));
    }

    @Test
    public void withoutJMXNothingIsRegistered() throws Exception
    {
        // Turned off before the connection is made; objects created afterwards get no ObjectName.
        ra.setUseJMX(false);
        QueueConnection c = qcf.createQueueConnection();
        try {
            QueueSession s = c.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            assertNull(((raObject) c).getObjectName());
            assertNull(((raObject) s).getObjectName());
        } finally {
            c.close();
        }
    }
}
