/*
 * Tests inbound delivery when deliveries fail. It covers redelivery after a failed transacted
 * delivery and the MaxDeliveryCnt limit. It also covers copying the failed message to an exception
 * queue with or without its body, and dropping it with a warning when no exception queue is set.
 * The remaining cases reread a retried BytesMessage and refuse a transacted endpoint on a non-XA
 * factory. Recorder, spec, activate, session and the receive helpers come from EndpointTestBase;
 * failing and sendPoison prepare the poisoned cases.
 */
package oracle.j2ee.ra.jms.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.TextMessage;
import javax.resource.NotSupportedException;

import org.junit.Test;

/** Job 13: transacted inbound delivery, redelivery, MaxDeliveryCnt and the exception queue. */
public class TransactedDeliveryTest extends EndpointTestBase
{
    @Test
    public void failedTransactedDeliveryIsRolledBackAndTheRedeliveryCommits() throws Exception
    {
        Queue q = host.bindQueue("TXQ");
        Recorder r = new Recorder(1);
        // true asks for a transacted endpoint, which the last test shows needs an XA factory.
        activate(r, true, spec(P + "XAConnectionFactory", "javax.jms.Queue", P + "TXQ"));
        send(q, "once more");
        Message first = r.next(5000);
        // The first delivery is fresh; the second, with the same text and JMSRedelivered set,
        // shows the first was rolled back and redelivered.
        assertFalse(first.getJMSRedelivered());
        Message second = r.next(5000);
        assertEquals("once more", ((TextMessage) second).getText());
        assertTrue(second.getJMSRedelivered());
        assertNull(r.next(300));
        // An empty queue shows the second delivery's transaction committed and removed the
        // message.
        assertNull(receive(q, 200));
    }

    @Test
    public void transactedMessageFailingMaxDeliveryCntTimesLandsOnExceptionQueueWithBody() throws Exception
    {
        Queue q = host.bindQueue("TXBAD");
        Queue eq = host.bindQueue("TXEQ");
        Recorder r = new Recorder(Integer.MAX_VALUE);
        activate(r, true, failing(spec(P + "XAConnectionFactory", "javax.jms.Queue", P + "TXBAD"), "TXEQ"));
        sendPoison(q);
        // Exactly three deliveries match the MaxDeliveryCnt of 3 that failing sets; after them the
        // message must be on TXEQ.
        for (int i = 0; i < 3; i++) {
            assertEquals("poison", ((TextMessage) r.next(5000)).getText());
        }
        Message m = receive(eq, 5000);
        assertEquals("poison", ((TextMessage) m).getText());
        // The copy keeps the message's properties, here tag=p1 from sendPoison.
        assertEquals("p1", m.getStringProperty("tag"));
        assertNull(r.next(100));
        assertNull(receive(q, 200));
    }

    @Test
    public void nonTransactedEndpointRedeliversItselfAndSendsTheBodylessCopy() throws Exception
    {
        Queue q = host.bindQueue("BAD");
        Queue eq = host.bindQueue("EQ");
        Recorder r = new Recorder(Integer.MAX_VALUE);
        JMSActivationSpec spec = failing(spec(P + "ConnectionFactory", "javax.jms.Queue", P + "BAD"), "EQ");
        spec.setIncludeBodiesInExceptionQueue(false);
        activate(r, false, spec);
        sendPoison(q);
        for (int i = 0; i < 3; i++) {
            assertEquals("poison", ((TextMessage) r.next(5000)).getText());
        }
        Message m = receive(eq, 5000);
        // With IncludeBodiesInExceptionQueue off, the copy carries no text body, so it is not a
        // TextMessage, yet tag survives.
        assertFalse(m instanceof TextMessage);
        assertEquals("p1", m.getStringProperty("tag"));
        assertNull(r.next(100));
    }

    @Test
    public void retriedBytesMessageIsReadFromItsStart() throws Exception
    {
        Queue q = host.bindQueue("BYTES");
        final BlockingQueue<Integer> lengths = new LinkedBlockingQueue<Integer>();
        Recorder r = new Recorder(1) {
            public void onMessage(Message m)
            {
                try {
                    // readBytes returns the count read: 6 of the 6 bytes sent, into the 16-byte
                    // buffer, or -1 at the end of the body. A second 6 therefore shows the retry
                    // reads from the start; -2 marks a JMSException, apart from both.
                    lengths.add(((BytesMessage) m).readBytes(new byte[16]));
                } catch (JMSException e) {
                    lengths.add(-2);
                }
                super.onMessage(m);
            }
        };
        activate(r, false, spec(P + "ConnectionFactory", "javax.jms.Queue", P + "BYTES"));
        BytesMessage m = session.createBytesMessage();
        m.writeBytes(new byte[6]);
        session.createProducer(q).send(m);
        assertEquals(6, lengths.poll(5, TimeUnit.SECONDS).intValue());
        assertEquals(6, lengths.poll(5, TimeUnit.SECONDS).intValue());
    }

    @Test
    public void withoutExceptionQueueTheMessageIsDroppedAfterMaxDeliveryCnt() throws Exception
    {
        Queue q = host.bindQueue("DROP");
        Recorder r = new Recorder(Integer.MAX_VALUE);
        JMSActivationSpec spec = spec(P + "XAConnectionFactory", "javax.jms.Queue", P + "DROP");
        // Two deliveries are allowed and no exception queue is set, so after the second failure
        // the message has nowhere to go.
        spec.setMaxDeliveryCnt(2);
        activate(r, true, spec);
        final BlockingQueue<LogRecord> warnings = new LinkedBlockingQueue<LogRecord>();
        Handler h = new Handler() {
            public void publish(LogRecord rec)
            {
                if (rec.getLevel() == Level.WARNING) {
                    warnings.add(rec);
                }
            }
            public void flush() {}
            public void close() {}
        };
        // The handler is added to the logger from ra.getLogger() after activation and before
        // sending. It comes off in finally, so it cannot catch records from later tests.
        Logger log = ra.getLogger().m_logger;
        log.addHandler(h);
        try {
            sendPoison(q);
            assertEquals("poison", ((TextMessage) r.next(5000)).getText());
            assertEquals("poison", ((TextMessage) r.next(5000)).getText());
            LogRecord w = warnings.poll(5000, TimeUnit.MILLISECONDS);
            // The warning's first parameter must be the message for code GJRA-2301.
            assertEquals(RAErrors.getMessage("GJRA-2301"), w.getParameters()[0]);
        } finally {
            log.removeHandler(h);
        }
        // No third delivery and an empty queue mean the message was dropped.
        assertNull(r.next(100));
        assertNull(receive(q, 200));
    }

    @Test
    public void transactedEndpointOnNonXAFactoryIsRefused() throws Exception
    {
        host.bindQueue("NOXA");
        try {
            activate(new Recorder(0), true, spec(P + "ConnectionFactory", "javax.jms.Queue", P + "NOXA"));
            fail();
        } catch (NotSupportedException e) {
            assertEquals(RAErrors.getMessage("GJRA-2300", P + "ConnectionFactory"), e.getMessage());
        }
        // The refused activation leaves no endpoint behind.
        assertNull(endpoint());
    }

    /**
     * Sets MaxDeliveryCnt to 3 and turns on an exception queue named P + exceptionQueue, as the
     * other destination names are built. It returns the same spec, so it can wrap a spec(...)
     * call.
     */
    private static JMSActivationSpec failing(JMSActivationSpec spec, String exceptionQueue)
    {
        spec.setMaxDeliveryCnt(3);
        spec.setUseExceptionQueue(true);
        spec.setExceptionQueueName(P + exceptionQueue);
        return spec;
    }

    /**
     * A text "poison" with property tag=p1, which the exception-queue tests look for on the copy.
     */
    private void sendPoison(Queue q) throws Exception
    {
        Message m = session.createTextMessage("poison");
        m.setStringProperty("tag", "p1");
        session.createProducer(q).send(m);
    }
}
