/*
 * Exposes a JMS Connection bound to its managed connection; all behaviour comes from
 * CommonConnectionWrapper.
 */
package oracle.j2ee.ra.jms.generic;

import javax.jms.Connection;

public final class ConnectionWrapper extends CommonConnectionWrapper implements Connection {

    public ConnectionWrapper(ManagedConnectionImpl mc, Connection con) {
	super(mc, con);
    }
}
