/*
 * Stand-in for the application server's data source connection listener type, which can't be
 * had: compiled with the adapter, left out of its jar. Only the callbacks the adapter implements.
 */
package oracle.oc4j.sql;

import java.util.EventListener;

public interface DataSourceConnectionEventListener extends EventListener
{
    void localTransactionStarted(DataSourceConnectionLocalTxEvent event);

    void localTransactionCommitted(DataSourceConnectionLocalTxEvent event);

    void localTransactionRolledback(DataSourceConnectionLocalTxEvent event);

    void xaResourceStartOccurred(DataSourceConnectionXAResourceEvent event);

    void xaResourceEndOccurred(DataSourceConnectionXAResourceEvent event);

    void xaResourceCommitOccurred(DataSourceConnectionXAResourceEvent event);

    void xaResourceRollbackOccurred(DataSourceConnectionXAResourceEvent event);
}
