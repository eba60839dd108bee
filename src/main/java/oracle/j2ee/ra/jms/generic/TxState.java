package oracle.j2ee.ra.jms.generic;

import javax.resource.ResourceException;

/**
 * The transaction state of a managed connection: a local transaction (begun by the container or
 * by the application's transacted session) or a global (XA) one.
 */
public interface TxState
{
  boolean isInLocalTransaction() throws ResourceException;

  boolean isInGlobalTransaction() throws ResourceException;

  /**
   * True while either a local or a global transaction is active.
   */
  boolean isInTransaction() throws ResourceException;

  /**
   * True while the local transaction is the one the application's transacted session opened.
   */
  boolean isInAppLocalTransaction() throws ResourceException;
}
