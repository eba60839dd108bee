/*
 * Checks that admin objects, configured with a resource provider name and a JNDI name, resolve to
 * the provider's queue, topic or destination. One test binds an admin queue in the host's JNDI,
 * looks it up, and sends and receives through a factory of the adapter's managed connection
 * factory, so the admin object serves as a destination for the adapter's sessions. The others call
 * the admin objects' accessors and lookup directly: lookup gives a resolved copy, and a name that
 * does not resolve gives a NamingException.
 */
package oracle.j2ee.ra.jms.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.jms.InvalidDestinationException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import example.Host;

/**
 * Job 2: admin objects name provider destinations through their resource provider.
 */
public class AdminObjectTest
{
    private Host host;

    @Before
    public void setUp() throws Exception
    {
        host = new Host("adminobjects", false);
    }

    @After
    public void tearDown() throws Exception
    {
        host.close();
    }

    /**
     * Sets both properties an admin object needs and returns the same object with its own type, so
     * that a call can wrap a constructor or an existing object.
     */
    private static <T extends AdminObjectImpl> T named(T aobj, String jndiName)
    {
        aobj.setResourceProviderName(Host.RP);
        aobj.setJndiName(jndiName);
        return aobj;
    }

    @Test
    public void queueAdminObjectCarriesMessagesThroughTheAdapter() throws Exception
    {
        Queue rpQueue = host.bindQueue("AdminQ");
        host.bind("jms/AdminQ", named(new AdminObjectQueueImpl(), "AdminQ"));
        JMSResourceAdapter ra = host.startAdapter();
        ManagedQueueConnectionFactoryImpl mcf = new ManagedQueueConnectionFactoryImpl();
        mcf.setResourceAdapter(ra);
        mcf.setJndiLocation("QueueConnectionFactory");
        QueueConnectionFactory qcf = (QueueConnectionFactory) mcf.createConnectionFactory();

        // The lookup goes through the host's JNDI to the admin object bound above and yields a
        // Queue whose provider queue is the very object the host bound.
        Queue q = (Queue) new InitialContext().lookup("jms/AdminQ");
        assertEquals("AdminQ", q.getQueueName());
        assertSame(rpQueue, RAUtils.getRPQueue(q));

        QueueConnection con = qcf.createQueueConnection();
        try {
            // The connection is started before the receive, because a JMS connection that is not
            // started delivers nothing to receive.
            con.start();
            QueueSession s = con.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            s.createSender(q).send(s.createTextMessage("via admin object"));
            TextMessage m = (TextMessage) s.createReceiver(q).receive(5000);
            assertEquals("via admin object", m.getText());
            // The received message's JMSDestination also reports the name "AdminQ".
            assertEquals("AdminQ", ((Queue) m.getJMSDestination()).getQueueName());
        } finally {
            con.close();
        }
    }

    @Test
    public void topicAndDestinationResolveTheirProviderObjects() throws Exception
    {
        Topic rpTopic = host.bindTopic("AdminT");
        AdminObjectTopicImpl t = named(new AdminObjectTopicImpl(), "AdminT");
        assertEquals("AdminT", t.getTopicName());
        assertSame(rpTopic, t.getRPTopic());

        Queue rpQueue = host.bindQueue("AdminD");
        AdminObjectDestinationImpl d = named(new AdminObjectDestinationImpl(), "AdminD");
        assertSame(rpQueue, d.getRPDestination());
        // RAUtils.getDestName gives the configured name for a generic destination, just as
        // getQueueName does for a queue.
        assertEquals("AdminD", RAUtils.getDestName(d));
    }

    @Test
    public void lookupReturnsAResolvedCopy() throws Exception
    {
        host.bindQueue("AdminL");
        AdminObjectQueueImpl ctx = new AdminObjectQueueImpl();
        ctx.setResourceProviderName(Host.RP);

        // The name passed to lookup resolves when the object has no JndiName of its own.
        Queue q = (Queue) ctx.lookup("AdminL");
        assertNotSame(ctx, q);
        assertEquals("AdminL", q.getQueueName());
        // Lookup returns a new object and leaves the object it was called on without a name.
        assertNull(ctx.getJndiName());

        // a name configured on the object wins over the name looked up
        Queue again = (Queue) named(ctx, "AdminL").lookup("whatever");
        assertEquals("AdminL", again.getQueueName());
    }

    @Test
    public void unresolvedNameIsANamingException() throws Exception
    {
        AdminObjectTopicImpl ctx = new AdminObjectTopicImpl();
        ctx.setResourceProviderName(Host.RP);
        try {
            ctx.lookup("NoSuchTopic");
            fail("NoSuchTopic is not bound");
        } catch (NamingException expected) {
            // Formatting GJRA-2400 with an empty detail and cutting at " : " gives the part of the
            // message before the provider's detail, which is all that can be compared.
            String prefix = RAErrors.getMessage("GJRA-2400", "NoSuchTopic", "").split(" : ")[0];
            assertTrue(expected.getMessage(), expected.getMessage().startsWith(prefix));
            // The provider's InvalidDestinationException is kept as the cause.
            assertTrue(expected.getCause() instanceof InvalidDestinationException);
        }
    }
}
