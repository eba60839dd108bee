/*
 * Publishes messages to a topic through a provider TopicPublisher, kept together with the adapter
 * topic it was created for. Every publish takes the raSession monitor, calls prepareForSend,
 * passes the unwrapped message to the provider publisher and then updates producer statistics. The
 * getters check that the publisher is open under the same monitor. The constructor marks the
 * session's managed connection non-shareable, and getMessageProducer hands the provider publisher
 * to package code.
 */
package oracle.j2ee.ra.jms.generic;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Topic;
import javax.jms.TopicPublisher;

final class TopicPublisherWrapper extends CommonProducerWrapper implements
                TopicPublisher {

    private final TopicPublisher rpTopicPublisher;
    private final AdminObjectTopicImpl raTopic;

    // ==========================================
    //
    // METHODS PROVIDED BY THE TOPIC PUBLISHER
    //
    // ==========================================

    public Destination getDestination() throws JMSException {
        AdminObjectTopicImpl topic;
        // Calls through this publisher are serialized with each other and with other code locking
        // raSession, so the open check and the field read happen together.
        synchronized( raSession ) {
            checkOpen("getDestination");
            topic = raTopic;
        }
        return topic;
    }

    public Topic getTopic() throws JMSException {
        AdminObjectTopicImpl topic;
        synchronized( raSession ) {
            checkOpen("getTopic");
            topic = raTopic;
        }
        return topic;
    }

    public void publish( final Message message ) throws JMSException {
        synchronized( raSession ) {
            prepareForSend();
            // Statistics are updated only when the provider publish returns, so a failed publish
            // is not counted.
            rpTopicPublisher.publish(unwrapMessage(message));
            updateProducerStats();
        }
    }

    public void publish( final Message message, final int deliveryMode,
                final int priority, final long timeToLive )
            throws JMSException {
        synchronized( raSession ) {
            prepareForSend();
            rpTopicPublisher.publish(unwrapMessage(message), deliveryMode, priority, timeToLive);
            updateProducerStats();
        }
    }

    public void publish( final Topic topic, final Message message )
            throws JMSException {
        synchronized( raSession ) {
            prepareForSend();
            // The topic given per call is converted with RAUtils.getRPTopic; the stored raTopic is
            // not consulted.
            rpTopicPublisher.publish(RAUtils.getRPTopic(topic), unwrapMessage(message));
            updateProducerStats();
        }
    }

    public void publish( final Topic topic, final Message message, final int deliveryMode,
                final int priority, final long timeToLive ) throws JMSException {
        synchronized( raSession ) {
            prepareForSend();
            rpTopicPublisher.publish(RAUtils.getRPTopic(topic), unwrapMessage(message), deliveryMode, priority, timeToLive);
            updateProducerStats();
        }
    }

    // ==========================================
    //
    // METHODS PROVIDED BY THIS WRAPPER
    //
    // ==========================================

    /**
     * The session's managed connection is marked non-shareable during
     * construction.
     */
    TopicPublisherWrapper( final SessionWrapper raSession, final AdminObjectTopicImpl raTopic,
                final TopicPublisher rpTopicPublisher ) throws JMSException {
        super(raSession, RAUtils.getDestName(raTopic));
        this.raTopic = raTopic;
        this.rpTopicPublisher = rpTopicPublisher;

        // Runs after both fields are set; if it throws, the constructor fails and no publisher is
        // returned.
        raSession.disableConnectionSharing();
    }

    MessageProducer getMessageProducer() {
        return rpTopicPublisher;
    }

}
