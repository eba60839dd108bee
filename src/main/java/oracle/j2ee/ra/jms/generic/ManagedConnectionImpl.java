package oracle.j2ee.ra.jms.generic;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.Session;
import javax.jms.TopicConnection;
import javax.jms.XAConnection;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueSession;
import javax.jms.XASession;
import javax.jms.XATopicConnection;
import javax.jms.XATopicSession;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LazyEnlistableConnectionManager;
import javax.resource.spi.LazyEnlistableManagedConnection;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

import oracle.j2ee.ra.jms.generic.api.NoEnlistmentXAResource;

/**
 * The connection between a managed connection (CPool)
 * and the logical connections that it creates.
 */
public final class ManagedConnectionImpl extends raObject implements ManagedConnection,
                                                                     LazyEnlistableManagedConnection,
                                                                     TxState
{
  /**
   * Create a new managed connection from a connectionfactory and
   * a set of subject specific connection data.
   */
  public ManagedConnectionImpl(ManagedConnectionFactory mcf,
                               Connection rpConnection,
                               PasswordCredential pc,
                               ConnectionRequestInfo cxreqinfo,
                               JMStype actual_contype)
  {
    // The type code comes from the actual connection type passed in, so getType, isXA, isQueue and
    // isTopic describe the provider connection this instance wraps.
    super(actual_contype.getType());
    m_mcf                     = mcf;
    this.rpConnection           = rpConnection;
    m_passwordCredential      = pc;
    // cxreqinfo must be null or a ConnectionRequestInfoImpl, or this cast throws; with null, lazy
    // enlistment is turned off below.
    m_reqinfo                 = (ConnectionRequestInfoImpl)cxreqinfo;
    m_connectionListener      = new JMSConnectionEventListener(this);
    // A broken provider connection reaches the pool as CONNECTION_ERROR_OCCURRED through this
    // listener; a provider that refuses it is only warned of.
    try
    {
      rpConnection.setExceptionListener(m_connectionListener);
    }
    catch (JMSException je)
    {
      warn("constructor", RAErrors.getMessage("GJRA-1302"), je);
    }
    m_isConnectionManagerLazyEnlistable = m_reqinfo != null &&
                                          m_reqinfo.getConnectionManager() instanceof LazyEnlistableConnectionManager;
    // A failure to read the factory's log writer is ignored; m_logWriter stays null and debug then
    // writes only through the superclass.
    try
    {
      m_logWriter = mcf.getLogWriter();
    }
    catch (ResourceException re) { }
    createMsg("constructor", toString());
  }

  // ===================================================
  // Start implementing the ManagedConnection interface
  // ===================================================

  /**
   * This method should associate the passed in connection handle
   * with this ManagedConnection instance.  Used when connection
   * sharing has been enabled - changes the ownership of the
   * connection from one ManagedConnection to another.
   */
  public synchronized void associateConnection(Object obj)
    throws ResourceException
  {
    CommonConnectionWrapper raConnection;
    enterMajor("associateConnection");
    try
    {
      try
      {
        raConnection = (CommonConnectionWrapper)obj;
      }
      catch (ClassCastException cce)
      {
        throw new ResourceException("Logical connection handle is foreign");
      }

      // Source
      ManagedConnectionImpl sourceMC = raConnection.getMC();
        
      // if we aren't talking about the same MC...
      if (sourceMC != this)
      {
        
        // The source's lock is released before this one's is taken, so two connections are never
        // locked together and opposite reassociations cannot deadlock on sharingLock.
        synchronized(sourceMC.sharingLock)
        {

          // If either the source or the target have been marked
          // "unshareable", then we won't do anything.

          if(sourceMC.unshareable)
          {
            throw new ResourceException("Source connection in unshareable state");
          }
        }

        synchronized(sharingLock)
        {
          if(unshareable)
          {
            throw new ResourceException("Target connection in unshareable state");
          }
          // Only the target is marked as shared since the source is going
          // to go away.
          shared = true;
        }

        // The handle moves only after both checks pass, so a refused reassociation leaves it with
        // its source.
        sourceMC.removeConnectionHandle(raConnection);
        addConnectionHandle(raConnection);
        raConnection.associate(this);
      }
    }
    finally
    {
      exitMajor("associateConnection");
    }
  }

  /**
   * Called after a transaction has completed (as a prelude to
   * returning the connection to the pool at the end of a tx)
   */
  public synchronized void cleanup() throws ResourceException
  {
    enterMajor("cleanup");
    // Transaction state is dropped first, so the next use gets a fresh wrapper from getTxWrapper.
    if(m_txWrapper != null)
      m_txWrapper.cleanup();
    m_txWrapper = null;

    // close all the handles AND CLEAR IT OUT.
    closeConnectionHandles();

    // Only here is unshareable cleared, so a pooled connection can be shared again on its next
    // use.
    synchronized(sharingLock)
    {
      unshareable = false;
      shared = false;
    }

    cpooldebug("cleanup", "Cleanup ", this);
    exitMajor("cleanup");
  }


  /** 
   * Cleanup the connection.  Once this method is called, the ManagedConnection
   * instance must not be used any more by the App. Server or Resource Adapter.
   */
  public synchronized void destroy() throws ResourceException
  {
    enterMajor("destroy");
    cpooldebug("destroy", "Destroy ", this);
    destroyMsg("destroy", toString());

    // release the transaction state.
    if (m_txWrapper != null)
    {
      m_txWrapper.cleanup();
    }
    m_txWrapper = null;

    // close all the handles AND CLEAR IT OUT.
    closeConnectionHandles();

    // And take down the underlying connection.
    RAUtils.doJMSOp(this, "connectionClose", new JMSOp()
    {
      public Object run()
        throws Exception
      {
        // Closed last, after every handle, so handles are closed while the provider connection is
        // still open.
        getRPConnection().close();
        return null;
      };
    });
    exitMajor("destroy");
  }

  /**
   * Get a new logical connection object.
   * (the factory is free to share an underlying expensive resource but
   * needs to make sure these resources are associated with the correct
   * managed conection).
   * <p>
   * If this managed connection already has handles, the new handle
   * shares it; that fails when the connection is unshareable.
   * <p>
   * Each call returns a NEW logical connection handle.
   */
  public synchronized Object getConnection(Subject sub,
                                           ConnectionRequestInfo cxreqinfo)
    throws ResourceException
  {
    enterMinor("getConnection", new Object[] { sub, cxreqinfo });
    boolean aboutToShare;

    // The handle set has its own lock, released before sharingLock is taken, so the two are never
    // held together here.
    synchronized(m_connectionHandles)
    {
      aboutToShare = !m_connectionHandles.isEmpty();
    }

    // Only a second or later handle counts as sharing; the first handle is allowed even when
    // unshareable is set.
    if(aboutToShare)
    {
      synchronized(sharingLock)
      {
        if(unshareable)
        {
          throw new ResourceException("Connection in unshareable state");
        }

        shared = true;
      }
    }
      
    // Here is where we create the object.  The factory
    // is free to use whatever underlying connection(s)
    // may have been created by its factory.
    Connection conn = getRPConnection();
    CommonConnectionWrapper cw;
      
    // This is where we create the wrapper type
    switch (getType())
    {
      // Each type picks the wrapper matching the provider connection's interfaces.
      case JMStype.JMSTYPE_UNIFIED:
        cw = new ConnectionWrapper(this, conn);
        break;
      case JMStype.JMSTYPE_QUEUE:
        cw = new QueueConnectionWrapper(this, conn);
        break;
      case JMStype.JMSTYPE_TOPIC:
        cw = new TopicConnectionWrapper(this, conn);
        break;
      case JMStype.JMSTYPE_XAQUEUE:
        cw = new XAQueueConnectionWrapper(this, conn);
        break;
      case JMStype.JMSTYPE_XATOPIC:
        cw = new XATopicConnectionWrapper(this, conn);
        break;
      // Any type not listed, JMSTYPE_XAUNIFIED included, gets the unified XA wrapper.
      default:
        cw = new XAConnectionWrapper(this, conn);
    }

    // Registered so cleanup, destroy and clearPending reach it, and so the next getConnection sees
    // this connection as shared.
    addConnectionHandle(cw);
    // Attached so that the handle belongs to this connection's adapter and, with JMX on, has an
    // MBean.
    try
    {
      attach(cw);
    }
    catch (JMSException jex)
    {
      RAUtils.toResourceException(this, RAErrors.getMessage("GJRA-2200", jex), jex);
    }

    condebug("getConnection", this, cw);
    return cw;
  }


  /**
   * Get a local transaction for use by the container (J2EE
   * defines that it is the container that may demarcate local
   * transactions).
   */
  public synchronized LocalTransaction getLocalTransaction()
    throws ResourceException
  {
    enterMajor("getLocalTranaction");
    try
    {
      // Same wrapper object as getXAResource returns, created on first use.
      return getTxWrapper();
    }
    finally
    {
      exitMajor("getLocalTransaction");
    }
  }

  /**
   * Get the log writer for this ManagedConnection instance.
   */
  public synchronized PrintWriter getLogWriter()
    throws ResourceException
  {
    enterMinor("getLogWriter");
    try
    {
      return m_logWriter;
    }
    finally
    {
      exitMinor("getLogWriter");
    }
  }

  /**
   * Gets the metadata information for the EIS instance associated with the ManagedConnection instance:
   * the provider connection's.
   */
  public synchronized ManagedConnectionMetaData getMetaData()
    throws ResourceException
  {
    enterMinor("getMetaData");
    ManagedConnectionMetaData data = new ManagedConnectionMetaDataImpl(getRPConnection());
    exitMinor("getMetaData");
    return data;
  }

  /**
   * Get an XA resource instance for this managed connection.
   */
  public synchronized XAResource getXAResource()
    throws ResourceException
  {
    enterMinor("getXAResource");
    try
    {
      // This will throw a ResourceException with the error set to
      // NOT_SUPPORTED.
      if(!isXA()) RAUtils.toNotSupportedException(this, RAErrors.getMessage("GJRA-1303", getManagedConnectionFactory()));
      // For XA connections the transaction wrapper also serves as the XAResource.
      return getTxWrapper();
    }
    finally
    {
      exitMinor("getXAResource");
    }
  }

  /**
   * Add a listener to the set of listeners
   * that wants to hear connection events
   * from this managed connection.
   */
  public synchronized void addConnectionEventListener(ConnectionEventListener el)
  {
    enterMajor("addConnectionEventListener");
    m_connectionListener.addListener(el);
    condebug("addConnectionEventListener", this, el);
    exitMajor("addConnectionEventListener");
  }

  /**
   * Remove a listener from the set of listeners
   * that wants to hear connection events
   * from this managed connection.
   */
  public synchronized void removeConnectionEventListener(ConnectionEventListener el)
  {
    enterMajor("removeConnectionEventListener", el);
    m_connectionListener.removeListener(el);
    condebug("removeConnectionEventListener", this, el);
    exitMajor("removeConnectionEventListener");
  }

  /**
   *  @see getLogWriter
   */
  public synchronized void setLogWriter(PrintWriter p)
    throws ResourceException
  {
    enterMajor("setLogWriter:", p);
    m_logWriter = p;
    exitMajor("setLogWriter");
  }

  // =========================================
  // JMS Resource Adapter specific methods
  // =========================================


  public RALogger getLogger()
  {
    // Resolved lazily; falls back to the default logger when there is no factory or it supplies
    // none.
    if (m_logger == null)
    {
      if (m_mcf != null)
      {
        m_logger = ((CommonManagedConnectionFactoryImpl)m_mcf).getLogger();
      }
      if (m_logger == null)
      {
        m_logger = RALogger.getDefaultLogger();
      }
    }
    return m_logger;
  }

  public boolean isInLocalTransaction()
    throws ResourceException
  {
    return getTxWrapper().isInLocalTransaction();
  }

  public boolean isInGlobalTransaction()
    throws ResourceException
  {
    return getTxWrapper().isInGlobalTransaction();
  }

  public boolean isInTransaction()
    throws ResourceException
  {
    return getTxWrapper().isInTransaction();
  }

  public boolean isInAppLocalTransaction()
    throws ResourceException
  {
    return getTxWrapper().isInAppLocalTransaction();
  }

  boolean isClient()
  {
    // Requires m_mcf to be a non-null CommonManagedConnectionFactoryImpl, unlike getUseJMX and
    // getResourceAdapter, which return a default.
    return ((CommonManagedConnectionFactoryImpl) m_mcf).isClient();
  }

  protected void enlist()
                 throws ResourceException
  {
    // Already in a local or global transaction: nothing to enlist or begin.
    if (isInTransaction()) return;
    // lazily enlist with the AS transaction manager
    if (isXA() && m_isConnectionManagerLazyEnlistable)
    {
      // A connection whose XA resource is a NoEnlistmentXAResource gets a
      // NoEnlistmentTransactionWrapper and is never handed to the transaction manager.
      if (getTxWrapper() instanceof NoEnlistmentTransactionWrapper)
      {
        txdebug("encounter NoEnlistmentXAResource, don't enlist", this);
      }
      else
      {
        ((LazyEnlistableConnectionManager) m_reqinfo.getConnectionManager()).lazyEnlist(this);
        txdebug("lazyEnlist", this);
      }
    }
    // When no global transaction is in effect after enlistment, an application-level local
    // transaction is begun instead.
    if (!isInGlobalTransaction()) getTxWrapper().appTxnBegin();
  }

  /**
   * Return the jms session associated with this rareq.
   */
  protected Session getJMSSession(JMStype sesstype, boolean transacted, int ackmode)
    throws JMSException
  {
    return getJMSSession(sesstype, false, transacted, ackmode);
  }

  /**
   * Return the jms xa session associated with this rareq.
   */
  protected Session getJMSXASession()
    throws JMSException
  {
    // XA session creation ignores the transacted flag and ackmode, so false and 0 are
    // placeholders.
    return getJMSSession(this,  true, false, 0);
  }

  /**
   * Return the jms session as it is, null when none is open; creates none.
   */
  Session getOpenJMSSession()
  {
    return rpSession;
  }

  /**
   * Close the jms session associated with this rareq.
   */
  protected void closeJMSSession()
    throws JMSException
  {
    enterMajor("closeJMSSession");
    if (rpSession == null)
    {
      RAUtils.toJMSException(this, RAErrors.getMessage("GJRA-1304"));
    }
    try
    {
      rpSession.close();
    }
    finally
    {
      // Cleared even when close throws, so the next getJMSSession creates a fresh session.
      rpSession = null;
      exitMajor("closeJMSSession");
    }
  }

  ManagedConnectionFactory getManagedConnectionFactory()
  {
    return m_mcf;
  }


  JMSResourceAdapter getAdapter()
  {
    return getResourceAdapter();
  }

  JMSResourceAdapter getResourceAdapter()
  {
    if (m_mcf != null)
    {
      if (m_mcf instanceof CommonManagedConnectionFactoryImpl)
      {
        CommonManagedConnectionFactoryImpl cmcf =
          (CommonManagedConnectionFactoryImpl)m_mcf;
        return (JMSResourceAdapter)cmcf.getResourceAdapter();
      }
      else
      {
        return null;
      }
    }
    else
    {
      return null;
    }
  }


  /**
   * Send an event to all the interested listeners.
   * @param eventtype the type of event to deliver
   * @param ex an optional error to deliver as part of the event
   * @param hdl the connection handle the event concerns
   */
  protected void sendEvent(int eventtype, Exception ex, CommonConnectionWrapper hdl)
            throws ResourceException
  {
    // The wrapper commits or rolls back first, so listeners hear of it only after the local
    // transaction has ended; if that throws, no event is sent.
    if (eventtype == ConnectionEvent.LOCAL_TRANSACTION_COMMITTED)
      getTxWrapper().commit();
    else if (eventtype == ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK)
      getTxWrapper().rollback();

    condebug("sendEvent", this, new Integer(eventtype));

    m_connectionListener.sendEvent(eventtype, ex, hdl);
  }


  /**
   * For use by others (who need to see what the
   * password really is).
   */
  protected PasswordCredential getPasswordCredential()
  {
    return m_passwordCredential;
  }

  /**
   * Log a trace message when the log writer is set.
   */
  void debug(String func, String msg)
  {
    if(m_logWriter != null)
    {
      m_logWriter.println(func + msg);
    }
    super.debug(func, msg);
  }

  /**
   * Return the underlying raw connection.
   */
  protected Connection getRPConnection()
  {
    return rpConnection;
  }

  protected boolean getUseJMX()
  {
    if (m_mcf != null)
    {
      if (m_mcf instanceof CommonManagedConnectionFactoryImpl)
      {
        return ((CommonManagedConnectionFactoryImpl) m_mcf).getUseJMX();
      }
      else return false;
    }
    else return false;
  }

  /**
   * clear out any pending messages in the connection.
   */
  void clearPending()
  {
    // Lock order is the handle set, then each session.
    synchronized (m_connectionHandles)
    {
      Iterator i = m_connectionHandles.iterator();
      while (i.hasNext())
      {
        CommonConnectionWrapper handle = (CommonConnectionWrapper) i.next();
        SessionWrapper sw = handle.getCurrentSession();
        // A handle without a current session has nothing pending.
        if (sw != null)
        {
          synchronized (sw)
          {
            sw.clearPending();
          }
        }
      }
    }
  }

  private String getUser()
  {
    return m_reqinfo.getUser();
  }

  private String getPassword()
  {
    return m_reqinfo.getPassword();
  }

  private void addConnectionHandle(CommonConnectionWrapper hdl)
  {
    synchronized(m_connectionHandles)
    {
      m_connectionHandles.add(hdl);
    }
  }

  void removeConnectionHandle(CommonConnectionWrapper hdl)
  {
    synchronized(m_connectionHandles)
    {
      m_connectionHandles.remove(hdl);
    }
  }

  void closeConnectionHandle(CommonConnectionWrapper hdl)
  {
    // Removed before the event goes out; a failed notification is only logged and does not put the
    // handle back.
    removeConnectionHandle(hdl);
      
    // Send the event out to all registered listeners.
    try
    {
      sendEvent(ConnectionEvent.CONNECTION_CLOSED, null, hdl);
    }
    catch(ResourceException rex)
    {
      warn("closeConnectionHandle", "Exception sending connection closed event: " + rex);
    }
    condebug("closeConnection", this, hdl);
  }

  private void closeConnectionHandles()
  {
    synchronized(m_connectionHandles)
    {
      // A copy: closing a handle removes it from the set.
      Iterator it = new ArrayList(m_connectionHandles).iterator();
      while(it.hasNext())
      {
        CommonConnectionWrapper cw = (CommonConnectionWrapper)it.next();
        try
        {
          // Already closed handles are skipped; a failing close is logged and the loop continues.
          if(!cw.isClosed())
          {
            cw.close();
          }
        }
        catch (JMSException jex)
        {
          warn("closeConnectionHandles", "Exception closing connection handle: " + jex);
        }
      }
      // Cleared even when some closes failed, so no handle outlives cleanup or destroy.
      m_connectionHandles.clear();
    }
  }

  
  XAResource getInternalXAResource()
    throws ResourceException
  {
    return (XAResource) RAUtils.doJMSOp("ManagedConnectionImpl.getInternalXAResource()", new JMSOp()
      {
        public Object run()
          throws Exception
        {
          // Goes through getJMSXASession, which creates and keeps the connection's sole session as
          // an XA session if none exists yet.
          return ((XASession) getJMSXASession()).getXAResource();

        }
      });
  }

  private TransactionWrapper getTxWrapper()
    throws ResourceException
  {
    // Created once and reused until cleanup or destroy clears it; for XA connections, choosing the
    // wrapper kind opens the XA session first.
    if (m_txWrapper == null)
    {
      if (isXA() && getInternalXAResource() instanceof NoEnlistmentXAResource)
      {
        try
        {
          m_txWrapper = new NoEnlistmentTransactionWrapper(this);
        }
        catch (XAException xae)
        {
          RAUtils.toResourceException(null, "NoEnlistmentXAResource.prepareXATransaction", xae);
        }
      }
      else
      {
        m_txWrapper = new TransactionWrapper(this);
      }
    }
    return m_txWrapper;
  }

  Session getJMSSession(JMStype sesstype, boolean needxa, boolean transacted, int ackmode)
    throws JMSException
  {
    // The first call fixes the session; later calls reuse it, and their type, transacted and
    // ackmode arguments no longer change it.
    if (rpSession == null)
    {
      rpSession = localCreateSession(sesstype, needxa, transacted, ackmode);
    }
    // An XA session is handed out as its plain counterpart unless XA was asked for; null when the
    // type is neither unified, queue nor topic.
    if (isXA() && !needxa)
    {
      if (isUnified() || sesstype.isUnified())
      {
        return ((XASession) rpSession).getSession();
      }
      if (isQueue()) return ((XAQueueSession) rpSession).getQueueSession();
      if (isTopic()) return ((XATopicSession) rpSession).getTopicSession();
      return null;
    }
    return rpSession;
  }

  private Session localCreateSession(JMStype sesstype, boolean needxa, boolean transacted, int ackmode)
    throws JMSException
  {
    Session sess = null;
    Connection con = getRPConnection();

    debug("localCreateSession ", this, sesstype);
    // transacted and ackmode apply only to the non-XA branch; sess stays null when the type is
    // neither unified, queue nor topic.
    if (isXA())
    {
      if (isUnified() || sesstype.isUnified())
      {
        sess = ((XAConnection) con).createXASession();
      }
      else
      {
        if (isQueue()) sess = ((XAQueueConnection) con).createXAQueueSession();
        else if (isTopic()) sess = ((XATopicConnection) con).createXATopicSession();
      }
    }
    else
    {
      if (isUnified() || sesstype.isUnified())
      {
        sess = con.createSession(transacted, ackmode);
      }
      else
      {
        if (isQueue()) sess = ((QueueConnection) con).createQueueSession(transacted, ackmode);
        else if (isTopic()) sess = ((TopicConnection) con).createTopicSession(transacted, ackmode);
      }
    }
    createMsg("localCreateSession", sess);
    return sess;
  }

  void disableConnectionSharing()
    throws JMSException
  {
    // If the connection is already shared, an unshareable operation
    // can't be allowed. Throw a JMSException - this will bounce
    // back to the top of wherever the connection was requested (session,
    // xasession, whatever) and we can then fail the operation 
    // (create the session).

    synchronized(sharingLock)
    {
      if(shared)
      {
        throw new JMSException("Unshareable operation performed on shared connection.");
      }
      // Until cleanup clears this, getConnection and associateConnection refuse to add a second
      // handle.
      unshareable = true;
    }
  }

  // ============================================================
  // PRIVATE
  // ============================================================

  /**
   * We have to have a lock object because we need to lock the
   * shared and unshareable fields independently of the rest of the
   * object.
   */
  final Object sharingLock = new Object();
  /**
   * After one of these has been
   * called, the connection capabilities
   * are SO limited that we can't switch
   * away from using the same connection.
   */
  boolean unshareable = false;
  /** 
   * Sometimes we need to know if sharing
   * actually was performed.
   */
  boolean shared = false;
    
  /**
   * This is the handle to the REAL underlying connection.
   */
  private final Connection rpConnection;
  private final ManagedConnectionFactory m_mcf;
  private final ConnectionRequestInfoImpl m_reqinfo;
  private final PasswordCredential m_passwordCredential;
  /**
   * True only with a request info whose connection manager supports lazy enlistment.
   */
  private final boolean m_isConnectionManagerLazyEnlistable;

  /**
   * Tracks the connection event listeners added to this
   * managed connection and delivers events to them.
   */
  private final JMSConnectionEventListener m_connectionListener;
  /**
   * The set of active connection handles.
   * When a connection handle is created, it
   * is added to this set.  When a connection
   * handle is closed, it is removed from this
   * set.
   */
  private final HashSet m_connectionHandles = new HashSet();

  /**
   * Should only ever be the SOLE instance.
   * Set in the various getJMSSession etc calls.
   */
  private Session  rpSession = null;
    
  /**
   * May be null; taken from the factory at construction and replaced by setLogWriter.
   */
  private PrintWriter m_logWriter;

  /**
   * Keep a instances of the local transaction so that
   * only one is ever seen to the outside world.
   */
  private TransactionWrapper m_txWrapper = null;
}
