/*
 * Tests pooled managed connections against a broker that a Host named pooling runs. Each test gets
 * a fresh Host, a started adapter and a bound queue PQ, and tearDown closes the Host. Handles come
 * from connection factories made with or without a pooling connection manager, or from managed
 * connections made directly. The tests then check the events and reuse that follow a close, the
 * reaction to a broker failure, cleanup, the XA factory, factories made from a class name, and the
 * handling of a client ID already in use.
 */
package oracle.j2ee.ra.jms.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueConnectionFactory;
import javax.management.j2ee.statistics.JMSStats;
import javax.resource.spi.ConnectionEvent;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEventListener;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.management.JMSStatsImpl;
import org.apache.activemq.transport.Transport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import example.Host;

/** Job 6: pooled managed connections, connection events, metadata and the className way. */
public class PoolingTest
{
    /** A provider factory that the adapter can make from its class name alone. */
    public static class VmFactory extends ActiveMQConnectionFactory
    {
        /**
         * Static and overwritten on every provider connection made, so it holds the newest one
         * across instances; the client ID test reads it to see whether that connection was closed.
         */
        static ActiveMQConnection last;

        public VmFactory()
        {
            // With create=false ActiveMQ starts no broker of its own, so this connects only while
            // a vm broker named pooling is running.
            super("vm://pooling?create=false");
        }

        @Override
        protected ActiveMQConnection createActiveMQConnection(Transport transport, JMSStatsImpl stats) throws Exception
        {
            return last = super.createActiveMQConnection(transport, stats);
        }
    }

    private Host host;
    private JMSResourceAdapter ra;
    private Queue queue;

    @Before
    public void setUp() throws Exception
    {
        host = new Host("pooling", false);
        ra = host.startAdapter();
        queue = host.bindQueue("PQ");
    }

    @After
    public void tearDown() throws Exception
    {
        host.close();
    }

    private ManagedQueueConnectionFactoryImpl queueMcf() throws Exception
    {
        // A plain queue managed factory that reaches the provider through the JNDI location
        // QueueConnectionFactory.
        ManagedQueueConnectionFactoryImpl mcf = new ManagedQueueConnectionFactoryImpl();
        mcf.setResourceAdapter(ra);
        mcf.setJndiLocation("QueueConnectionFactory");
        return mcf;
    }

    private static ManagedConnectionImpl mc(Object handle)
    {
        return ((CommonConnectionWrapper) handle).getMC();
    }

    /** Records the events a managed connection sends. */
    private static class Recorder implements ConnectionEventListener
    {
        /**
         * A thread-safe list, because the error test polls it while the error event may arrive on
         * another thread.
         */
        final List<Integer> events = new CopyOnWriteArrayList<Integer>();

        public void connectionClosed(ConnectionEvent e) { events.add(e.getId()); }
        public void localTransactionStarted(ConnectionEvent e) { events.add(e.getId()); }
        public void localTransactionCommitted(ConnectionEvent e) { events.add(e.getId()); }
        public void localTransactionRolledback(ConnectionEvent e) { events.add(e.getId()); }
        public void connectionErrorOccurred(ConnectionEvent e) { events.add(e.getId()); }
    }

    @Test
    public void closedHandleGivesItsManagedConnectionBackToThePool() throws Exception
    {
        ManagedQueueConnectionFactoryImpl mcf = queueMcf();
        // The connection manager comes from host.pool, so a closed handle's managed connection can
        // be handed out again.
        QueueConnectionFactory qcf = (QueueConnectionFactory) mcf.createConnectionFactory(host.pool(mcf, "none"));
        QueueConnection first = qcf.createQueueConnection();
        ManagedConnectionImpl mc = mc(first);
        Recorder recorder = new Recorder();
        mc.addConnectionEventListener(recorder);
        QueueSession s = first.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        s.createSender(queue).send(s.createTextMessage("via first"));
        first.close();
        // A non-transacted session raises no local transaction events, so the close is the only
        // event heard.
        assertEquals(java.util.Arrays.asList(ConnectionEvent.CONNECTION_CLOSED), recorder.events);

        QueueConnection second = qcf.createQueueConnection();
        // The pool returns the same managed connection, so the message sent through first is still
        // on its queue for second to read.
        assertSame(mc, mc(second));
        // Without start the provider delivers nothing, and the five-second receive would return
        // null.
        second.start();
        s = second.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        assertEquals("via first", ((TextMessage) s.createReceiver(queue).receive(5000)).getText());
        assertEquals("ActiveMQ", mc.getMetaData().getEISProductName());

        // Other credentials do not match the pooled connection.
        QueueConnection other = qcf.createQueueConnection("someone", "secret");
        // Credentials that differ from the pooled connection's make the pool create a new managed
        // connection.
        assertNotSame(mc, mc(other));
        other.close();
        second.close();
    }

    @Test
    public void providerConnectionFailureReachesThePoolOfAServer() throws Exception
    {
        // Binding a transaction manager at this name is what makes the adapter treat the handle as
        // running in a server, so setExceptionListener is refused below.
        host.bind("java:comp/pm/TransactionManager", host.tm());
        ManagedQueueConnectionFactoryImpl mcf = queueMcf();
        QueueConnectionFactory qcf = (QueueConnectionFactory) mcf.createConnectionFactory(host.pool(mcf, "none"));
        CommonConnectionWrapper handle = (CommonConnectionWrapper) qcf.createQueueConnection();
        // An application in a server may not take the provider's exceptions from the pool.
        try {
            handle.setExceptionListener(e -> { });
            fail();
        } catch (JMSException e) {
            assertEquals(RAErrors.getMessage("GJRA-1005", "setExceptionListener"), e.getMessage());
        }
        // The refused call leaves no exception listener on the handle.
        assertNull(handle.getExceptionListener());
        Recorder recorder = new Recorder();
        handle.getMC().addConnectionEventListener(recorder);
        // One round trip, so that the provider connection is fully up before the broker goes.
        QueueSession s = ((QueueConnection) handle).createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        // Broker failure is seen asynchronously, so the test polls every 20 ms for at most ten
        // seconds until three things hold: the handle is closed, the error event is recorded and
        // the adapter lists no connections. The asserts after the loop report whichever did not
        // happen.
        s.createSender(queue).send(s.createTextMessage("up"));
        host.broker().stop();
        // The pool hears CONNECTION_ERROR_OCCURRED and destroys the managed connection, which
        // closes the handle.
        long end = System.currentTimeMillis() + 10000;
        JMSStats stats = (JMSStats) ra.getJMSStats();
        while (!(handle.isClosed() && recorder.events.contains(ConnectionEvent.CONNECTION_ERROR_OCCURRED)
                 && stats.getConnections().length == 0)
               && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(handle.isClosed());
        assertTrue(recorder.events.contains(ConnectionEvent.CONNECTION_ERROR_OCCURRED));
        // The dead handle's statistics leave the adapter all the same.
        assertEquals(0, stats.getConnections().length);
    }

    @Test
    public void everyListenerHearsACloseThoughEachRemovesItself() throws Exception
    {
        // Made directly, with no connection manager, so the test itself must destroy it.
        ManagedConnectionImpl mc = (ManagedConnectionImpl) queueMcf().createManagedConnection(null, null);
        List<ConnectionEventListener> heard = new CopyOnWriteArrayList<ConnectionEventListener>();
        // Each of the two listeners removes itself while it handles the close, so both can be
        // heard only if that removal does not disturb the managed connection's pass over its
        // listeners.
        for (int i = 0; i < 2; i++) {
            mc.addConnectionEventListener(new Recorder() {
                public void connectionClosed(ConnectionEvent e)
                {
                    heard.add(this);
                    mc.removeConnectionEventListener(this);
                }
            });
        }
        ((QueueConnection) mc.getConnection(null, null)).close();
        assertEquals(2, heard.size());
        mc.destroy();
    }

    @Test
    public void cleanupClosesEveryHandleOfASharedManagedConnection() throws Exception
    {
        ManagedConnectionImpl mc = (ManagedConnectionImpl) queueMcf().createManagedConnection(null, null);
        CommonConnectionWrapper first = (CommonConnectionWrapper) mc.getConnection(null, null);
        // Two handles on one managed connection; cleanup must close both, not only the newest.
        CommonConnectionWrapper second = (CommonConnectionWrapper) mc.getConnection(null, null);
        mc.cleanup();
        assertTrue(first.isClosed() && second.isClosed());
        mc.destroy();
    }

    @Test
    public void xaQueueFactoryHandsOutXAQueueConnectionsWhoseSessionsSend() throws Exception
    {
        ManagedXAQueueConnectionFactoryImpl mcf = new ManagedXAQueueConnectionFactoryImpl();
        mcf.setResourceAdapter(ra);
        mcf.setJndiLocation("XAQueueConnectionFactory");
        XAQueueConnectionFactory xqcf = (XAQueueConnectionFactory) mcf.createConnectionFactory(host.pool(mcf, "xa"));
        XAQueueConnection con = xqcf.createXAQueueConnection();
        // The XA session's plain queue session sends outside any transaction, and the message is
        // still delivered once the connection closes.
        QueueSession s = con.createXAQueueSession().getQueueSession();
        s.createSender(queue).send(s.createTextMessage("xa"));
        con.close();
        // A fresh plain factory reads the message, so delivery does not depend on the XA
        // connection.
        assertEquals("xa", receiveOne(queueMcf()));
    }

    @Test
    public void factoryMadeFromClassNameConnects() throws Exception
    {
        ManagedQueueConnectionFactoryImpl mcf = new ManagedQueueConnectionFactoryImpl();
        mcf.setResourceAdapter(ra);
        // No JNDI location is set, so the adapter builds the provider factory from this class name
        // through VmFactory's public no-argument constructor.
        mcf.setClassName(VmFactory.class.getName());
        QueueConnection con = ((QueueConnectionFactory) mcf.createConnectionFactory()).createQueueConnection();
        QueueSession s = con.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        s.createSender(queue).send(s.createTextMessage("by class name"));
        con.close();
        assertEquals("by class name", receiveOne(mcf));
    }

    @Test
    public void providerConnectionWhoseClientIdIsInUseIsClosed() throws Exception
    {
        ManagedQueueConnectionFactoryImpl mcf = new ManagedQueueConnectionFactoryImpl();
        mcf.setResourceAdapter(ra);
        mcf.setClassName(VmFactory.class.getName());
        // Both managed connections ask for the same client ID, so the second provider connection
        // cannot take it.
        mcf.setClientId("pooling-client");
        javax.resource.spi.ManagedConnection first = mcf.createManagedConnection(null, null);
        try {
            mcf.createManagedConnection(null, null);
            fail();
        } catch (ResourceException expected) {
            // The failed creation must still close the provider connection it opened;
            // VmFactory.last is that connection.
            assertTrue(VmFactory.last.isClosed());
        }
        // Destroying the first releases the client ID for later tests on the same broker.
        first.destroy();
    }

    private String receiveOne(ManagedQueueConnectionFactoryImpl mcf) throws Exception
    {
        QueueConnection con = ((QueueConnectionFactory) mcf.createConnectionFactory()).createQueueConnection();
        try {
            con.start();
            QueueSession s = con.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            // A null after five seconds fails the test at getText; the finally block still closes
            // the connection.
            return ((TextMessage) s.createReceiver(queue).receive(5000)).getText();
        } finally {
            con.close();
        }
    }
}
