/*
 * Factory for unified JMS connections under XA. Each of its four create methods logs its name,
 * then asks the inherited localCreateConnection for a connection of type JMSTYPE_UNIFIED, passing
 * the given user and password, or null for both in the no-argument forms. The methods are
 * synchronized, so calls on one factory instance run one at a time. The XA forms cast the result
 * to XAConnection.
 */
package oracle.j2ee.ra.jms.generic;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.XAConnection;
import javax.jms.XAConnectionFactory;
import javax.resource.spi.ConnectionManager;

/**
 * XA connection factory handed to applications. It passes the plain type codes; the managed
 * factory adds the XA bit, so every connection it makes is an XAConnection.
 */
public final class XAConnectionFactoryWrapper
        extends CommonFactoryWrapper
        implements XAConnectionFactory, ConnectionFactory {

    public XAConnectionFactoryWrapper(CommonManagedConnectionFactoryImpl cmf,
                                      ConnectionManager cm) {
        super(cmf, cm);
    }

    public synchronized XAConnection createXAConnection() throws JMSException {
        debug("createXAConnection()");
        return (XAConnection) localCreateConnection(null, null, JMStype.JMSTYPE_UNIFIED);
    }

    public synchronized XAConnection createXAConnection(String user,
                                                        String pwd) throws JMSException {
        debug("createXAConnection(u,p)");
        return (XAConnection) localCreateConnection(user, pwd, JMStype.JMSTYPE_UNIFIED);
    }

    public synchronized Connection createConnection() throws JMSException {
        debug("createConnection()");
        // Uses the same type code that createXAConnection uses, so a caller going through the
        // plain ConnectionFactory interface gets the same kind of object, only typed as Connection
        // and not cast.
        return localCreateConnection(null, null, JMStype.JMSTYPE_UNIFIED);
    }

    public synchronized Connection createConnection(String user,
                                                    String pwd) throws JMSException {
        debug("createConnection(u,p)");
        return localCreateConnection(user, pwd, JMStype.JMSTYPE_UNIFIED);
    }

}
