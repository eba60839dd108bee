package oracle.j2ee.ra.jms.generic;

import java.util.HashSet;
import java.util.Iterator;

import javax.jms.Connection;
import javax.jms.ConnectionConsumer;
import javax.jms.ConnectionMetaData;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.QueueSession;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.Topic;
import javax.jms.TopicSession;
import javax.management.j2ee.statistics.Stats;
import javax.resource.ResourceException;

import oracle.j2ee.ra.jms.generic.stats.ConnectionStats;
import oracle.j2ee.ra.jms.generic.stats.SessionStats;

/**
 * Connection handle given out by a ManagedConnectionImpl. Its sessions wrap the managed
 * connection's one provider session; every other Connection method goes to the provider
 * connection, but for setExceptionListener in a server and the connection consumers. close()
 * (raObject's) closes the sessions, then runs localClose; once closed, every method but close()
 * fails with javax.jms.IllegalStateException.
 */
public abstract class CommonConnectionWrapper extends raObject implements Connection
{
  CommonConnectionWrapper(ManagedConnectionImpl mc, Connection con)
  {
    super(mc);
    m_mc = mc;
    rpConnection = con;
    // The adapter counts this connection until the handle is closed.
    JMSResourceAdapter ra = mc.getResourceAdapter();
    if (ra != null) ra.add(m_stats);
  }

  // ===================================================
  // javax.jms.Connection
  // ===================================================

  public synchronized Session createSession(boolean transacted, int acknowledgeMode)
    throws JMSException
  {
    RAUtils.assertJMSClosed(this, "createSession");
    return newSession(getMC().getJMSSession(UNIFIED, transacted, acknowledgeMode));
  }

  public synchronized String getClientID() throws JMSException
  {
    RAUtils.assertJMSClosed(this, "getClientID");
    return rpConnection.getClientID();
  }

  public synchronized void setClientID(String clientID) throws JMSException
  {
    RAUtils.assertJMSClosed(this, "setClientID");
    rpConnection.setClientID(clientID);
  }

  public synchronized ConnectionMetaData getMetaData() throws JMSException
  {
    RAUtils.assertJMSClosed(this, "getMetaData");
    return rpConnection.getMetaData();
  }

  public synchronized ExceptionListener getExceptionListener() throws JMSException
  {
    RAUtils.assertJMSClosed(this, "getExceptionListener");
    // The managed connection's own listener is the adapter's, not the application's.
    ExceptionListener listener = rpConnection.getExceptionListener();
    return listener instanceof JMSConnectionEventListener ? null : listener;
  }

  public synchronized void setExceptionListener(ExceptionListener listener) throws JMSException
  {
    RAUtils.assertJMSClosed(this, "setExceptionListener");
    // In a server the adapter's listener must keep reporting a broken connection to the pool.
    if (!isClient())
      RAUtils.toJMSException(this, RAErrors.getMessage("GJRA-1005", "setExceptionListener"));
    rpConnection.setExceptionListener(listener);
  }

  public synchronized void start() throws JMSException
  {
    RAUtils.assertJMSClosed(this, "start");
    rpConnection.start();
  }

  public synchronized void stop() throws JMSException
  {
    RAUtils.assertJMSClosed(this, "stop");
    rpConnection.stop();
  }

  public ConnectionConsumer createConnectionConsumer(Destination destination,
                                                     String messageSelector,
                                                     ServerSessionPool sessionPool,
                                                     int maxMessages)
    throws JMSException
  {
    return createConnectionConsumerImpl(destination, messageSelector, sessionPool, maxMessages);
  }

  /**
   * Not supported: GJRA-1005.
   */
  public ConnectionConsumer createDurableConnectionConsumer(Topic topic,
                                                            String subscriptionName,
                                                            String messageSelector,
                                                            ServerSessionPool sessionPool,
                                                            int maxMessages)
    throws JMSException
  {
    RAUtils.assertJMSClosed(this, "createDurableConnectionConsumer");
    RAUtils.toJMSException(this, RAErrors.getMessage("GJRA-1005", "createDurableConnectionConsumer"));
    return null;
  }

  // ===================================================
  // Shared by the queue, topic and XA forms
  // ===================================================

  /**
   * Not supported: GJRA-1005.
   */
  ConnectionConsumer createConnectionConsumerImpl(Destination destination,
                                                  String messageSelector,
                                                  ServerSessionPool sessionPool,
                                                  int maxMessages)
    throws JMSException
  {
    RAUtils.assertJMSClosed(this, "createConnectionConsumer");
    RAUtils.toJMSException(this, RAErrors.getMessage("GJRA-1005", "createConnectionConsumer"));
    return null;
  }

  synchronized QueueSession createQueueSessionImpl(boolean transacted, int acknowledgeMode)
    throws JMSException
  {
    RAUtils.assertJMSClosed(this, "createQueueSession");
    return newSession(getMC().getJMSSession(QUEUE, transacted, acknowledgeMode));
  }

  synchronized TopicSession createTopicSessionImpl(boolean transacted, int acknowledgeMode)
    throws JMSException
  {
    RAUtils.assertJMSClosed(this, "createTopicSession");
    return newSession(getMC().getJMSSession(TOPIC, transacted, acknowledgeMode));
  }

  synchronized SessionWrapper createXASessionImpl() throws JMSException
  {
    RAUtils.assertJMSClosed(this, "createXASession");
    return newSession(getMC().getJMSXASession());
  }

  // ===================================================
  // Package private
  // ===================================================

  ManagedConnectionImpl getMC()
  {
    return m_mc;
  }

  /**
   * Moves this handle to another managed connection: each open session gets that connection's
   * provider session, and its producers and consumers are dropped so that they are made anew on
   * it.
   */
  synchronized void associate(ManagedConnectionImpl mc) throws ResourceException
  {
    enterMajor("associate", mc);
    try
    {
      m_mc = mc;
      rpConnection = mc.getRPConnection();
      for (Iterator it = getChildren(); it.hasNext();)
      {
        SessionWrapper sw = (SessionWrapper) it.next();
        if (sw.isClosed()) continue;
        try
        {
          Session rpSession = sw.isXA() ? mc.getJMSXASession()
                                        : mc.getJMSSession(sw, sw.getTransacted(), sw.getAcknowledgeMode());
          sw.associate(rpSession);
        }
        catch (JMSException je)
        {
          RAUtils.toResourceException(this, "associate", je);
        }
      }
    }
    finally
    {
      exitMajor("associate");
    }
  }

  /**
   * The session created last, or null when there is none.
   */
  SessionWrapper getCurrentSession()
  {
    return m_currentSession;
  }

  void add(SessionStats stats, boolean transacted)
  {
    m_stats.add(stats);
    if (transacted) m_stats.setTrans(true);
  }

  void remove(SessionStats stats)
  {
    m_stats.remove(stats);
  }

  /**
   * Sends a connection event (e.g. a local commit or rollback) for this handle.
   */
  void sendEvent(int eventtype) throws ResourceException
  {
    getMC().sendEvent(eventtype, null, this);
  }

  void enlist() throws JMSException
  {
    try
    {
      getMC().enlist();
    }
    catch (ResourceException re)
    {
      RAUtils.toJMSException(this, "ManagedConnection.enlist", re);
    }
  }

  boolean isClient()
  {
    return getMC().isClient();
  }

  synchronized void addTemporaryQueue(TemporaryQueue tq)
  {
    m_tempQueues.add(tq);
  }

  synchronized void removeTemporaryQueue(TemporaryQueue tq)
  {
    m_tempQueues.remove(tq);
  }

  synchronized void addTemporaryTopic(TemporaryTopic tt)
  {
    m_tempTopics.add(tt);
  }

  synchronized void removeTemporaryTopic(TemporaryTopic tt)
  {
    m_tempTopics.remove(tt);
  }

  Stats getJMSStats()
  {
    return m_stats;
  }

  protected GJMSRAModelMBeanProvider createBeanProvider()
  {
    return new ConnectionMBeanProvider(this);
  }

  /**
   * Runs after the sessions are closed: deletes the temporary destinations still registered, stops
   * counting this connection and hands the handle back to its managed connection. A temporary
   * destination that cannot be deleted is logged and the close goes on.
   */
  protected void localClose() throws JMSException
  {
    for (Iterator it = m_tempQueues.iterator(); it.hasNext();)
    {
      try
      {
        ((TemporaryQueue) it.next()).delete();
      }
      catch (JMSException je)
      {
        throwing("localClose", je);
      }
    }
    m_tempQueues.clear();
    for (Iterator it = m_tempTopics.iterator(); it.hasNext();)
    {
      try
      {
        ((TemporaryTopic) it.next()).delete();
      }
      catch (JMSException je)
      {
        throwing("localClose", je);
      }
    }
    m_tempTopics.clear();
    m_currentSession = null;

    JMSResourceAdapter ra = getMC().getResourceAdapter();
    if (ra != null) ra.remove(m_stats);
    getMC().closeConnectionHandle(this);
  }

  // ===================================================
  // Private
  // ===================================================

  private SessionWrapper newSession(Session rpSession) throws JMSException
  {
    SessionWrapper sw = new SessionWrapper(this, rpSession);
    m_currentSession = sw;
    return sw;
  }

  private static final JMStype UNIFIED = new JMStype(JMStype.JMSTYPE_UNIFIED);
  private static final JMStype QUEUE = new JMStype(JMStype.JMSTYPE_QUEUE);
  private static final JMStype TOPIC = new JMStype(JMStype.JMSTYPE_TOPIC);

  /**
   * Changed only by associate().
   */
  private ManagedConnectionImpl m_mc;
  private Connection rpConnection;
  private final ConnectionStats m_stats = new ConnectionStats();
  private SessionWrapper m_currentSession;
  private final HashSet m_tempQueues = new HashSet();
  private final HashSet m_tempTopics = new HashSet();
}
