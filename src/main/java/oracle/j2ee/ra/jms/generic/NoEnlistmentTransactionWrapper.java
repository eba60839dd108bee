/*
 * Transaction wrapper for a NoEnlistmentXAResource that tracks global-transaction state from data
 * source connection events instead of taking XA calls itself. Both constructors hand the resource
 * to TransactionWrapper and then register listeners on it: this object, and the resource itself
 * when it is also a listener. xaResourceStartOccurred sets m_inXA unless a local transaction is
 * active, xaResourceEndOccurred clears it, and isInGlobalTransaction reports it. cleanup resets
 * the flag and unregisters the listeners, discarding any error. Each XAResource method declared
 * here throws XAException.
 */
package oracle.j2ee.ra.jms.generic;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import oracle.j2ee.ra.jms.generic.api.NoEnlistmentXAResource;
import oracle.oc4j.sql.DataSourceConnectionEventListener;
import oracle.oc4j.sql.DataSourceConnectionLocalTxEvent;
import oracle.oc4j.sql.DataSourceConnectionXAResourceEvent;

public class NoEnlistmentTransactionWrapper extends TransactionWrapper implements
		DataSourceConnectionEventListener
{
	/**
	 * True from an XA start event that arrives outside a local transaction until the next end
	 * event.
	 */
	private boolean m_inXA = false;

	public NoEnlistmentTransactionWrapper(ManagedConnectionImpl connImpl) throws XAException
	{
		super(connImpl);
		doRegister();
	}
	
	public NoEnlistmentTransactionWrapper(XAResource xaRes) throws XAException
	{
		super(xaRes);
        doRegister();
	}
	
	private NoEnlistmentXAResource getNoEnlistmentXAResource() throws XAException
	{
		// Throws ClassCastException if the superclass holds any other XAResource type; a null
		// resource passes through and turns registration into a no-op.
		return (NoEnlistmentXAResource) getResource();
	}
	
	private void doRegister() throws XAException
	{
		NoEnlistmentXAResource res = getNoEnlistmentXAResource();
		
		if (res == null)
		{
			return;
		}
		
		// A resource that is also a listener is registered on itself, so it receives the same
		// events as this wrapper.
		if (res instanceof DataSourceConnectionEventListener)
		{
			res.registerDataSourceConnectionListener((DataSourceConnectionEventListener)res);
		}
		
		res.registerDataSourceConnectionListener(this);		
	}

	private void doUnRegister() throws XAException
	{
		XAException xae = null;
		NoEnlistmentXAResource res = getNoEnlistmentXAResource();
		
		if (res == null)
		{
			return;
		}
		
		// Each unregistration is tried even if the other fails. If both fail, only the second
		// exception is thrown.
		if (res instanceof DataSourceConnectionEventListener)
		{
			try 
			{
				res.unregisterDataSourceConnectionListener((DataSourceConnectionEventListener)res);
			}
			catch (XAException e)
			{
				xae = e;
			}
		}
		
		try 
		{
			res.unregisterDataSourceConnectionListener(this);
		}
		catch (XAException e)
		{
			xae = e;
		}
		
		if (xae != null)
		{
			throw xae;
		}
	}
	
	/**
	 * Local transaction events are ignored; local state is read through isInLocalTransaction
	 * instead.
	 */
	public void localTransactionStarted(DataSourceConnectionLocalTxEvent connectionevent)
	{
	}

	public void localTransactionCommitted(DataSourceConnectionLocalTxEvent connectionevent)
	{
	}

	public void localTransactionRolledback(DataSourceConnectionLocalTxEvent connectionevent)
	{
	}

	public void xaResourceStartOccurred(DataSourceConnectionXAResourceEvent connectionevent)
	{
		txdebug("xaResourceStartOccurred");
		// A start event during a local transaction is only logged, so m_inXA stays false and no
		// global transaction is reported.
		if (isInLocalTransaction())
		{
			txdebug("xaResourceStartOccurred", "Warnin: xaResourceStartOccurred event "
					+ "happened in local transaction.");
		}
		else
		{
			m_inXA = true;
		}
	}

	public void xaResourceEndOccurred(DataSourceConnectionXAResourceEvent connectionevent)
	{
		// Cleared on every end event, even one whose start was ignored.
		m_inXA = false;
	}

	public void xaResourceCommitOccurred(DataSourceConnectionXAResourceEvent connectionevent)
	{
	}

	public void xaResourceRollbackOccurred(DataSourceConnectionXAResourceEvent connectionevent)
	{
	}
	
	public boolean isInGlobalTransaction()
	{
		return m_inXA;
	}

	/**
	 * Any Throwable from unregistering is swallowed, so cleanup never fails and the flag is reset
	 * before that attempt.
	 */
	protected void cleanup()
	{
		m_inXA = false;
		try
		{
			doUnRegister();
		} 
		catch (Throwable t)
		{
		}
	}

	public void commit(Xid xid, boolean onePhase) throws XAException
	{
		// Every XA control call on this wrapper fails with the same message, so any caller that
		// drives it as an XAResource gets an XAException.
		throw new XAException("This method should not be called for NoEnlistmentXAResource");
	}

	public void end(Xid xid, int flags) throws XAException
	{
		throw new XAException("This method should not be called for NoEnlistmentXAResource");
	}

	public void forget(Xid xid) throws XAException
	{
		throw new XAException("This method should not be called for NoEnlistmentXAResource");
	}

	public int getTransactionTimeout() throws XAException
	{
		throw new XAException("This method should not be called for NoEnlistmentXAResource");
	}

	public boolean isSameRM(XAResource xares) throws XAException
	{
		throw new XAException("This method should not be called for NoEnlistmentXAResource");
	}

	public int prepare(Xid xid) throws XAException
	{
		throw new XAException("This method should not be called for NoEnlistmentXAResource");
	}

	public Xid[] recover(int flag) throws XAException
	{
		throw new XAException("This method should not be called for NoEnlistmentXAResource");
	}

	public void rollback(Xid xid) throws XAException
	{
		throw new XAException("This method should not be called for NoEnlistmentXAResource");
	}

	public boolean setTransactionTimeout(int seconds) throws XAException
	{
		throw new XAException("This method should not be called for NoEnlistmentXAResource");
	}

	public void start(Xid xid, int flags) throws XAException
	{
		throw new XAException("This method should not be called for NoEnlistmentXAResource");
	}
}
