/*
 * Tests queue messaging through the adapter's queue connection factory against a broker in a fresh
 * Host. setUp binds Q1 and starts the adapter. It builds an unpooled factory on the JNDI location
 * QueueConnectionFactory and an admin-object queue naming Q1 under Host.RP, then opens and starts
 * one connection. The tests send, browse, select and receive every message type. They also check
 * the refusal of a null queue, session reuse after a close, a close that ends a blocked receive,
 * and use after close.
 */
package oracle.j2ee.ra.jms.generic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.jms.BytesMessage;
import javax.jms.InvalidDestinationException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import example.Host;

/** Job 3: queue messaging through the adapter's queue connection factory. */
public class QueueMessagingTest
{
    private Host host;
    private QueueConnection con;
    /**
     * The adapter's own queue admin object, located by resource provider name and JNDI name rather
     * than the broker's queue object.
     */
    private AdminObjectQueueImpl queue;

    @Before
    public void setUp() throws Exception
    {
        host = new Host("queues", false);
        host.bindQueue("Q1");
        ManagedQueueConnectionFactoryImpl mcf = new ManagedQueueConnectionFactoryImpl();
        mcf.setResourceAdapter(host.startAdapter());
        mcf.setJndiLocation("QueueConnectionFactory");
        QueueConnectionFactory qcf = (QueueConnectionFactory) mcf.createConnectionFactory();
        queue = new AdminObjectQueueImpl();
        queue.setResourceProviderName(Host.RP);
        queue.setJndiName("Q1");
        con = qcf.createQueueConnection();
        // Started here so that every receiver in the tests gets deliveries without starting the
        // connection itself.
        con.start();
    }

    @After
    public void tearDown() throws Exception
    {
        // Runs even after a test has closed the connection, which is allowed because a second
        // close does not throw.
        con.close();
        host.close();
    }

    @Test
    public void everyMessageTypeIsBrowsedSelectedAndReceivedIntact() throws Exception
    {
        QueueSession session = con.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        QueueSender sender = session.createSender(queue);
        TextMessage text = session.createTextMessage("hello");
        BytesMessage bytes = session.createBytesMessage();
        bytes.writeBytes(new byte[] {1, 2, 3});
        MapMessage map = session.createMapMessage();
        map.setInt("n", 42);
        StreamMessage stream = session.createStreamMessage();
        stream.writeString("s");
        stream.writeLong(7L);
        ObjectMessage object = session.createObjectMessage(new ArrayList<String>(Collections.singletonList("o")));
        Message[] all = {text, bytes, map, stream, object};
        String[] kinds = {"text", "bytes", "map", "stream", "object"};
        // The kind property tags each message, so the browse order and the selector below can tell
        // the five apart.
        for (int i = 0; i < all.length; i++) {
            all[i].setStringProperty("kind", kinds[i]);
            sender.send(all[i]);
        }

        List<String> browsed = new ArrayList<String>();
        for (Enumeration<?> e = session.createBrowser(queue).getEnumeration(); e.hasMoreElements();) {
            browsed.add(((Message) e.nextElement()).getStringProperty("kind"));
        }
        // The browser lists all five in send order and consumes none of them.
        assertEquals(java.util.Arrays.asList(kinds), browsed);

        // The selector pulls the map out ahead of the text and bytes messages sent before it;
        // receiveNoWait then gets null because there is only one map.
        QueueReceiver selecting = session.createReceiver(queue, "kind = 'map'");
        MapMessage gotMap = (MapMessage) selecting.receive(5000);
        assertTrue(gotMap instanceof MapMessageWrapper);
        assertEquals(42, gotMap.getInt("n"));
        assertNull(selecting.receiveNoWait());
        selecting.close();

        // Four messages remain after the map was taken: text, bytes, stream and object, received
        // in send order.
        QueueReceiver plain = session.createReceiver(queue);
        TextMessage gotText = (TextMessage) plain.receive(5000);
        assertTrue(gotText instanceof TextMessageWrapper);
        assertEquals("hello", gotText.getText());
        byte[] b = new byte[3];
        // readBytes returns the count read, 3, into the three-byte buffer.
        assertEquals(3, ((BytesMessage) plain.receive(5000)).readBytes(b));
        assertArrayEquals(new byte[] {1, 2, 3}, b);
        StreamMessage gotStream = (StreamMessage) plain.receive(5000);
        assertEquals("s", gotStream.readString());
        assertEquals(7L, gotStream.readLong());
        assertEquals(Collections.singletonList("o"), ((ObjectMessage) plain.receive(5000)).getObject());
        // All five are now consumed, so a short receive gets nothing.
        assertNull(plain.receive(100));
    }

    @Test
    public void receiverOnNullQueueIsRefused() throws Exception
    {
        QueueSession session = con.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        try {
            session.createReceiver(null);
            fail();
        } catch (InvalidDestinationException e) {
            // The refusal names the expected destination kind, Queue, in message GJRA-2000.
            assertEquals(RAErrors.getMessage("GJRA-2000", "Queue"), e.getMessage());
        }
    }

    @Test
    public void aSessionAfterAClosedOneGetsAFreshProviderSession() throws Exception
    {
        QueueSession first = con.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        first.createSender(queue).send(first.createTextMessage("before"));
        // The first session is closed after its send, so the second must get a new provider
        // session that can still reach the message on Q1.
        first.close();
        QueueSession second = con.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        assertEquals("before", ((TextMessage) second.createReceiver(queue).receive(5000)).getText());
    }

    @Test
    public void closeEndsAPendingReceive() throws Exception
    {
        final QueueReceiver receiver = con.createQueueSession(false, Session.AUTO_ACKNOWLEDGE).createReceiver(queue);
        // receive() has no timeout, so only a close can end it.
        FutureTask<Message> pending = new FutureTask<Message>(() -> receiver.receive());
        Thread receiving = new Thread(pending);
        receiving.start();
        // Waits up to ten seconds for the receiving thread to block, so that the close meets a
        // pending receive; after the limit the test goes on anyway.
        for (long end = System.currentTimeMillis() + 10000;
             receiving.getState() != Thread.State.WAITING && System.currentTimeMillis() < end;) {
            Thread.sleep(10);
        }
        // The close runs on its own thread with a ten-second limit, so a close that hangs fails
        // the test instead of stalling it.
        FutureTask<Void> closing = new FutureTask<Void>(() -> { con.close(); return null; });
        new Thread(closing).start();
        closing.get(10, TimeUnit.SECONDS);
        // The blocked receive ends with null, not a message or an exception.
        assertNull(pending.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void closedConnectionRefusesUseButClosesTwice() throws Exception
    {
        con.close();
        // A second close of an already closed connection does not throw.
        con.close();
        try {
            con.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            fail();
        } catch (javax.jms.IllegalStateException e) {
            // The refusal message GJRA-2004 carries the connection's own ID.
            assertEquals(RAErrors.getMessage("GJRA-2004", ((raObject) con).getID()), e.getMessage());
        }
    }
}
