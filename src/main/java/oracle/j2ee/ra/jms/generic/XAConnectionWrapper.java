package oracle.j2ee.ra.jms.generic;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.XAConnection;
import javax.jms.XASession;

/**
 * JMS 1.1 XAConnection interface. The XA session wraps the managed connection's XA session.
 */
public final class XAConnectionWrapper extends CommonConnectionWrapper implements XAConnection {

    public XAConnectionWrapper(ManagedConnectionImpl mc, Connection con) {
	super(mc, con);
    }

    public XASession createXASession() throws JMSException {
	return super.createXASessionImpl();
    }
}
