/*
 * Creates topic and unified connections through the inherited localCreateConnection, logging each
 * call with debug first. The topic methods request JMStype.JMSTYPE_TOPIC and cast the result to
 * TopicConnection, while createConnection requests JMStype.JMSTYPE_UNIFIED and returns the result
 * uncast. The no-argument forms pass null for both user name and password. All four methods are
 * synchronized, so calls on one factory run one at a time.
 */
package oracle.j2ee.ra.jms.generic;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.resource.spi.ConnectionManager;

public final class TopicConnectionFactoryWrapper extends CommonFactoryWrapper
        implements TopicConnectionFactory {

    public TopicConnectionFactoryWrapper( final CommonManagedConnectionFactoryImpl cmf,
            final ConnectionManager cxMgr ) {
        super(cmf, cxMgr);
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
