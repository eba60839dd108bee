/*
 * Checks local transactions on sessions from the adapter's managed queue connection factories. A
 * shared scenario sends in a transacted session and checks with a plain provider consumer that
 * only committed sends reach the broker, and optionally records the connection events of the
 * managed connection behind the wrapper. It runs once in client mode, with the factory made
 * without a connection manager, and once in server mode through the host's "local" pool, where
 * each transaction boundary must arrive as an event in order. A third test checks that in server
 * mode commit is refused on a session of the XA factory.
 */
package oracle.j2ee.ra.jms.generic;

import static java.util.Arrays.asList;
import static javax.resource.spi.ConnectionEvent.LOCAL_TRANSACTION_COMMITTED;
import static javax.resource.spi.ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK;
import static javax.resource.spi.ConnectionEvent.LOCAL_TRANSACTION_STARTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.TransactionInProgressException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Test;

import example.Host;

public class LocalTransactionTest
{
  /**
   * Starts a new adapter on the host for the factory and points it at the provider factory under
   * jndi; the same factory object is returned.
   */
  static CommonManagedConnectionFactoryImpl mcf(Host host, CommonManagedConnectionFactoryImpl mcf,
                                                String jndi) throws Exception
  {
    mcf.setResourceAdapter(host.startAdapter());
    mcf.setJndiLocation(jndi);
    return mcf;
  }

  /** A plain provider consumer on q, to see what reached the broker. */
  static MessageConsumer consumer(Host host, Queue q) throws Exception
  {
    Connection c = new ActiveMQConnectionFactory(host.brokerUrl()).createConnection();
    c.start();
    return c.createSession(false, Session.AUTO_ACKNOWLEDGE).createConsumer(q);
  }

  static String text(MessageConsumer consumer) throws Exception
  {
    // A missing message shows up as a NullPointerException here, since receive returns null after
    // 2 seconds.
    return ((TextMessage) consumer.receive(2000)).getText();
  }

  /**
   * Sends are seen only after commit, never after rollback or a close with uncommitted sends;
   * events, when given, is checked after each step.
   */
  private void commitDeliversRollbackAndCloseDiscard(Host host, QueueConnectionFactory qcf,
                                                     List<Integer> events) throws Exception
  {
    Queue q = host.bindQueue("ltq");
    MessageConsumer consumer = consumer(host, q);
    QueueConnection c = qcf.createQueueConnection();
    // The listener sits on the managed connection behind the wrapper, where the local transaction
    // events are sent.
    if (events != null)
      ((CommonConnectionWrapper) c).getMC().addConnectionEventListener(recorder(events));
    QueueSession s = c.createQueueSession(true, Session.SESSION_TRANSACTED);
    QueueSender p = s.createSender(q);
    p.send(s.createTextMessage("one"));
    if (events != null)
      assertEquals(asList(LOCAL_TRANSACTION_STARTED), events);
    // Before commit the message must not reach the broker, so the plain consumer gets nothing.
    assertNull(consumer.receive(200));
    s.commit();
    // Commit ends the local transaction on the managed connection; the next send starts a new one.
    assertFalse(((CommonConnectionWrapper) c).getMC().isInLocalTransaction());
    assertEquals("one", text(consumer));
    p.send(s.createTextMessage("two"));
    s.rollback();
    p.send(s.createTextMessage("three"));
    // "two" is rolled back, and "three" is discarded because the session closes with it
    // uncommitted; each of these produces STARTED and then ROLLEDBACK.
    s.close();
    // Neither the rolled back nor the discarded message reached the broker.
    assertNull(consumer.receive(300));
    if (events != null)
      assertEquals(asList(LOCAL_TRANSACTION_STARTED, LOCAL_TRANSACTION_COMMITTED,
                          LOCAL_TRANSACTION_STARTED, LOCAL_TRANSACTION_ROLLEDBACK,
                          LOCAL_TRANSACTION_STARTED, LOCAL_TRANSACTION_ROLLEDBACK), events);
    c.close();
  }

  @Test
  public void clientModeSessionCommitsAndRollsBack() throws Exception
  {
    try (Host host = new Host("ltclient", false))
    {
      CommonManagedConnectionFactoryImpl mcf =
        mcf(host, new ManagedQueueConnectionFactoryImpl(), "QueueConnectionFactory");
      // Without a pool and without events, only the messages seen at the broker are checked.
      commitDeliversRollbackAndCloseDiscard(host, (QueueConnectionFactory) mcf.createConnectionFactory(), null);
    }
  }

  @Test
  public void serverModeCommitAndRollbackTravelAsConnectionEvents() throws Exception
  {
    try (Host host = new Host("ltserver", true))
    {
      CommonManagedConnectionFactoryImpl mcf =
        mcf(host, new ManagedQueueConnectionFactoryImpl(), "QueueConnectionFactory");
      // The factory gets the host's "local" pool as its connection manager, so the transaction
      // boundaries are sent as connection events.
      QueueConnectionFactory qcf = (QueueConnectionFactory) mcf.createConnectionFactory(host.pool(mcf, "local"));
      commitDeliversRollbackAndCloseDiscard(host, qcf, new ArrayList<Integer>());
    }
  }

  @Test
  public void serverModeCommitOnXASessionIsRefused() throws Exception
  {
    try (Host host = new Host("ltxa", true))
    {
      CommonManagedConnectionFactoryImpl mcf =
        mcf(host, new ManagedXAQueueConnectionFactoryImpl(), "XAQueueConnectionFactory");
      // The XA factory in server mode is given the host's "xa" pool, under which commit on a
      // transacted session must be refused.
      QueueConnectionFactory qcf = (QueueConnectionFactory) mcf.createConnectionFactory(host.pool(mcf, "xa"));
      QueueConnection c = qcf.createQueueConnection();
      try
      {
        c.createQueueSession(true, Session.SESSION_TRANSACTED).commit();
        fail();
      }
      catch (TransactionInProgressException e)
      {
        // The refusal is a TransactionInProgressException carrying GJRA-1700.
        assertEquals(RAErrors.getMessage("GJRA-1700"), e.getMessage());
      }
      c.close();
    }
  }

  /**
   * Records only the ids of local transaction events, in the order received; close and error
   * events are ignored.
   */
  private static ConnectionEventListener recorder(final List<Integer> events)
  {
    return new ConnectionEventListener()
    {
      public void connectionClosed(ConnectionEvent e) { }
      public void connectionErrorOccurred(ConnectionEvent e) { }
      public void localTransactionStarted(ConnectionEvent e) { events.add(e.getId()); }
      public void localTransactionCommitted(ConnectionEvent e) { events.add(e.getId()); }
      public void localTransactionRolledback(ConnectionEvent e) { events.add(e.getId()); }
    };
  }
}
