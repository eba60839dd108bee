package oracle.j2ee.ra.jms.generic.api;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

import oracle.oc4j.sql.DataSourceConnectionEventListener;

/**
 * Implemented by a JMS provider for the XAResource of an XA session that must not be enlisted
 * with the transaction manager. Instead of being driven by the adapter, the resource tells its
 * listeners when its XA branches start and end.
 */
public interface NoEnlistmentXAResource extends XAResource
{
  void registerDataSourceConnectionListener(DataSourceConnectionEventListener listener)
    throws XAException;

  void unregisterDataSourceConnectionListener(DataSourceConnectionEventListener listener)
    throws XAException;
}
