/*
 * Checks how the adapter sizes an endpoint's listener threads under load. A queue endpoint fed 30
 * slow messages must run more than one but at most three listeners at once and reach three
 * threads. When idle it must fall back to one thread and one broker consumer. A topic endpoint
 * with the same thread settings must stay on one thread and still get each message exactly once.
 */
package oracle.j2ee.ra.jms.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.TextMessage;
import javax.jms.Topic;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Test;

/** Job 14: listener threads scale up to ReceiverThreads while busy, and back down when idle; a topic keeps one. */
public class ThreadsTest extends EndpointTestBase
{
    @Test
    public void busyWorkersAddUpToReceiverThreadsAndIdleOnesExit() throws Exception
    {
        Queue q = host.bindQueue("BUSY");
        final AtomicInteger now = new AtomicInteger();
        // Peak of now across all deliveries. accumulateAndGet with Math::max raises it atomically,
        // so two listeners updating together cannot lose the higher value.
        final AtomicInteger most = new AtomicInteger();
        final CountDownLatch done = new CountDownLatch(30);
        MessageListener slow = new MessageListener() {
            public void onMessage(Message m)
            {
                int n = now.incrementAndGet();
                most.accumulateAndGet(n, Math::max);
                try {
                    // Each delivery takes 100 ms, twice the 50 ms ListenerThreadMinBusyDuration
                    // set below, so deliveries outlast that threshold.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                now.decrementAndGet();
                done.countDown();
            }
        };
        // a factory that hands each consumer one message at a time, so the first cannot take all
        host.bind("test/OneAtATime", new ActiveMQConnectionFactory(host.brokerUrl() + "&jms.prefetchPolicy.queuePrefetch=1"));
        JMSActivationSpec spec = spec("test/OneAtATime", "javax.jms.Queue", P + "BUSY");
        spec.setReceiverThreads(3);
        spec.setListenerThreadMinBusyDuration(50);
        spec.setListenerThreadMaxIdleDuration(300);
        ra.endpointActivation(host.endpointFactory(slow, false), spec);
        for (int i = 0; i < 30; i++) {
            send(q, "m" + i);
        }
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Above one shows extra threads ran together; at most three shows ReceiverThreads capped
        // them.
        assertTrue("most at once: " + most.get(), most.get() > 1 && most.get() <= 3);
        EndpointConsumer ec = endpoint();
        // Polls every 20 ms for up to 10 s because the thread count can trail the deliveries. The
        // loop stops on either condition, and the assertion after it tells which one it was.
        for (long end = System.currentTimeMillis() + 10000; ec.numThreads() != 3 && System.currentTimeMillis() < end;) {
            Thread.sleep(20);
        }
        assertEquals(3, ec.numThreads());
        // idle workers exit; the first one stays
        for (long end = System.currentTimeMillis() + 5000; ec.numThreads() > 1 && System.currentTimeMillis() < end;) {
            Thread.sleep(20);
        }
        assertEquals(1, ec.numThreads());
        // The inherited consumers helper must also count a single consumer on the queue, so
        // exiting threads gave up their consumers as well.
        assertEquals(1, consumers(q));
    }

    @Test
    public void aTopicGetsOneWorkerWhateverItsDestinationType() throws Exception
    {
        Topic t = host.bindTopic("BUSYNEWS");
        // A set of texts and a plain count together prove exactly-once delivery: 30 distinct texts
        // and 30 deliveries leave no room for a duplicate.
        final Set<String> texts = ConcurrentHashMap.newKeySet();
        final AtomicInteger deliveries = new AtomicInteger();
        Recorder slow = new Recorder(0) {
            public void onMessage(Message m)
            {
                try {
                    texts.add(((TextMessage) m).getText());
                    Thread.sleep(20);
                } catch (Exception e) {
                }
                deliveries.incrementAndGet();
            }
        };
        // The destination type is the generic javax.jms.Destination, yet the bound destination is
        // a topic, which must still get one worker.
        JMSActivationSpec spec = spec(P + "ConnectionFactory", "javax.jms.Destination", P + "BUSYNEWS");
        spec.setReceiverThreads(3);
        spec.setListenerThreadMinBusyDuration(50);
        activate(slow, false, spec);
        // A non-durable topic subscriber gets only what is published after it subscribes, so
        // sending waits until the broker shows one consumer.
        awaitConsumers(t, 1);
        for (int i = 0; i < 30; i++) {
            send(t, "n" + i);
        }
        for (long end = System.currentTimeMillis() + 10000; deliveries.get() < 30 && System.currentTimeMillis() < end;) {
            Thread.sleep(20);
        }
        assertEquals(30, texts.size());
        assertEquals(1, endpoint().numThreads());
        assertEquals(30, deliveries.get());
    }
}
