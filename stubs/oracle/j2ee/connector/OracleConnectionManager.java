/*
 * Stand-in for the application server's connection manager type, which can't be had: compiled
 * with the adapter, left out of its jar. Only the members the adapter calls.
 */
package oracle.j2ee.connector;

import javax.resource.spi.ConnectionManager;

public interface OracleConnectionManager extends ConnectionManager
{
    void setConnectionsShareable(boolean shareable);

    void setAllowReassociationForUnshareableConnections(boolean allow);
}
