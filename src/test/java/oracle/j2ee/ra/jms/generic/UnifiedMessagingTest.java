/*
 * Uses two connections from one adapter ConnectionFactory, made without a connection manager, as
 * requester and responder over the bound queue Requests. One test sends a request carrying a
 * temporary reply queue and answers through a producer with no destination. It also checks that
 * the temporary queue lives on the broker only as long as the requesting connection. The other
 * test checks that connection consumers are refused.
 */
package oracle.j2ee.ra.jms.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.jms.TextMessage;

import org.apache.activemq.broker.region.Region;
import org.apache.activemq.broker.region.RegionBroker;
import org.apache.activemq.command.ActiveMQDestination;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import example.Host;

/** Job 5: JMS 1.1 unified messaging, temporary destinations and reply-to. */
public class UnifiedMessagingTest
{
    private Host host;
    private ConnectionFactory cf;
    private Connection requester;
    private Connection responder;

    @Before
    public void setUp() throws Exception
    {
        host = new Host("unified", false);
        host.bindQueue("Requests");
        ManagedConnectionFactoryImpl mcf = new ManagedConnectionFactoryImpl();
        mcf.setResourceAdapter(host.startAdapter());
        mcf.setJndiLocation("ConnectionFactory");
        cf = (ConnectionFactory) mcf.createConnectionFactory();
        requester = cf.createConnection();
        responder = cf.createConnection();
        // Both connections are started so their consumers receive.
        requester.start();
        responder.start();
    }

    @After
    public void tearDown() throws Exception
    {
        // The test may already have closed requester; JMS makes closing a closed connection a
        // no-op.
        requester.close();
        responder.close();
        host.close();
    }

    @Test
    public void replyToTemporaryQueueComesBackAndTheQueueGoesWithTheHandle() throws Exception
    {
        // A generic destination admin object, resolved by resource provider name and JNDI name,
        // serves both the producer and the consumer.
        AdminObjectDestinationImpl requests = new AdminObjectDestinationImpl();
        requests.setResourceProviderName(Host.RP);
        requests.setJndiName("Requests");

        Session s = requester.createSession(false, Session.AUTO_ACKNOWLEDGE);
        TemporaryQueue replies = s.createTemporaryQueue();
        MessageConsumer replyConsumer = s.createConsumer(replies);
        Message request = s.createTextMessage("ping");
        request.setJMSReplyTo(replies);
        s.createProducer(requests).send(request);

        Session rs = responder.createSession(false, Session.AUTO_ACKNOWLEDGE);
        Message got = rs.createConsumer(requests).receive(5000);
        assertEquals("ping", ((TextMessage) got).getText());
        Destination replyTo = got.getJMSReplyTo();
        // A producer with no destination names one on each send, here the reply-to taken from the
        // request.
        MessageProducer anonymous = rs.createProducer(null);
        anonymous.send(replyTo, rs.createTextMessage("pong"));

        assertEquals("pong", ((TextMessage) replyConsumer.receive(5000)).getText());

        // The broker's temporary-queue region is keyed by the provider queue behind the adapter's
        // temporary queue wrapper.
        ActiveMQDestination rpReplies = (ActiveMQDestination) ((TemporaryQueueWrapper) replies).getRPQueue();
        Region temps = ((RegionBroker) host.broker().getRegionBroker()).getTempQueueRegion();
        assertTrue(temps.getDestinationMap().containsKey(rpReplies));
        // JMS ties a temporary queue to its connection, so closing requester must remove it from
        // the broker.
        requester.close();
        assertFalse(temps.getDestinationMap().containsKey(rpReplies));
    }

    @Test
    public void connectionConsumersAreNotSupported() throws Exception
    {
        try {
            // The null arguments are never reached: the call must fail with the GJRA-1005 message
            // naming the method.
            requester.createConnectionConsumer(null, null, null, 1);
            fail();
        } catch (JMSException e) {
            assertEquals(RAErrors.getMessage("GJRA-1005", "createConnectionConsumer"), e.getMessage());
        }
    }
}
