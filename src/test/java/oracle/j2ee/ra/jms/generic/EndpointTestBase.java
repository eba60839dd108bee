/*
 * Shared setup for the endpoint tests: each test gets its own Host named after the test class,
 * with a started adapter, and a started plain provider connection and session for sending,
 * receiving and counting consumers on the broker. Tests build a spec with short poll and retry
 * intervals, activate it with a Recorder as the listener, and read what the endpoint got from the
 * Recorder's queue.
 */
package oracle.j2ee.ra.jms.generic;

import static org.junit.Assert.assertTrue;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.resource.spi.endpoint.MessageEndpointFactory;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQDestination;
import org.junit.After;
import org.junit.Before;

import example.Host;

/** What the endpoint tests share: a host with a started adapter, and a plain provider session to send and check with. */
abstract class EndpointTestBase
{
    /**
     * Prefix of the JNDI names under which the host publishes the provider's factories and
     * destinations.
     */
    static final String P = "java:comp/resource/" + Host.RP + "/";

    Host host;
    JMSResourceAdapter ra;
    Connection con;
    Session session;

    @Before
    public void setUp() throws Exception
    {
        host = new Host(getClass().getSimpleName(), false);
        ra = host.startAdapter();
        con = new ActiveMQConnectionFactory(host.brokerUrl()).createConnection();
        // The plain connection is started so that receive works on it.
        con.start();
        session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
    }

    @After
    public void tearDown() throws Exception
    {
        con.close();
        host.close();
    }

    /** A spec with short listener intervals, so workers poll and retry fast. */
    static JMSActivationSpec spec(String cf, String type, String dest) throws Exception
    {
        JMSActivationSpec spec = new JMSActivationSpec();
        spec.setConnectionFactoryJndiName(cf);
        spec.setDestinationType(type);
        spec.setDestinationName(dest);
        // Short intervals keep the tests quick: a worker polls at least every 100 ms and a failed
        // worker is replaced after 200 ms.
        spec.setListenerThreadMaxPollInterval(100);
        spec.setEndpointFailureRetryInterval(200);
        return spec;
    }

    MessageEndpointFactory activate(Recorder r, boolean transacted, JMSActivationSpec spec) throws Exception
    {
        MessageEndpointFactory f = host.endpointFactory(r, transacted);
        spec.setResourceAdapter(ra);
        // Validating before activation makes a bad spec fail the test with the full
        // InvalidPropertyException.
        spec.validate();
        ra.endpointActivation(f, spec);
        return f;
    }

    /**
     * Returns the first child of the adapter that is an EndpointConsumer, or null when no endpoint
     * is active.
     */
    EndpointConsumer endpoint()
    {
        for (Iterator it = ra.getChildren(); it.hasNext();) {
            Object o = it.next();
            if (o instanceof EndpointConsumer) {
                return (EndpointConsumer) o;
            }
        }
        return null;
    }

    void send(Destination d, String text) throws Exception
    {
        session.createProducer(d).send(session.createTextMessage(text));
    }

    Message receive(Destination d, long ms) throws Exception
    {
        // Each call uses a fresh consumer and closes it, so no consumer stays on the destination
        // to take later messages.
        MessageConsumer c = session.createConsumer(d);
        try {
            return c.receive(ms);
        } finally {
            c.close();
        }
    }

    /** Waits until the broker counts n consumers on d (each worker has one). */
    void awaitConsumers(Destination d, int n) throws Exception
    {
        // Polls every 20 ms for at most 5 seconds; the final assertion counts once more and prints
        // the count it saw.
        long end = System.currentTimeMillis() + 5000;
        while (consumers(d) != n && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("consumers on " + d + ": " + consumers(d), consumers(d) == n);
    }

    int consumers(Destination d) throws Exception
    {
        // The cast works only for destinations made by ActiveMQ; a destination the broker has not
        // created yet counts as no consumers.
        org.apache.activemq.broker.region.Destination bd = host.broker().getDestination((ActiveMQDestination) d);
        return bd == null ? 0 : bd.getConsumers().size();
    }

    /** Records each message; its first `failures` calls throw. */
    static class Recorder implements MessageListener
    {
        final BlockingQueue<Message> got = new LinkedBlockingQueue<Message>();
        /**
         * volatile because onMessage runs on the adapter's worker threads, not on the test thread.
         */
        volatile int failures;

        Recorder(int failures)
        {
            this.failures = failures;
        }

        public void onMessage(Message m)
        {
            // The message is recorded before the failure is thrown, so failed deliveries show in
            // the queue too. With failures set to 2, the first two calls throw (2 > 0, then 1 > 0)
            // and the third sees 0.
            got.add(m);
            if (failures-- > 0) {
                throw new RuntimeException("onMessage fails");
            }
        }

        Message next(long ms) throws InterruptedException
        {
            // A null return means nothing arrived within ms, which the tests use to assert that no
            // further delivery happens.
            return got.poll(ms, TimeUnit.MILLISECONDS);
        }
    }
}
