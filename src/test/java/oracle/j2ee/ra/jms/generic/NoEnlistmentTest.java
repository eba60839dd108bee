/*
 * Tests the adapter with a provider whose XA resource tells listeners itself when an XA branch
 * starts and ends, instead of being enlisted. A dynamic proxy wraps an ActiveMQ XA factory and
 * binds it under a JNDI name. The adapter's XA queue managed factory is built on that name with a
 * lazily enlisting connection manager. The test drives a branch straight on the provider's
 * resource and checks four things: the managed connection follows the branch through the start and
 * end events, sends outside the branch arrive at once, nothing is ever enlisted, and cleanup
 * unregisters the listener.
 */
package oracle.j2ee.ra.jms.generic;

import static oracle.j2ee.ra.jms.generic.LocalTransactionTest.consumer;
import static oracle.j2ee.ra.jms.generic.LocalTransactionTest.mcf;
import static oracle.j2ee.ra.jms.generic.LocalTransactionTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueConnectionFactory;
import javax.jms.XAQueueSession;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import oracle.j2ee.ra.jms.generic.api.NoEnlistmentXAResource;
import oracle.oc4j.sql.DataSourceConnectionEventListener;
import oracle.oc4j.sql.DataSourceConnectionXAResourceEvent;

import org.apache.activemq.ActiveMQXAConnectionFactory;
import org.apache.geronimo.transaction.manager.XidFactoryImpl;
import org.junit.Test;

import example.Host;

public class NoEnlistmentTest
{
  /** The provider double's resource: the broker's, telling its listeners of XA starts and ends. */
  static class Resource implements NoEnlistmentXAResource
  {
    /**
     * The broker's own XA resource; every XA call is forwarded to it unchanged.
     */
    final XAResource real;
    /**
     * A HashSet, so registering one listener twice leaves one entry; the test reads it with
     * contains and isEmpty.
     */
    final Set<DataSourceConnectionEventListener> listeners = new HashSet<DataSourceConnectionEventListener>();

    Resource(XAResource real) { this.real = real; }

    public void registerDataSourceConnectionListener(DataSourceConnectionEventListener l) { listeners.add(l); }
    public void unregisterDataSourceConnectionListener(DataSourceConnectionEventListener l) { listeners.remove(l); }

    /**
     * The real start runs first, so an XAException from the broker stops the loop from telling any
     * listener of a start.
     */
    public void start(Xid xid, int flags) throws XAException
    {
      real.start(xid, flags);
      for (DataSourceConnectionEventListener l : listeners)
        l.xaResourceStartOccurred(new DataSourceConnectionXAResourceEvent(this));
    }

    /**
     * As in start, listeners hear of an end only after the broker's own end returned without
     * throwing.
     */
    public void end(Xid xid, int flags) throws XAException
    {
      real.end(xid, flags);
      for (DataSourceConnectionEventListener l : listeners)
        l.xaResourceEndOccurred(new DataSourceConnectionXAResourceEvent(this));
    }

    public void commit(Xid xid, boolean onePhase) throws XAException { real.commit(xid, onePhase); }
    public void rollback(Xid xid) throws XAException { real.rollback(xid); }
    public int prepare(Xid xid) throws XAException { return real.prepare(xid); }
    public void forget(Xid xid) throws XAException { real.forget(xid); }
    public Xid[] recover(int flag) throws XAException { return real.recover(flag); }
    public boolean isSameRM(XAResource r) throws XAException { return real.isSameRM(r); }
    public int getTransactionTimeout() throws XAException { return real.getTransactionTimeout(); }
    public boolean setTransactionTimeout(int s) throws XAException { return real.setTransactionTimeout(s); }
  }

  /**
   * The provider double: the broker's factory, connections and XA sessions, except that each XA
   * session hands out one Resource (the last one made is kept in made[0]).
   */
  static Object provider(final Object target, final Resource[] made)
  {
    // The proxy claims all three interfaces whatever the target is, so one handler serves the
    // factory, its connections and their sessions alike.
    return Proxy.newProxyInstance(NoEnlistmentTest.class.getClassLoader(),
      new Class[] {XAQueueConnectionFactory.class, XAQueueConnection.class, XAQueueSession.class},
      (proxy, m, args) -> {
        // Matched by name only; made[0] is built on the first call and returned from then on, so
        // later sessions share the first session's Resource.
        if (m.getName().equals("getXAResource"))
        {
          if (made[0] == null)
            made[0] = new Resource(((XAQueueSession) target).getXAResource());
          return made[0];
        }
        Object r;
        try
        {
          r = m.invoke(target, args);
        }
        catch (InvocationTargetException e)
        {
          // Rethrowing the cause keeps the provider's own exception type; an
          // InvocationTargetException thrown from the handler would reach callers as
          // UndeclaredThrowableException.
          throw e.getCause();
        }
        // Connections and XA sessions are wrapped again with the same made array, so getXAResource
        // on any session reaches the interception above; other results pass through.
        return r instanceof XAQueueConnection || r instanceof XAQueueSession ? provider(r, made) : r;
      });
  }

  @Test
  public void noEnlistmentResourceIsFollowedThroughItsEventsAndNeverEnlisted() throws Exception
  {
    try (Host host = new Host("noenlist", true))
    {
      Resource[] made = new Resource[1];
      ActiveMQXAConnectionFactory real = new ActiveMQXAConnectionFactory(host.brokerUrl());
      // Sets the acknowledgement mode ActiveMQ XA sessions use outside an active branch, which the
      // send of "zero" relies on.
      real.setXaAckMode(Session.AUTO_ACKNOWLEDGE);
      // Bound under the name that the managed factory below is given, so the adapter reaches the
      // proxy and not the bare factory.
      host.bind("java:comp/resource/" + Host.RP + "/NoEnlistmentXAQCF", provider(real, made));
      CommonManagedConnectionFactoryImpl mcf =
        mcf(host, new ManagedXAQueueConnectionFactoryImpl(), "NoEnlistmentXAQCF");
      QueueConnectionFactory qcf = (QueueConnectionFactory) mcf.createConnectionFactory(host.lazyEnlisting(mcf));
      Queue q = host.bindQueue("noq");
      MessageConsumer consumer = consumer(host, q);

      QueueConnection c = qcf.createQueueConnection();
      ManagedConnectionImpl mc = ((CommonConnectionWrapper) c).getMC();
      XAResource wrapper = mc.getXAResource();
      assertTrue(wrapper instanceof NoEnlistmentTransactionWrapper);
      // The wrapper registered itself with the provider's Resource when the managed connection was
      // made.
      assertTrue(made[0].listeners.contains(wrapper));
      // Although asked for as transacted, the session sends "zero" so that it reaches the consumer
      // without any commit, and nothing is enlisted.
      QueueSession s = c.createQueueSession(true, Session.SESSION_TRANSACTED);
      QueueSender p = s.createSender(q);
      p.send(s.createTextMessage("zero"));
      assertEquals(0, host.lazyEnlisted());
      assertEquals("zero", text(consumer));

      // the provider runs its own XA branch; the connection follows it through the events
      Xid xid = new XidFactoryImpl().createXid();
      // Starting the branch on the provider's resource fires xaResourceStartOccurred to the
      // wrapper, which is what marks the managed connection as in a global transaction.
      made[0].start(xid, XAResource.TMNOFLAGS);
      assertTrue(mc.isInGlobalTransaction());
      p.send(s.createTextMessage("one"));
      made[0].end(xid, XAResource.TMSUCCESS);
      assertFalse(mc.isInGlobalTransaction());
      // "one" belongs to the ended but uncommitted branch, so a 200 ms receive gets nothing.
      assertNull(consumer.receive(200));
      // A one-phase commit straight on the resource releases "one"; the enlistment count stays 0
      // because the adapter never enlisted anything.
      made[0].commit(xid, true);
      assertEquals("one", text(consumer));
      assertEquals(0, host.lazyEnlisted());

      mc.cleanup();
      // Cleanup must take the wrapper off the provider's listener set, or the next branch on this
      // resource would still reach it.
      assertTrue(made[0].listeners.isEmpty());
    }
  }
}
