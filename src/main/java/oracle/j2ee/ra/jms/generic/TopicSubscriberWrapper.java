package oracle.j2ee.ra.jms.generic;

import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

/**
 * Every operation locks the owning session, as TopicPublisherWrapper does. The subscriber stays on
 * the provider session it was made on: its session's connection is never shared.
 */
final class TopicSubscriberWrapper extends CommonConsumerWrapper implements
                TopicSubscriber {

    private final TopicSubscriber rpTopicSubscriber;
    private final AdminObjectTopicImpl raTopic;

    /**
     * Returns the adapter topic given at construction, not the provider's.
     */
    public Topic getTopic() throws JMSException {
        AdminObjectTopicImpl topic;
        synchronized( raSession ) {
            checkOpen("getTopic");
            topic = raTopic;
        }
        return topic;
    }

    public boolean getNoLocal() throws JMSException {
        synchronized( raSession ) {
            return rpTopicSubscriber.getNoLocal();
        }
    }

    /**
     * The session's managed connection is marked non-shareable during
     * construction.
     */
    TopicSubscriberWrapper( final SessionWrapper raSession, final AdminObjectTopicImpl raTopic,
                final TopicSubscriber rpTopicSubscriber ) throws JMSException {
        super(raSession, RAUtils.getDestName(raTopic));
        this.raTopic = raTopic;
        this.rpTopicSubscriber = rpTopicSubscriber;

        raSession.disableConnectionSharing();
    }

    /**
     * Returns the provider subscriber, not this wrapper.
     */
    MessageConsumer getMessageConsumer() {
        return rpTopicSubscriber;
    }

}
