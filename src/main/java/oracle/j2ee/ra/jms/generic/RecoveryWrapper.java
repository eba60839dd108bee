package oracle.j2ee.ra.jms.generic;

import javax.jms.XAConnection;
import javax.jms.XAConnectionFactory;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueConnectionFactory;
import javax.jms.XAQueueSession;
import javax.jms.XASession;
import javax.jms.XATopicConnection;
import javax.jms.XATopicConnectionFactory;
import javax.jms.XATopicSession;
import javax.resource.ResourceException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * A recovery wrapper is a relatively short lived object. It is used to communicate with the underlying provider to
 * determine the outcome of inflight transactions resources (which may be a simple as a JMS Session). Once used, it is
 * expected that it will be closed immediately.
 */
public class RecoveryWrapper extends raObject implements XAResource
{
  /**
   * Obtained from a session of m_xaconn, so it is usable only until cleanup closes that
   * connection.
   */
  XAResource         m_xares;
  XAConnection       m_xaconn;

  /**
   * The queue test comes first, so a factory implementing both the queue and topic interfaces
   * takes the queue path. On any failure, cleanup closes a partly opened connection before the
   * error is converted.
   */
  RecoveryWrapper( XAConnectionFactory factoryObj ) throws ResourceException
  {
    enterMajor( "constructor" );
    try
    {
      // Depending on the factory type, the XAResource is obtained from
      // a queue, topic or generic XA session.
      if ( factoryObj instanceof XAQueueConnectionFactory )
      {
        // The session is not kept. It is closed together with the connection in cleanup.
        m_xaconn = ( (XAQueueConnectionFactory) factoryObj ).createXAQueueConnection();
        // Create XA session to get the XAResource
        XAQueueSession xaqsess = ( (XAQueueConnection) m_xaconn ).createXAQueueSession();
        m_xares = xaqsess.getXAResource();
      }
      else if ( factoryObj instanceof XATopicConnectionFactory )
      {
        m_xaconn = ( (XATopicConnectionFactory) factoryObj ).createXATopicConnection();
        // Create XA session to get the XAResource
        XATopicSession xatsess = ( (XATopicConnection) m_xaconn ).createXATopicSession();
        m_xares = xatsess.getXAResource();
      }
      else
      {
        m_xaconn = factoryObj.createXAConnection();

        // Create XA session to get the XAResource
        XASession xasess = m_xaconn.createXASession();
        m_xares = xasess.getXAResource();
      }
    }
    catch ( Throwable t )
    {
      cleanup();
      RAUtils.toResourceException( this, "constructor", t );
    }
    exitMajor( "constructor" );
  }

  /**
   * m_xaconn is not cleared, so a second call closes it again, which JMS defines as a no-op for a
   * closed connection. Close failures are only logged.
   */
  public void cleanup()
  {
    // Make sure any connection opened is closed.
    enterMajor( "cleanup" );
    if ( m_xaconn == null )
      return;
    try
    {
      if ( m_xaconn instanceof XAQueueConnection )
        ( (XAQueueConnection) m_xaconn ).close();
      else if ( m_xaconn instanceof XATopicConnection )
        ( (XATopicConnection) m_xaconn ).close();
      else
        m_xaconn.close();
    }
    catch ( Throwable t )
    { // We are in cleanup, we can not fail, so report and ignore.
      warn( "cleanup", "Exception thown during the cleanup of XAConnection", t );
    }
    exitMajor( "cleanup" );
  }

  //
  // XAResource methods
  //

  public void commit( Xid xid, boolean onePhase ) throws XAException
  {
    // cleanup runs before any rethrow, so the connection is closed whether commit succeeds or
    // fails. The wrapper cannot be used afterwards.
    enterMajor( "commit" );
    XAException xae = null;
    try
    {
      m_xares.commit( xid, onePhase );
    }
    catch ( XAException e )
    {
      debug( "commit", "Underlying XAResource throw XAException", e );
      xae = e;
    }
    cleanup();
    if ( xae != null )
      throw xae;
    exitMajor( "commit" );
  }

  /**
   * Unlike commit and rollback, end, forget and start leave the connection open.
   */
  public void end( Xid xid, int flags ) throws XAException
  {
    enterMajor( "end" );
    m_xares.end( xid, flags );
    exitMajor( "end" );
  }

  public void forget( Xid xid ) throws XAException
  {
    enterMajor( "forget" );
    m_xares.forget( xid );
    exitMajor( "forget" );
  }

  public int getTransactionTimeout() throws XAException
  {
    enterMajor( "getTransactionTimeout" );
    try
    {
      return m_xares.getTransactionTimeout();
    }
    finally
    {
      exitMajor( "getTransactionTimeout" );
    }
  }

  public boolean isSameRM( XAResource xares ) throws XAException
  {
    enterMajor( "isSameRM" );
    try
    {
      return m_xares.isSameRM( xares );
    }
    finally
    {
      exitMajor( "isSameRM" );
    }
  }

  public int prepare( Xid xid ) throws XAException
  {
    enterMajor( "prepare" );
    try
    {
      return m_xares.prepare( xid );
    }
    finally
    {
      exitMajor( "prepare" );
    }
  }

  /**
   * When xids are returned, the connection stays open so they can be committed or rolled back
   * through this same resource. It is closed when none remain or on error. exitMajor runs even
   * when the exception propagates.
   */
  public Xid[] recover( int flag ) throws XAException
  {
    enterMajor( "recover" );
    Xid[] xidArray = null;
    try
    {
      try
      {
        xidArray = m_xares.recover( flag );
        // When there is nothing left to recover, the wrapper is no
        // longer needed, so clean up immediately.
        if ( ( xidArray == null ) || ( xidArray.length == 0 ) )
          cleanup();
      }
      catch ( XAException e )
      {
        // Likewise in error, clean up and rethrow
        cleanup();
        throw e;
      }
      return xidArray;
    }
    finally
    {
      exitMajor( "recover" );
    }
  }

  /**
   * As with commit, the connection is closed before any XAException is rethrown.
   */
  public void rollback( Xid xid ) throws XAException
  {
    enterMajor( "rollback" );
    XAException xae = null;
    try
    {
      m_xares.rollback( xid );
    }
    catch ( XAException e )
    {
      debug( "rollback", "Underlying XAResource throw XAException", e );
      xae = e;
    }
    cleanup();
    if ( xae != null )
      throw xae;
    exitMajor( "rollback" );
  }

  public boolean setTransactionTimeout( int seconds ) throws XAException
  {
    enterMajor( "setTransactionTimeout" );
    try
    {
      return m_xares.setTransactionTimeout( seconds );
    }
    finally
    {
      exitMajor( "setTransactionTimeout" );
    }
  }

  public void start( Xid xid, int flags ) throws XAException
  {
    enterMajor( "start" );
    m_xares.start( xid, flags );
    exitMajor( "start" );
  }

}
