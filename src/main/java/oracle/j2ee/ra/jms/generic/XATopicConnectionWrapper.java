/*
 * Topic-typed XA connection. Every method forwards its arguments unchanged to an inherited
 * CommonConnectionWrapper Impl method, so sessions and consumers come from the superclass, working
 * with the managed connection and Connection given to the constructor.
 */
package oracle.j2ee.ra.jms.generic;

import javax.jms.Connection;
import javax.jms.ConnectionConsumer;
import javax.jms.JMSException;
import javax.jms.ServerSessionPool;
import javax.jms.Topic;
import javax.jms.TopicSession;
import javax.jms.XASession;
import javax.jms.XATopicConnection;
import javax.jms.XATopicSession;

/**
 * XA topic face of CommonConnectionWrapper. Every method only delegates.
 */
public final class XATopicConnectionWrapper extends CommonConnectionWrapper
        implements XATopicConnection {

    public XATopicConnectionWrapper( final ManagedConnectionImpl mc, final Connection con ) {
        super(mc, con);
    }

    public ConnectionConsumer createConnectionConsumer( final Topic topic,
            final String messageSelector, final ServerSessionPool sessionPool, final int maxMessages )
            throws JMSException {
        return super.createConnectionConsumerImpl(topic, messageSelector, sessionPool, maxMessages);
    }

    public TopicSession createTopicSession( final boolean transacted, final int acknowledgeMode )
            throws JMSException {
        return super.createTopicSessionImpl(transacted, acknowledgeMode);
    }

    public XATopicSession createXATopicSession() throws JMSException {
        // Both createXATopicSession and createXASession return the result of createXASessionImpl
        // without a cast. This compiles only if the declared return type of createXASessionImpl is
        // assignable to XATopicSession.
        return super.createXASessionImpl();
    }

    public XASession createXASession() throws JMSException {
        return super.createXASessionImpl();
    }

}
