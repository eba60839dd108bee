/*
 * Exercises the adapter's topic connection factory, made without a connection manager over a
 * broker host with topic T1 and a fixed client ID. The topic is an adapter admin object found by
 * resource provider name and JNDI name. Each test gets a started connection and a non-transacted
 * auto-acknowledge session from setUp, both closed in tearDown. The tests cover plain and durable
 * subscribers, release of the client ID on close, refusal of queue receivers, and the wrapping of
 * messages given to listeners.
 */
package oracle.j2ee.ra.jms.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import example.Host;

/** Job 4: topic messaging and durable subscriptions through the adapter's topic connection factory. */
public class TopicMessagingTest
{
    private Host host;
    private TopicConnection con;
    private TopicSession session;
    private AdminObjectTopicImpl topic;
    private TopicConnectionFactory tcf;

    @Before
    public void setUp() throws Exception
    {
        host = new Host("topics", false);
        host.bindTopic("T1");
        ManagedTopicConnectionFactoryImpl mcf = new ManagedTopicConnectionFactoryImpl();
        mcf.setResourceAdapter(host.startAdapter());
        mcf.setJndiLocation("TopicConnectionFactory");
        // Durable subscriptions need a client ID on the connection; the tests check that this one
        // reaches the connection.
        mcf.setClientId("topic-client");
        tcf = (TopicConnectionFactory) mcf.createConnectionFactory();
        topic = new AdminObjectTopicImpl();
        topic.setResourceProviderName(Host.RP);
        topic.setJndiName("T1");
        con = tcf.createTopicConnection();
        // A JMS connection delivers nothing to receive() until it is started.
        con.start();
        session = con.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
    }

    @After
    public void tearDown() throws Exception
    {
        con.close();
        host.close();
    }

    @Test
    public void publishedMessageReachesSubscriberAndDurableSubscriberUntilUnsubscribed() throws Exception
    {
        assertEquals("topic-client", con.getClientID());
        TopicSubscriber plain = session.createSubscriber(topic);
        TopicSubscriber durable = session.createDurableSubscriber(topic, "d");
        // getTopic hands back the very admin object passed in, not the provider's topic.
        assertSame(topic, durable.getTopic());
        TopicPublisher publisher = session.createPublisher(topic);

        publisher.publish(session.createTextMessage("one"));
        assertEquals("one", ((TextMessage) plain.receive(5000)).getText());
        assertEquals("one", ((TextMessage) durable.receive(5000)).getText());

        // An inactive durable subscription keeps what is published meanwhile.
        durable.close();
        publisher.publish(session.createTextMessage("kept"));
        durable = session.createDurableSubscriber(topic, "d");
        assertEquals("kept", ((TextMessage) durable.receive(5000)).getText());

        // After unsubscribe it is gone: a new subscription under the name gets nothing of before.
        durable.close();
        // JMS allows unsubscribe only while no subscriber is active on the name, hence the close
        // just above.
        session.unsubscribe("d");
        publisher.publish(session.createTextMessage("two"));
        // The plain subscriber still holds the unread "kept" from earlier, so it comes ahead of
        // "two".
        assertEquals("kept", ((TextMessage) plain.receive(5000)).getText());
        assertEquals("two", ((TextMessage) plain.receive(5000)).getText());
        durable = session.createDurableSubscriber(topic, "d");
        // "two" was published between the unsubscribe and the new subscription, so the fresh
        // subscription has nothing; 200 ms is enough to show that.
        assertNull(durable.receive(200));
        durable.close();
        // Removes the subscription so no durable state stays behind on the broker.
        session.unsubscribe("d");
    }

    @Test
    public void closedConnectionWithoutConnectionManagerFreesItsClientId() throws Exception
    {
        session.createDurableSubscriber(topic, "d").close();
        con.close();
        // JMS requires a client ID to be unique among live connections, so reusing it on a new
        // connection works only if closing the first one released it.
        con = tcf.createTopicConnection();
        con.createTopicSession(false, Session.AUTO_ACKNOWLEDGE).createSubscriber(topic).close();
        assertEquals("topic-client", con.getClientID());
    }

    @Test
    public void receiverOnTopicSessionIsRefused() throws Exception
    {
        try {
            ((javax.jms.QueueSession) session).createReceiver(new AdminObjectQueueImpl());
            fail();
        } catch (javax.jms.IllegalStateException e) {
            assertEquals(RAErrors.getMessage("GJRA-2003", "Queue", new JMStype(JMStype.JMSTYPE_TOPIC)),
                e.getMessage());
        }
    }

    @Test
    public void listenerGetsAdapterMessages() throws Exception
    {
        // Hands the message from the listener's delivery thread to the test thread, which waits up
        // to 5 s.
        final BlockingQueue<Message> got = new LinkedBlockingQueue<Message>();
        MessageListener listener = new MessageListener() {
            public void onMessage(Message m) { got.add(m); }
        };
        TopicSubscriber sub = session.createSubscriber(topic);
        sub.setMessageListener(listener);
        assertSame(listener, sub.getMessageListener());
        session.createPublisher(topic).publish(session.createTextMessage("async"));
        Message m = got.poll(5, TimeUnit.SECONDS);
        // Listeners receive the adapter's TextMessageWrapper, not the provider's message object.
        assertTrue(m instanceof TextMessageWrapper);
        assertEquals("async", ((TextMessage) m).getText());
    }
}
