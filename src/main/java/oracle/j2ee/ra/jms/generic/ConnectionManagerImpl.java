package oracle.j2ee.ra.jms.generic;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;

/**
 * Manager for use without pooling: each request makes a new managed connection, with no Subject,
 * and takes a handle from it. The managed connection is destroyed once its handle is closed.
 */
public final class ConnectionManagerImpl implements ConnectionManager, ConnectionEventListener {
    public synchronized Object allocateConnection(
        ManagedConnectionFactory mcf,
        ConnectionRequestInfo in) throws ResourceException {
        ManagedConnection mc = mcf.createManagedConnection(null, in);
        mc.addConnectionEventListener(this);
        return mc.getConnection(null, in);
    }

    public void connectionClosed(ConnectionEvent event) {
        try {
            ((ManagedConnection) event.getSource()).destroy();
        } catch (ResourceException re) {
            RALogger.getDefaultLogger().warn(this, "connectionClosed", re.toString());
        }
    }

    public void localTransactionStarted(ConnectionEvent event) {}
    public void localTransactionCommitted(ConnectionEvent event) {}
    public void localTransactionRolledback(ConnectionEvent event) {}
    public void connectionErrorOccurred(ConnectionEvent event) {}
}
