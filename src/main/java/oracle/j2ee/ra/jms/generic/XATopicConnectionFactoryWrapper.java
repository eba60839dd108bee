/*
 * Factory for topic and unified connections, matching the queue factory with topics in place of
 * queues. Each create method logs its name and asks the inherited localCreateConnection for a
 * connection. The topic forms use JMSTYPE_TOPIC, the generic ones use JMSTYPE_UNIFIED, and the
 * no-argument forms pass null for user and password. All eight methods are synchronized on the
 * factory instance. The typed forms cast the result, so a connection lacking the requested
 * interface fails with ClassCastException instead of being returned.
 */
package oracle.j2ee.ra.jms.generic;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.TopicConnection;
import javax.jms.XAConnection;
import javax.jms.XATopicConnection;
import javax.jms.XATopicConnectionFactory;
import javax.resource.spi.ConnectionManager;

/**
 * XA form of TopicConnectionFactoryWrapper: the same type codes, to which the managed factory adds
 * the XA bit.
 */
public final class XATopicConnectionFactoryWrapper extends CommonFactoryWrapper
        implements XATopicConnectionFactory {

    public XATopicConnectionFactoryWrapper( final CommonManagedConnectionFactoryImpl cmf,
            final ConnectionManager cxMgr ) {
        super(cmf, cxMgr);
    }

    @Override
    public synchronized XATopicConnection createXATopicConnection() throws JMSException {
        debug("createXATopicConnection()");
        // Passes the same JMSTYPE_TOPIC as createTopicConnection; the two methods differ only in
        // the cast applied to the result.
        return (XATopicConnection) localCreateConnection(null, null, JMStype.JMSTYPE_TOPIC);
    }

    @Override
    public synchronized XATopicConnection createXATopicConnection( final String userName, final String password )
            throws JMSException {
        debug("createXATopicConnection(u,p)");
        return (XATopicConnection) localCreateConnection(userName, password, JMStype.JMSTYPE_TOPIC);
    }

    @Override
    public synchronized TopicConnection createTopicConnection() throws JMSException {
        debug("createTopicConnection()");
        return (TopicConnection) localCreateConnection(null, null, JMStype.JMSTYPE_TOPIC);
    }

    @Override
    public synchronized TopicConnection createTopicConnection( final String userName, final String password )
            throws JMSException {
        debug("createTopicConnection(u,p)");
        return (TopicConnection) localCreateConnection(userName, password, JMStype.JMSTYPE_TOPIC);
    }

    @Override
    public synchronized XAConnection createXAConnection() throws JMSException {
        debug("createXAConnection()");
        // Uses JMSTYPE_UNIFIED here, not JMSTYPE_TOPIC, so an XAConnection from this factory has
        // the same type code as one from XAConnectionFactoryWrapper.
        return (XAConnection) localCreateConnection(null, null, JMStype.JMSTYPE_UNIFIED);
    }

    @Override
    public synchronized XAConnection createXAConnection( final String userName, final String password )
            throws JMSException {
        debug("createXAConnection(u,p)");
        return (XAConnection) localCreateConnection(userName, password, JMStype.JMSTYPE_UNIFIED);
    }

    @Override
    public synchronized Connection createConnection() throws JMSException {
        debug("createConnection()");
        return localCreateConnection(null, null, JMStype.JMSTYPE_UNIFIED);
    }

    @Override
    public synchronized Connection createConnection( final String userName, final String password )
            throws JMSException {
        debug("createConnection(u,p)");
        return localCreateConnection(userName, password, JMStype.JMSTYPE_UNIFIED);
    }

}
