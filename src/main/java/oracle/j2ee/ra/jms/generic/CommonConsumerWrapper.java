package oracle.j2ee.ra.jms.generic;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.management.j2ee.statistics.Stats;
import javax.resource.ResourceException;

import oracle.j2ee.ra.jms.generic.stats.ConsumerStats;

/**
 * Base for consumer wrappers, the counterpart of CommonProducerWrapper. Every call locks the owning
 * session, but for the provider's wait in receive, so that a close can end it. Received messages
 * are wrapped and counted on this consumer's stats and the session's.
 */
abstract class CommonConsumerWrapper extends SessionChild
{

    /**
     * Stats and the MBean are removed only on the first close. The provider consumer, if present, is closed on
     * every call.
     */
    public final void close() throws JMSException
    {
        enterMajor("close");
        synchronized(raSession)
        {
            if (!closed)
            {
                closed = true;
                raSession.stats.removeConsumer(stats);
                unregisterMBean();
            }

            try
            {
                MessageConsumer consumer = getMessageConsumer();
                if (consumer != null)
                {
                    consumer.close();
                }
            }
            finally
            {
                exitMajor("close");
            }
        }
    }

    /**
     * Returns the application's listener, not the wrapper set on the provider consumer.
     */
    public final MessageListener getMessageListener() throws JMSException
    {
        synchronized (raSession)
        {
            return MessageListenerWrapper.unwrap(getRPConsumer().getMessageListener());
        }
    }

    public final String getMessageSelector() throws JMSException
    {
        synchronized (raSession)
        {
            return getRPConsumer().getMessageSelector();
        }
    }

    public final Message receive() throws JMSException
    {
        MessageConsumer consumer = prepareForReceive();
        long start = System.currentTimeMillis();
        Message message = consumer.receive();
        return updateConsumerStats(message, start);
    }

    public final Message receive(long timeout) throws JMSException
    {
        MessageConsumer consumer = prepareForReceive();
        long start = System.currentTimeMillis();
        Message message = consumer.receive(timeout);
        return updateConsumerStats(message, start);
    }

    public final Message receiveNoWait() throws JMSException
    {
        MessageConsumer consumer = prepareForReceive();
        long start = System.currentTimeMillis();
        Message message = consumer.receiveNoWait();
        return updateConsumerStats(message, start);
    }

    /**
     * The provider consumer gets a wrapper that hands the listener wrapped messages.
     */
    public final void setMessageListener(MessageListener listener) throws JMSException
    {
        synchronized (raSession)
        {
            getRPConsumer().setMessageListener(MessageListenerWrapper.wrap(listener));
        }
    }


    CommonConsumerWrapper(SessionWrapper raSession, String destName) throws JMSException
    {
        super(raSession);
        stats = new ConsumerStats(destName, raSession);
        raSession.stats.addConsumer(stats);
    }

    abstract MessageConsumer getMessageConsumer();

    void nullifyMessageConsumer() {}

    MessageConsumer associate() throws JMSException
    {
        return null;
    }

    /**
     * Closes and drops the provider consumer, so that the next use makes a new one through
     * associate(). A close failure is logged, not rethrown.
     */
    final void dissociate() throws ResourceException
    {
        MessageConsumer consumer = getMessageConsumer();
        if (consumer != null)
        {
            try
            {
                consumer.close();
            }
            catch (JMSException e)
            {
                throwing("dissociate", e);
            }
            finally
            {
                nullifyMessageConsumer();
            }
        }
    }

    /**
     * When no provider consumer is held, this checks the wrapper is open and associates a new one.
     */
    final MessageConsumer getRPConsumer() throws JMSException
    {
        MessageConsumer result = getMessageConsumer();
        if (result == null)
        {
            checkOpen("getRPConsumer");
            result = associate();
        }
        return result;
    }

    /**
     * The managed connection is enlisted before the provider receives, so the receive belongs to
     * its transaction. An enlist failure becomes a JMSException. Locks the session, as
     * updateConsumerStats does; the receive between them does not, so that a close can end it.
     */
    final MessageConsumer prepareForReceive() throws JMSException
    {
        synchronized (raSession)
        {
            MessageConsumer consumer = getRPConsumer();

            try
            {
                raSession.getManagedConnection().enlist();
            }
            catch (ResourceException re)
            {
                RAUtils.toJMSException(this, "ManagedConnection.enlist", re);
            }
            return consumer;
        }
    }

    /**
     * Records the wait time and, for a message, counts it (as pending too in a transacted
     * session). Returns the message wrapped; null stays null. Locks the session.
     */
    final Message updateConsumerStats(Message message, long start)
    {
        synchronized (raSession)
        {
            long waitTime = System.currentTimeMillis() - start;
            stats.messageWaitTime.setTime(waitTime);
            raSession.setWaitTime(waitTime);
            if (message != null)
            {
                try
                {
                    raSession.stats.messageCount.increment();
                    stats.messageCount.increment();
                    if (raSession.isTransacted())
                    {
                        raSession.stats.pendingMessageCount.increment();
                        stats.pendingMessageCount.increment();
                    }
                }
                catch (JMSException je)
                {
                    throwing("updateConsumerStats", je);
                }
            }
            return RAUtils.wrapMessage(message);
        }
    }

    final Stats getJMSStats()
    {
        return stats;
    }

    protected GJMSRAModelMBeanProvider createBeanProvider()
    {
        return new ConsumerMBeanProvider(this);
    }

    private final ConsumerStats stats;
}
