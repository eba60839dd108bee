/*
 * The host's part: what the application server does for the adapter, played by served packages
 * (an in-VM ActiveMQ broker, simple-jndi, Geronimo's transaction manager, work manager and
 * connection manager). Used by the example and by the tests.
 */
package example;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.Topic;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.resource.ResourceException;
import javax.resource.spi.BootstrapContext;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.LazyEnlistableConnectionManager;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.endpoint.MessageEndpoint;
import javax.resource.spi.endpoint.MessageEndpointFactory;
import javax.transaction.Transaction;
import javax.transaction.xa.XAResource;

import oracle.j2ee.ra.jms.generic.JMSResourceAdapter;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.ActiveMQXAConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.apache.geronimo.connector.GeronimoBootstrapContext;
import org.apache.geronimo.connector.outbound.GenericConnectionManager;
import org.apache.geronimo.connector.outbound.connectionmanagerconfig.LocalTransactions;
import org.apache.geronimo.connector.outbound.connectionmanagerconfig.NoTransactions;
import org.apache.geronimo.connector.outbound.connectionmanagerconfig.SinglePool;
import org.apache.geronimo.connector.outbound.connectionmanagerconfig.TransactionSupport;
import org.apache.geronimo.connector.outbound.connectionmanagerconfig.XATransactions;
import org.apache.geronimo.connector.outbound.connectiontracking.ConnectionTrackingCoordinator;
import org.apache.geronimo.connector.work.GeronimoWorkManager;
import org.apache.geronimo.transaction.manager.GeronimoTransactionManager;

/**
 * Each resource the Host creates or binds is recorded, and close() releases them in dependency
 * order.
 */
public class Host implements AutoCloseable
{
    /**
     * The adapter is given this name as its resource provider, and every factory and destination
     * is bound under java:comp/resource/ followed by this name.
     */
    public static final String RP = "ActiveMQ";

    private static final String PREFIX = "java:comp/resource/" + RP + "/";

    private final BrokerService broker = new BrokerService();
    private final String brokerUrl;
    private final GeronimoTransactionManager tm = new GeronimoTransactionManager();
    /**
     * One cached thread pool serves all three executor roles of the work manager, and close()
     * shuts it down last.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final GeronimoWorkManager workManager =
        new GeronimoWorkManager(pool, pool, pool, Collections.emptyList());
    /**
     * The single Geronimo transaction manager is passed for both of the bootstrap context's
     * remaining parameters, so adapter work and endpoint transactions share it.
     */
    private final BootstrapContext bootstrapContext = new GeronimoBootstrapContext(workManager, tm, tm);
    /**
     * The names are kept so that close() can unbind them. Two Host instances cannot both be open,
     * because the second would bind the same names again.
     */
    private final List<String> bound = new ArrayList<String>();
    private final List<JMSResourceAdapter> adapters = new ArrayList<JMSResourceAdapter>();
    private final List<GenericConnectionManager> pools = new ArrayList<GenericConnectionManager>();
    /**
     * The count is raised by LazyPool.lazyEnlist and read through lazyEnlisted().
     */
    private int lazyEnlisted;

    public Host(String brokerName, boolean serverMode) throws Exception
    {
        broker.setBrokerName(brokerName);
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.setUseShutdownHook(false);
        broker.start();
        // The constructor waits for the broker to finish starting, because the vm URL below uses
        // create=false. That makes clients attach to this running broker instead of creating an
        // embedded one.
        broker.waitUntilStarted();
        brokerUrl = "vm://" + brokerName + "?create=false";
        // The work manager starts before any adapter can be started with the bootstrap context
        // that holds it.
        workManager.doStart();
        for (String n : new String[] {"ConnectionFactory", "QueueConnectionFactory", "TopicConnectionFactory"}) {
            ActiveMQConnectionFactory cf = new ActiveMQConnectionFactory(brokerUrl);
            // Trusting all packages lets object messages carrying any class be read on this
            // broker's connections.
            cf.setTrustAllPackages(true);
            bind(PREFIX + n, cf);
        }
        for (String n : new String[] {"XAConnectionFactory", "XAQueueConnectionFactory", "XATopicConnectionFactory"}) {
            ActiveMQXAConnectionFactory cf = new ActiveMQXAConnectionFactory(brokerUrl);
            cf.setXaAckMode(Session.AUTO_ACKNOWLEDGE);
            cf.setTrustAllPackages(true);
            bind(PREFIX + n, cf);
        }
        // In server mode the transaction manager is also bound at java:comp/pm/TransactionManager.
        // Otherwise that name is left unbound.
        if (serverMode) {
            bind("java:comp/pm/TransactionManager", tm);
        }
    }

    public String brokerUrl()
    {
        return brokerUrl;
    }

    public BrokerService broker()
    {
        return broker;
    }

    public GeronimoTransactionManager tm()
    {
        return tm;
    }

    public BootstrapContext bootstrapContext()
    {
        return bootstrapContext;
    }

    public Queue bindQueue(String name) throws Exception
    {
        Queue q = new ActiveMQQueue(name);
        bind(PREFIX + name, q);
        return q;
    }

    public Topic bindTopic(String name) throws Exception
    {
        Topic t = new ActiveMQTopic(name);
        bind(PREFIX + name, t);
        return t;
    }

    public void bind(String jndiName, Object o) throws Exception
    {
        // A fresh InitialContext is used on each call. The name is recorded only after the bind
        // succeeds, so a failed bind is not unbound at close.
        new InitialContext().bind(jndiName, o);
        bound.add(jndiName);
    }

    public JMSResourceAdapter startAdapter() throws Exception
    {
        JMSResourceAdapter ra = new JMSResourceAdapter();
        ra.setResourceProviderName(RP);
        // The adapter is recorded only after start succeeds, so close() stops only adapters that
        // actually started.
        ra.start(bootstrapContext);
        adapters.add(ra);
        return ra;
    }

    public MessageEndpointFactory endpointFactory(final MessageListener target, final boolean transacted)
    {
        return new MessageEndpointFactory() {
            public MessageEndpoint createEndpoint(XAResource xa)
            {
                // Each call builds a new proxy with its own Endpoint handler. Because of that, the
                // failed flag and the XA resource belong to one endpoint instance.
                return (MessageEndpoint) Proxy.newProxyInstance(Host.class.getClassLoader(),
                    new Class[] {MessageListener.class, MessageEndpoint.class}, new Endpoint(target, transacted, xa));
            }

            public MessageEndpoint createEndpoint(XAResource xa, long timeout)
            {
                // The timeout is ignored, and creation never waits.
                return createEndpoint(xa);
            }

            public boolean isDeliveryTransacted(Method m)
            {
                // Every listener method gets the same answer, namely the transacted flag given to
                // endpointFactory.
                return transacted;
            }
        };
    }

    /** A message endpoint: calls the target, and runs each delivery in a transaction when transacted. */
    private class Endpoint implements InvocationHandler
    {
        private final MessageListener target;
        private final boolean transacted;
        private final XAResource xa;
        /**
         * The flag is reset by beforeDelivery and set when onMessage throws. afterDelivery reads
         * it to choose rollback or commit.
         */
        private boolean failed;

        Endpoint(MessageListener target, boolean transacted, XAResource xa)
        {
            this.target = target;
            this.transacted = transacted;
            this.xa = xa;
        }

        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
        {
            String name = m.getName();
            if (name.equals("onMessage")) {
                try {
                    return m.invoke(target, args);
                } catch (InvocationTargetException e) {
                    failed = true;
                    // The reflective wrapper is removed, so the adapter sees the listener's own
                    // exception.
                    throw e.getCause();
                }
            } else if (name.equals("beforeDelivery")) {
                failed = false;
                if (transacted) {
                    // The transaction begins on the delivering thread. The adapter's XAResource is
                    // enlisted when one was given, so the received message's acknowledgement joins
                    // it.
                    tm.begin();
                    if (xa != null) {
                        tm.getTransaction().enlistResource(xa);
                    }
                }
            } else if (name.equals("afterDelivery")) {
                if (transacted) {
                    try {
                        if (failed) {
                            tm.rollback();
                        } else {
                            tm.commit();
                        }
                    } catch (Exception e) {
                        // Commit and rollback failures reach the adapter as a ResourceException.
                        throw new ResourceException(e);
                    }
                }
            } else if (name.equals("equals")) {
                // Proxies are equal only to themselves, and hash by identity, so they can be kept
                // in sets and maps.
                return proxy == args[0];
            } else if (name.equals("hashCode")) {
                return System.identityHashCode(proxy);
            } else if (name.equals("toString")) {
                return "endpoint for " + target;
            }
            // Other endpoint methods, such as release, and the no-transaction delivery hooks do
            // nothing and return null.
            return null;
        }
    }

    public ConnectionManager pool(ManagedConnectionFactory mcf, String tx) throws Exception
    {
        // "xa" selects XA transactions, "local" selects local ones, and any other string selects
        // none. For example, "none" gives NoTransactions.
        TransactionSupport ts = tx.equals("xa") ? new XATransactions(false, false)
            : tx.equals("local") ? LocalTransactions.INSTANCE : NoTransactions.INSTANCE;
        // The pool is named from the current pool count, so the first pool created is "pool0".
        return start(new GenericConnectionManager(ts, newPool(), null, new ConnectionTrackingCoordinator(),
            tm, mcf, "pool" + pools.size(), Host.class.getClassLoader()));
    }

    /**
     * The adapter can see that this connection manager implements LazyEnlistableConnectionManager
     * and call lazyEnlist on it, while the pool itself runs without transactions.
     */
    public ConnectionManager lazyEnlisting(ManagedConnectionFactory mcf) throws Exception
    {
        return start(new LazyPool(mcf));
    }

    /** How often lazyEnlist was called on the pools of lazyEnlisting(). */
    public int lazyEnlisted()
    {
        return lazyEnlisted;
    }

    private class LazyPool extends GenericConnectionManager implements LazyEnlistableConnectionManager
    {
        LazyPool(ManagedConnectionFactory mcf)
        {
            super(NoTransactions.INSTANCE, newPool(), null, new ConnectionTrackingCoordinator(),
                tm, mcf, "lazy" + pools.size(), Host.class.getClassLoader());
        }

        public void lazyEnlist(ManagedConnection mc) throws ResourceException
        {
            // The call is counted before the transaction check, so calls made outside a
            // transaction are counted too.
            lazyEnlisted++;
            try {
                Transaction t = tm.getTransaction();
                // When the calling thread has no transaction, nothing is enlisted.
                if (t != null) {
                    t.enlistResource(mc.getXAResource());
                }
            } catch (ResourceException e) {
                // A ResourceException passes through unchanged, and any other failure, such as a
                // rollback-only transaction refusing enlistment, is wrapped.
                throw e;
            } catch (Exception e) {
                throw new ResourceException(e);
            }
        }
    }

    private static SinglePool newPool()
    {
        // max 10, min 0, 5 s blocking timeout, 1 min idle timeout, match over all pooled connections
        return new SinglePool(10, 0, 5000, 1, false, true, false);
    }

    private GenericConnectionManager start(GenericConnectionManager cm) throws Exception
    {
        // A manager is recorded only after doStart succeeds, so close() stops only started pools.
        cm.doStart();
        pools.add(cm);
        return cm;
    }

    public void close() throws Exception
    {
        // Adapters stop first, which ends their endpoints and connections while the broker and the
        // pools are still up. The broker stops after the names are unbound, and the threads stop
        // last.
        for (JMSResourceAdapter ra : adapters) {
            ra.stop();
        }
        for (GenericConnectionManager cm : pools) {
            cm.doStop();
        }
        Context ctx = new InitialContext();
        for (String n : bound) {
            ctx.unbind(n);
        }
        broker.stop();
        broker.waitUntilStopped();
        workManager.doStop();
        pool.shutdownNow();
    }
}
