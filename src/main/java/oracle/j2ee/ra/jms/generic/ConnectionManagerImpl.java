package oracle.j2ee.ra.jms.generic;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;

/**
 * Manager for use without pooling: each request makes a new managed connection, with no Subject,
 * and takes a handle from it.
 */
public final class ConnectionManagerImpl implements ConnectionManager {
    public synchronized Object allocateConnection(
        ManagedConnectionFactory mcf,
        ConnectionRequestInfo in) throws ResourceException {
        return mcf.createManagedConnection(null, in).getConnection(null, in);
    }

}
