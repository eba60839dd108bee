/*
 * The start: plays the server's part (Host), starts the adapter, activates one message endpoint on a
 * queue, sends each argument through the adapter's own queue connection factory and prints what the
 * endpoint receives.
 */
package example;

import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.resource.spi.endpoint.MessageEndpointFactory;

import oracle.j2ee.ra.jms.generic.JMSActivationSpec;
import oracle.j2ee.ra.jms.generic.JMSResourceAdapter;
import oracle.j2ee.ra.jms.generic.ManagedQueueConnectionFactoryImpl;

public class Example
{
    public static void main(String[] args) throws Exception
    {
        int rc = run(args, System.out);
        if (rc != 0) {
            System.exit(rc);
        }
    }

    /** Runs the example; returns 0, or 2 after printing the usage when no text is given. */
    static int run(String[] texts, final PrintStream out) throws Exception
    {
        if (texts.length == 0) {
            out.println("usage: example.Example TEXT...  (sends each TEXT to a queue through the adapter;"
                + " prints \"received: TEXT\" for each message the endpoint gets)");
            return 2;
        }
        // Try-with-resources closes the Host even when a step below throws, which stops the
        // adapter, its pools and the broker and unbinds every name. The false argument keeps the
        // transaction manager out of JNDI.
        try (Host host = new Host("example", false)) {
            // The queue is bound under the resource prefix, so the destination name given to the
            // activation spec below resolves to this same queue.
            Queue queue = host.bindQueue("ExampleQueue");

            JMSResourceAdapter ra = host.startAdapter();

            // The latch starts at one count per text, and each delivery counts it down once after
            // printing. Three arguments need three deliveries before await returns true.
            final CountDownLatch received = new CountDownLatch(texts.length);
            // Deliveries are not transacted, so the endpoint's beforeDelivery and afterDelivery
            // leave the transaction manager alone.
            MessageEndpointFactory endpoints = host.endpointFactory(new MessageListener() {
                public void onMessage(Message m)
                {
                    try {
                        out.println("received: " + ((TextMessage) m).getText());
                    } catch (JMSException e) {
                        // The listener rethrows unchecked, so the endpoint marks the delivery
                        // failed. The latch is then not counted down for that message, and the
                        // wait below times out.
                        throw new RuntimeException(e);
                    }
                    received.countDown();
                }
            }, false);
            JMSActivationSpec spec = new JMSActivationSpec();
            // Host's constructor has already bound a queue connection factory under this name.
            spec.setConnectionFactoryJndiName("java:comp/resource/" + Host.RP + "/QueueConnectionFactory");
            spec.setDestinationType("javax.jms.Queue");
            spec.setDestinationName("java:comp/resource/" + Host.RP + "/ExampleQueue");
            // The spec is validated before it is tied to the adapter and activated, so a bad
            // property fails before any endpoint is created.
            spec.validate();
            spec.setResourceAdapter(ra);
            ra.endpointActivation(endpoints, spec);

            ManagedQueueConnectionFactoryImpl mcf = new ManagedQueueConnectionFactoryImpl();
            mcf.setResourceAdapter(ra);
            mcf.setJndiLocation("QueueConnectionFactory");
            QueueConnectionFactory qcf = (QueueConnectionFactory) mcf.createConnectionFactory();
            QueueConnection con = qcf.createQueueConnection();
            try {
                // The session is non-transacted and auto-acknowledged, so each send goes to the
                // broker at once without a commit.
                QueueSession session = con.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
                QueueSender sender = session.createSender(queue);
                for (String text : texts) {
                    sender.send(session.createTextMessage(text));
                }
            } finally {
                // The connection is closed after the last send, or after a failing one. Delivery
                // to the endpoint does not depend on it.
                con.close();
            }

            // Deactivation runs whether or not every message arrived, so the adapter stops
            // delivering before the exception below or before the Host closes.
            boolean all = received.await(10, TimeUnit.SECONDS);
            ra.endpointDeactivation(endpoints, spec);
            if (!all) {
                // The count is the number still missing. With three texts and one received, the
                // message reads "2 message(s) not received".
                throw new IllegalStateException(received.getCount() + " message(s) not received");
            }
        }
        return 0;
    }
}
