/*
 * Base for objects owned by a SessionWrapper. The constructor stores the parent and registers with
 * it through attach, so each child built is known to its session. checkOpen is the guard
 * subclasses call before work: it logs and throws a JMS IllegalStateException once the closed flag
 * is set. Every inherited child-list or close-lifecycle operation is overridden to throw
 * UnsupportedOperationException, so a child can never act as a parent.
 */
package oracle.j2ee.ra.jms.generic;

import java.util.Iterator;

import javax.jms.JMSException;
import javax.management.ObjectName;
import javax.resource.ResourceException;

/**
 * Base class for objects that are children of a SessionWrapper. The child management operations inherited from
 * raObject are not supported here.
 */
abstract class SessionChild extends raObject
{
  final SessionWrapper      raSession;

  /**
   * Starts false; checkOpen rejects every call once it is true.
   */
  boolean                   closed;

  static final String       INTERNAL_ERROR = "GJRA Interal Error";

  SessionChild( SessionWrapper raSession ) throws JMSException
  {
    this.raSession = raSession;
    // A JMSException from attach aborts construction, after the parent reference has already been
    // stored.
    raSession.attach( this );
  }

  abstract void dissociate() throws ResourceException;

  public String toString()
  {
    return getID();
  }

  /**
   * Retrieve the current parent (ie SessionWrapper).
   */
  final raObject getParent()
  {
    return raSession;
  }

  final void checkOpen( String func ) throws JMSException
  {
    if ( closed )
    {
      javax.jms.IllegalStateException t = new javax.jms.IllegalStateException( RAErrors.getMessage( "GJRA-2004",
          getID() ) );
      // Logged before throwing so the failure is traced even if the caller swallows it.
      throwing( func, t );
      throw t;
    }
  }

  private static final void internalError()
  {
    throw new UnsupportedOperationException( INTERNAL_ERROR );
  }

  final raObject anyChild()
  {
    // The return after internalError is never reached, but the compiler needs it because it cannot
    // see that internalError always throws.
    internalError();
    return null;
  }

  final void attach( raObject child )
  {
    internalError();
  }

  protected void checkClosed( String func )
  {
    internalError();
  }

  protected void checkRAClosed( String func )
  {
    internalError();
  }

  final int children()
  {
    internalError();
    return 0;
  }

  final void closeAll() throws JMSException
  {
    internalError();
  }

  final Iterator getChildren()
  {
    internalError();
    return null;
  }

  protected final ObjectName[] getChildrenObjectNames()
  {
    internalError();
    return null;
  }

  final boolean isClosed()
  {
    internalError();
    return false;
  }

  final boolean isOpen()
  {
    internalError();
    return false;
  }

  protected final void localClose() throws JMSException
  {
    internalError();
  }

  protected final void preClose() throws JMSException
  {
    internalError();
  }

  protected final ObjectName[] queryMBean( String query )
  {
    internalError();
    return null;
  }

  final void syncChildren()
  {
    internalError();
  }

}
