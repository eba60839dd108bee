/*
 * Gives a topic connection its topic-specific calls by delegating to CommonConnectionWrapper.
 * createTopicSession passes the transacted flag and acknowledge mode unchanged to
 * createTopicSessionImpl, and createConnectionConsumer passes the topic, selector, session pool
 * and message limit to createConnectionConsumerImpl.
 */
package oracle.j2ee.ra.jms.generic;

import javax.jms.Connection;
import javax.jms.ConnectionConsumer;
import javax.jms.JMSException;
import javax.jms.ServerSessionPool;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;

public final class TopicConnectionWrapper extends CommonConnectionWrapper
        implements TopicConnection {

    public TopicConnectionWrapper( final ManagedConnectionImpl mc, final Connection con ) {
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

}
