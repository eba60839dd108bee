/*
 * Checks queue connections through the adapter's XA managed connection factories, with
 * transactions begun and ended through host.tm(). Each test runs on its own Host, closed by
 * try-with-resources, and uses helpers imported from LocalTransactionTest. Messages sent inside a
 * transaction must appear only on commit, and a lazy-enlisting connection manager must enlist
 * once, at the first send. A managed connection must refuse a local transaction during a global
 * one and the reverse, and a non-XA managed connection must have no XAResource.
 */
package oracle.j2ee.ra.jms.generic;

import static oracle.j2ee.ra.jms.generic.LocalTransactionTest.consumer;
import static oracle.j2ee.ra.jms.generic.LocalTransactionTest.mcf;
import static oracle.j2ee.ra.jms.generic.LocalTransactionTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.spi.LocalTransaction;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.apache.geronimo.transaction.manager.XidFactoryImpl;
import org.junit.Test;

import example.Host;

public class XATransactionTest
{
  /**
   * Opens its own connection and transacted session and closes them without committing the
   * session. The message's fate is thus left to the transaction around the call, as the commit and
   * rollback cases show.
   */
  private static void send(QueueConnectionFactory qcf, Queue q, String text) throws Exception
  {
    QueueConnection c = qcf.createQueueConnection();
    QueueSession s = c.createQueueSession(true, Session.SESSION_TRANSACTED);
    s.createSender(q).send(s.createTextMessage(text));
    c.close();
  }

  @Test
  public void sendIsDeliveredWhenTheTransactionCommitsOnly() throws Exception
  {
    try (Host host = new Host("xapool", true))
    {
      CommonManagedConnectionFactoryImpl mcf =
        mcf(host, new ManagedXAQueueConnectionFactoryImpl(), "XAQueueConnectionFactory");
      QueueConnectionFactory qcf = (QueueConnectionFactory) mcf.createConnectionFactory(host.pool(mcf, "xa"));
      Queue q = host.bindQueue("xaq");
      MessageConsumer consumer = consumer(host, q);
      host.tm().begin();
      send(qcf, q, "one");
      // Sent, but not visible to the outside consumer while the transaction is open.
      assertNull(consumer.receive(200));
      host.tm().commit();
      assertEquals("one", text(consumer));
      host.tm().begin();
      send(qcf, q, "two");
      host.tm().rollback();
      // The rolled-back "two" never arrives.
      assertNull(consumer.receive(300));
    }
  }

  @Test
  public void lazyEnlistingManagerEnlistsOnTheFirstSendOnly() throws Exception
  {
    try (Host host = new Host("xalazy", true))
    {
      CommonManagedConnectionFactoryImpl mcf =
        mcf(host, new ManagedXAQueueConnectionFactoryImpl(), "XAQueueConnectionFactory");
      QueueConnectionFactory qcf = (QueueConnectionFactory) mcf.createConnectionFactory(host.lazyEnlisting(mcf));
      Queue q = host.bindQueue("xaq");
      MessageConsumer consumer = consumer(host, q);
      host.tm().begin();
      QueueConnection c = qcf.createQueueConnection();
      QueueSession s = c.createQueueSession(true, Session.SESSION_TRANSACTED);
      QueueSender p = s.createSender(q);
      // Creating the connection, session and sender enlisted nothing yet.
      assertEquals(0, host.lazyEnlisted());
      p.send(s.createTextMessage("one"));
      p.send(s.createTextMessage("two"));
      // Two sends, one enlistment: only the first send enlisted.
      assertEquals(1, host.lazyEnlisted());
      assertNull(consumer.receive(200));
      host.tm().commit();
      assertEquals("one", text(consumer));
      assertEquals("two", text(consumer));
      c.close();
    }
  }

  @Test
  public void localAndGlobalTransactionsExcludeEachOther() throws Exception
  {
    try (Host host = new Host("xaexcl", true))
    {
      CommonManagedConnectionFactoryImpl mcf =
        mcf(host, new ManagedXAQueueConnectionFactoryImpl(), "XAQueueConnectionFactory");
      QueueConnection c = ((QueueConnectionFactory) mcf.createConnectionFactory(host.pool(mcf, "none")))
        .createQueueConnection();
      // Reaches under the wrapper to the managed connection, whose LocalTransaction and XAResource
      // are checked against each other.
      ManagedConnectionImpl mc = ((CommonConnectionWrapper) c).getMC();
      LocalTransaction lt = mc.getLocalTransaction();
      XAResource xr = mc.getXAResource();
      // This ID appears in both refusal messages below.
      String id = ((TransactionWrapper) xr).getID();
      Xid xid = new XidFactoryImpl().createXid();
      lt.begin();
      try
      {
        // With a local transaction begun, starting an XA branch must fail with GJRA-1500.
        xr.start(xid, XAResource.TMNOFLAGS);
        fail();
      }
      catch (XAException e)
      {
        assertEquals(RAErrors.getMessage("GJRA-1500", id), e.getMessage());
      }
      lt.rollback();
      // Once the local transaction is rolled back, the same branch can start.
      xr.start(xid, XAResource.TMNOFLAGS);
      assertTrue(mc.isInGlobalTransaction());
      try
      {
        // The reverse also holds: no local transaction while the global one is active.
        lt.begin();
        fail();
      }
      catch (ResourceException e)
      {
        assertEquals(RAErrors.getMessage("GJRA-1501", id), e.getMessage());
      }
      xr.end(xid, XAResource.TMSUCCESS);
      // After end, the connection is out of any transaction, though the branch stays unresolved
      // until the rollback below.
      assertFalse(mc.isInTransaction());
      xr.rollback(xid);
      c.close();
    }
  }

  @Test
  public void nonXAManagedConnectionHasNoXAResource() throws Exception
  {
    try (Host host = new Host("xanone", true))
    {
      CommonManagedConnectionFactoryImpl mcf =
        mcf(host, new ManagedQueueConnectionFactoryImpl(), "QueueConnectionFactory");
      QueueConnection c = ((QueueConnectionFactory) mcf.createConnectionFactory(host.pool(mcf, "none")))
        .createQueueConnection();
      try
      {
        ((CommonConnectionWrapper) c).getMC().getXAResource();
        fail();
      }
      catch (NotSupportedException e)
      {
        assertEquals(RAErrors.getMessage("GJRA-1303", mcf), e.getMessage());
      }
      c.close();
    }
  }
}
