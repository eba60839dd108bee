/*
 * Connection factory given to applications for the plain unified JMS kind. Both methods pass
 * JMSTYPE_UNIFIED to CommonFactoryWrapper.localCreateConnection, the first without credentials and
 * the second with them.
 */
package oracle.j2ee.ra.jms.generic;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.resource.spi.ConnectionManager;

public final class ConnectionFactoryWrapper
        extends CommonFactoryWrapper
        implements ConnectionFactory {

    public ConnectionFactoryWrapper(CommonManagedConnectionFactoryImpl cmf,
                                    ConnectionManager cm) {
        super(cmf, cm);
    }

    public synchronized Connection createConnection() throws JMSException {
        debug("createConnection()");
        // The plain connection type, matching JMSTYPE_UNIFIED in the managed factory.
        return localCreateConnection(null, null, JMStype.JMSTYPE_UNIFIED);
    }

    /**
     * The managed factory uses the no-argument provider call only when both user and pwd are null.
     */
    public synchronized Connection createConnection(String user,
                                                    String pwd) throws JMSException {
        debug("createConnection(u,p)");
        return localCreateConnection(user, pwd, JMStype.JMSTYPE_UNIFIED);
    }

}
