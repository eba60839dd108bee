/*
 * Covers inbound delivery to a queue endpoint activated through EndpointTestBase. Each test sends
 * with the base's plain provider session and reads what the endpoint got from a Recorder, checking
 * one delivery per message, the message selector, retry after a worker fails to connect, and
 * activation through a factory the adapter itself made and bound. After deactivation, the broker's
 * consumer count and a plain receive show that the endpoint no longer takes messages.
 */
package oracle.j2ee.ra.jms.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.TextMessage;
import javax.resource.spi.endpoint.MessageEndpointFactory;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Test;

/** Job 11: inbound delivery to a message endpoint on a queue. */
public class EndpointTest extends EndpointTestBase
{
    @Test
    public void queueEndpointGetsEachMessageOnceUntilDeactivated() throws Exception
    {
        Queue q = host.bindQueue("IN");
        Recorder r = new Recorder(0);
        JMSActivationSpec spec = spec(P + "ConnectionFactory", "javax.jms.Queue", P + "IN");
        MessageEndpointFactory f = activate(r, false, spec);
        EndpointConsumer ec = endpoint();
        for (int i = 0; i < 5; i++) {
            send(q, "m" + i);
        }
        // A set ignores the order in which the workers deliver; five distinct texts, followed by
        // nothing within 300 ms, means each message came once.
        Set<String> texts = new HashSet<String>();
        for (int i = 0; i < 5; i++) {
            texts.add(((TextMessage) r.next(5000)).getText());
        }
        assertEquals(5, texts.size());
        assertNull(r.next(300));

        ra.endpointDeactivation(f, spec);
        assertTrue(ec.isClosed());
        // Deactivation must close the consumer, end its threads and drop its broker consumers, so
        // a later message stays on the queue for a plain receiver.
        assertEquals(0, ec.numThreads());
        assertEquals(0, consumers(q));
        send(q, "after");
        assertEquals("after", ((TextMessage) receive(q, 5000)).getText());
        assertNull(r.next(100));
    }

    @Test
    public void selectorPassesOnlyMatchingMessages() throws Exception
    {
        Queue q = host.bindQueue("SEL");
        Recorder r = new Recorder(0);
        JMSActivationSpec spec = spec(P + "ConnectionFactory", "javax.jms.Queue", P + "SEL");
        spec.setMessageSelector("color = 'red'");
        activate(r, false, spec);
        for (String color : new String[] {"red", "blue", "red"}) {
            Message m = session.createTextMessage(color);
            m.setStringProperty("color", color);
            session.createProducer(q).send(m);
        }
        assertEquals("red", ((TextMessage) r.next(5000)).getText());
        assertEquals("red", ((TextMessage) r.next(5000)).getText());
        assertNull(r.next(300));
        // The message that does not match the selector is left on the queue, where a plain
        // consumer still finds it.
        assertEquals("blue", ((TextMessage) receive(q, 5000)).getText());
    }

    @Test
    public void workerThatFailsIsReplacedAfterTheRetryInterval() throws Exception
    {
        Queue q = host.bindQueue("RETRY");
        Connection holder = new ActiveMQConnectionFactory(host.brokerUrl()).createConnection();
        // A provider connection holds client id "taken", so each worker of the endpoint,
        // configured with the same id, fails to connect.
        holder.setClientID("taken");
        holder.start();
        Recorder r = new Recorder(0);
        JMSActivationSpec spec = spec(P + "ConnectionFactory", "javax.jms.Queue", P + "RETRY");
        spec.setClientId("taken");
        activate(r, false, spec);
        send(q, "late");
        // each worker fails on the client id in use, and another is started 200 ms later
        assertNull(r.next(500));
        // Closing the holder frees the id, so the next retry connects and delivers the waiting
        // message.
        holder.close();
        assertEquals("late", ((TextMessage) r.next(5000)).getText());
    }

    @Test
    public void adaptersOwnConnectionFactoryServesAsWellAsTheProviders() throws Exception
    {
        Queue q = host.bindQueue("OWN");
        ManagedQueueConnectionFactoryImpl mcf = new ManagedQueueConnectionFactoryImpl();
        mcf.setResourceAdapter(ra);
        mcf.setJndiLocation("QueueConnectionFactory");
        // The adapter's own factory is bound under eis/OwnQCF and named as the spec's connection
        // factory in place of a provider JNDI name.
        host.bind("eis/OwnQCF", mcf.createConnectionFactory());
        Recorder r = new Recorder(0);
        activate(r, false, spec("eis/OwnQCF", "javax.jms.Queue", P + "OWN"));
        send(q, "via own factory");
        assertEquals("via own factory", ((TextMessage) r.next(5000)).getText());
    }
}
