package oracle.j2ee.ra.jms.generic;

import javax.jms.Session;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.LocalTransaction;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The one object a managed connection hands out as both its LocalTransaction and its XAResource.
 * Local transactions commit or roll back the managed connection's transacted session; XA calls go
 * to the XAResource of its XA session (or the one given). Either way the wrapper keeps track of
 * which kind of transaction is active.
 */
public class TransactionWrapper extends raObject implements LocalTransaction,
                                                            XAResource,
                                                            TxState
{
  /**
   * Null when the wrapper was made for a bare XAResource.
   */
  private final ManagedConnectionImpl m_mc;

  /**
   * The resource XA calls go to; for a managed connection, taken from its XA session on first use.
   */
  private XAResource m_xares;

  /**
   * Set by begin() and appTxnBegin(), cleared when the local transaction commits or rolls back.
   */
  private boolean m_inLocalTx = false;

  /**
   * Set only with m_inLocalTx, when the application's transacted session opened the transaction.
   */
  private boolean m_inAppLocalTx = false;

  /**
   * Set by start(), cleared by end(), commit() and rollback() of a branch.
   */
  private boolean m_inGlobalTx = false;

  public TransactionWrapper(ManagedConnectionImpl mc)
  {
    super(mc);
    m_mc = mc;
  }

  public TransactionWrapper(XAResource xares)
  {
    super();
    m_mc = null;
    m_xares = xares;
  }

  // =========================================
  // TxState
  // =========================================

  public boolean isInLocalTransaction()
  {
    return m_inLocalTx;
  }

  public boolean isInGlobalTransaction()
  {
    return m_inGlobalTx;
  }

  public boolean isInTransaction()
  {
    return isInLocalTransaction() || isInGlobalTransaction();
  }

  public boolean isInAppLocalTransaction()
  {
    return m_inAppLocalTx;
  }

  // =========================================
  // LocalTransaction
  // =========================================

  public void begin() throws ResourceException
  {
    enterMajor("begin");
    try
    {
      if (isInTransaction())
      {
        RAUtils.toResourceException(this, RAErrors.getMessage("GJRA-1501", getID()));
      }
      m_inLocalTx = true;
      txdebug("begin", this);
    }
    finally
    {
      exitMajor("begin");
    }
  }

  public void commit() throws ResourceException
  {
    enterMajor("commit");
    try
    {
      endLocalTransaction(true);
    }
    finally
    {
      exitMajor("commit");
    }
  }

  public void rollback() throws ResourceException
  {
    enterMajor("rollback");
    try
    {
      endLocalTransaction(false);
    }
    finally
    {
      exitMajor("rollback");
    }
  }

  // =========================================
  // XAResource
  // =========================================

  public void start(Xid xid, int flags) throws XAException
  {
    enterMajor("start", xid);
    if (isInLocalTransaction())
    {
      throw new XAException(RAErrors.getMessage("GJRA-1500", getID()));
    }
    getResource().start(xid, flags);
    m_inGlobalTx = true;
    txdebug("start", this, xid);
    exitMajor("start");
  }

  public void end(Xid xid, int flags) throws XAException
  {
    enterMajor("end", xid);
    m_inGlobalTx = false;
    getResource().end(xid, flags);
    exitMajor("end");
  }

  public int prepare(Xid xid) throws XAException
  {
    enterMajor("prepare", xid);
    try
    {
      return getResource().prepare(xid);
    }
    finally
    {
      exitMajor("prepare");
    }
  }

  public void commit(Xid xid, boolean onePhase) throws XAException
  {
    enterMajor("commit", xid);
    m_inGlobalTx = false;
    getResource().commit(xid, onePhase);
    exitMajor("commit");
  }

  public void rollback(Xid xid) throws XAException
  {
    enterMajor("rollback", xid);
    m_inGlobalTx = false;
    getResource().rollback(xid);
    exitMajor("rollback");
  }

  public void forget(Xid xid) throws XAException
  {
    getResource().forget(xid);
  }

  public Xid[] recover(int flag) throws XAException
  {
    return getResource().recover(flag);
  }

  public int getTransactionTimeout() throws XAException
  {
    return getResource().getTransactionTimeout();
  }

  public boolean setTransactionTimeout(int seconds) throws XAException
  {
    return getResource().setTransactionTimeout(seconds);
  }

  /**
   * Another wrapper is compared by the resource it stands for.
   */
  public boolean isSameRM(XAResource xares) throws XAException
  {
    if (xares instanceof TransactionWrapper)
    {
      xares = ((TransactionWrapper) xares).getResource();
    }
    return getResource().isSameRM(xares);
  }

  // =========================================
  // JMS Resource Adapter specific methods
  // =========================================

  /**
   * The XAResource this wrapper stands for: the one given, or the XA session's of an XA managed
   * connection; null for a non-XA one.
   */
  protected XAResource getResource() throws XAException
  {
    if (m_xares == null && m_mc != null && m_mc.isXA())
    {
      try
      {
        m_xares = m_mc.getInternalXAResource();
      }
      catch (ResourceException re)
      {
        XAException xae = new XAException(RAErrors.getMessage("GJRA-1502", re));
        xae.initCause(re);
        throw xae;
      }
    }
    return m_xares;
  }

  /**
   * Called before each send and receive outside a global transaction: a transacted non-XA session
   * with no local transaction open opens the application's local transaction, and the listeners
   * hear LOCAL_TRANSACTION_STARTED. In client mode the session commits itself, so nothing is
   * opened.
   */
  void appTxnBegin() throws ResourceException
  {
    if (isInTransaction() || m_mc.isClient())
      return;
    final Session session = getLocalSession();
    if (session == null)
      return;
    Boolean transacted = (Boolean) RAUtils.doJMSOp(this, "appTxnBegin", new JMSOp()
      {
        public Object run()
          throws Exception
        {
          return Boolean.valueOf(session.getTransacted());
        }
      });
    if (transacted.booleanValue())
    {
      m_inLocalTx = true;
      m_inAppLocalTx = true;
      txdebug("appTxnBegin", this);
      m_mc.sendEvent(ConnectionEvent.LOCAL_TRANSACTION_STARTED, null, null);
    }
  }

  /**
   * Forget all transaction state; a local transaction left open is rolled back.
   */
  protected void cleanup() throws ResourceException
  {
    try
    {
      if (isInLocalTransaction())
        endLocalTransaction(false);
    }
    finally
    {
      m_inLocalTx = false;
      m_inAppLocalTx = false;
      m_inGlobalTx = false;
    }
  }

  /**
   * The managed connection's open non-XA session, or null.
   */
  private Session getLocalSession()
  {
    if (m_mc == null || m_mc.isXA())
      return null;
    return m_mc.getOpenJMSSession();
  }

  /**
   * Commits or rolls back the transacted session, if one is open, and ends the local transaction
   * even when that fails.
   */
  private void endLocalTransaction(final boolean commit) throws ResourceException
  {
    final Session session = getLocalSession();
    try
    {
      if (session != null)
      {
        RAUtils.doJMSOp(this, commit ? "commit" : "rollback", new JMSOp()
          {
            public Object run()
              throws Exception
            {
              if (session.getTransacted())
              {
                if (commit)
                  session.commit();
                else
                  session.rollback();
              }
              return null;
            }
          });
      }
      txdebug(commit ? "commit" : "rollback", this);
    }
    finally
    {
      m_inLocalTx = false;
      m_inAppLocalTx = false;
    }
  }
}
