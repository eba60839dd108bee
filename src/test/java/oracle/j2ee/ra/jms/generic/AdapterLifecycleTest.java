/*
 * Runs JMSResourceAdapter through start and stop on a fresh Host for each test. One test activates
 * a queue endpoint, sends through a factory from the adapter's managed connection factory, and
 * then checks that stop closes both, unregisters the adapter's MBean and makes both refuse further
 * use. The other tests cover start failing without a resource provider name, which properties may
 * change after start, a refused log level, and the adapter's configuration reaching a logger named
 * by a property.
 */
package oracle.j2ee.ra.jms.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.management.ObjectName;
import javax.resource.NotSupportedException;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.resource.spi.endpoint.MessageEndpointFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import example.Host;

/**
 * Job 1: the adapter starts on the host's bootstrap context, serves its factories and endpoints,
 * and stop closes them; configuration errors and the adapter's own logger.
 */
public class AdapterLifecycleTest
{
    private Host host;

    /**
     * A new Host for each test, closed in tearDown, keeps the bindings, the broker and the
     * adapters of one test out of the next.
     */
    @Before
    public void setUp() throws Exception
    {
        host = new Host("lifecycle", false);
    }

    @After
    public void tearDown() throws Exception
    {
        host.close();
    }

    @Test
    public void stopClosesEndpointsAndFactories() throws Exception
    {
        host.bindQueue("LifeQ");
        JMSResourceAdapter ra = host.startAdapter();
        // The ObjectName is kept before stop so that the unregistration can be checked afterwards.
        ObjectName raName = ra.getObjectName();
        assertNotNull(raName);

        final CountDownLatch got = new CountDownLatch(1);
        MessageEndpointFactory mef = host.endpointFactory(new MessageListener() {
            public void onMessage(Message m)
            {
                got.countDown();
            }
        }, false);
        JMSActivationSpec spec = new JMSActivationSpec();
        // Both JNDI names are built from the resource provider prefix, so the spec names the
        // provider's own factory and queue.
        spec.setConnectionFactoryJndiName("java:comp/resource/" + Host.RP + "/QueueConnectionFactory");
        spec.setDestinationType("javax.jms.Queue");
        spec.setDestinationName("java:comp/resource/" + Host.RP + "/LifeQ");
        spec.setResourceAdapter(ra);
        ra.endpointActivation(mef, spec);
        // At this point no managed factory is attached yet, so the child found is the consumer
        // that endpointActivation created.
        EndpointConsumer ec = (EndpointConsumer) ra.anyChild();
        assertTrue(ec.isOpen());

        ManagedQueueConnectionFactoryImpl mcf = new ManagedQueueConnectionFactoryImpl();
        mcf.setResourceAdapter(ra);
        mcf.setJndiLocation("QueueConnectionFactory");
        QueueConnectionFactory qcf = (QueueConnectionFactory) mcf.createConnectionFactory();
        QueueConnection con = qcf.createQueueConnection();
        QueueSession s = con.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        // The message goes through the adapter's own factory, and the latch shows that the
        // endpoint received it before stop is tested.
        s.createSender(s.createQueue("LifeQ")).send(s.createTextMessage("hi"));
        con.close();
        assertTrue(got.await(10, TimeUnit.SECONDS));

        // Stop must close the endpoint consumer and the managed factory alike, and both must then
        // throw javax.resource.spi.IllegalStateException, not java.lang's.
        ra.stop();
        assertTrue(ec.isClosed());
        assertTrue(mcf.isClosed());
        assertFalse(ManagementFactory.getPlatformMBeanServer().isRegistered(raName));
        try {
            mcf.createConnectionFactory();
            fail("a factory of a stopped adapter must refuse");
        } catch (javax.resource.spi.IllegalStateException expected) {
            assertEquals(RAErrors.getMessage("GJRA-2004", mcf.getID()), expected.getMessage());
        }
        try {
            ec.getFactoryObject();
            fail("an endpoint of a stopped adapter must refuse");
        } catch (javax.resource.spi.IllegalStateException expected) {
        }
    }

    /**
     * With the default lookup method, start needs ResourceProviderName and fails with GJRA-1102
     * when it is unset.
     */
    @Test
    public void resourceProviderLookupWithoutProviderNameDoesNotStart() throws Exception
    {
        JMSResourceAdapter ra = new JMSResourceAdapter();
        try {
            ra.start(host.bootstrapContext());
            fail("start without ResourceProviderName");
        } catch (ResourceAdapterInternalException expected) {
            assertEquals(RAErrors.getMessage("GJRA-1102"), expected.getMessage());
        }
        // not started: the static properties may still be set
        ra.setLookupMethod("className");
        // Lookup by class name does not need the provider name, so the same adapter now starts.
        ra.start(host.bootstrapContext());
        ra.stop();
    }

    /**
     * After start, setting LookupMethod throws NotSupportedException and keeps "resourceProvider",
     * while UseJMX still changes and is mirrored into m_configMap as the string "false".
     */
    @Test
    public void onlyUseJMXMayChangeAfterStart() throws Exception
    {
        JMSResourceAdapter ra = host.startAdapter();
        try {
            ra.setLookupMethod("className");
            fail("LookupMethod is not dynamic");
        } catch (NotSupportedException expected) {
        }
        assertEquals("resourceProvider", ra.getLookupMethod());
        ra.setUseJMX(false);
        assertFalse(ra.getUseJMX());
        assertEquals("false", ra.m_configMap.get("useJMX").toString());
    }

    @Test
    public void badLogLevelIsRefused() throws Exception
    {
        JMSResourceAdapter ra = new JMSResourceAdapter();
        try {
            ra.setLogLevel("nonsense");
            fail("bad level");
        } catch (IllegalArgumentException expected) {
            assertEquals(RAErrors.getMessage("GJRA-1006", "nonsense", "logLevel"), expected.getMessage());
        }
        // A refused level leaves the property unset, so the getter still returns null.
        assertEquals(null, ra.getLogLevel());
    }

    @Test
    public void startAndConfigReachTheNamedLogger() throws Exception
    {
        Logger logger = Logger.getLogger("test.adapter.lifecycle");
        // Turning off parent handlers keeps the records of this global logger out of the console.
        logger.setUseParentHandlers(false);
        final List<LogRecord> records = new ArrayList<LogRecord>();
        Handler h = new Handler() {
            public void publish(LogRecord r)
            {
                // The handler drops records below its own level, and that level is expected to be
                // the FINE the adapter sets on it.
                if (isLoggable(r))
                    records.add(r);
            }

            public void flush()
            {
            }

            public void close()
            {
            }
        };
        logger.addHandler(h);
        try {
            JMSResourceAdapter ra = new JMSResourceAdapter();
            ra.setResourceProviderName(Host.RP);
            // A server sets the properties in no fixed order.
            ra.setLogLevel("FINE");
            ra.setLoggerName("test.adapter.lifecycle");
            ra.start(host.bootstrapContext());
            ra.stop();

            assertEquals("test.adapter.lifecycle", ra.getLoggerName());
            assertEquals(java.util.logging.Level.FINE, h.getLevel());
            String dump = null;
            for (LogRecord r : records) {
                // Only the GJRA-2113 record logged from start is used; its first parameter is the
                // configuration dump, which must show each of the three properties set above.
                if ("start".equals(r.getSourceMethodName()) && "GJRA-2113".equals(r.getMessage()))
                    dump = (String) r.getParameters()[0];
            }
            assertNotNull("the start record", dump);
            assertTrue(dump, dump.contains("resourceProviderName=" + Host.RP));
            assertTrue(dump, dump.contains("loggerName=test.adapter.lifecycle"));
            assertTrue(dump, dump.contains("logLevel=FINE"));
        } finally {
            // Logger.getLogger returns a shared logger that outlives the test, so the handler is
            // removed even when an assertion fails.
            logger.removeHandler(h);
        }
    }
}
