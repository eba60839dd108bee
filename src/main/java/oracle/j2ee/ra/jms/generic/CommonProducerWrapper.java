/*
 * Forwards JMS producer calls to a provider producer, with every operation locked on the owning
 * session wrapper. Setter values are recorded with flag bits, so whenever getMessageProducer
 * returns null, getRPProducer calls associate and applies them again to the new producer. Each
 * send first gets a producer and enlists the session's managed connection, then sends the
 * unwrapped message and destination, and then counts the message. Construction registers producer
 * statistics with the session; close removes them once and unregisters the MBean. Subclasses
 * supply getMessageProducer and may override associate and nullifyMessageProducer.
 */
package oracle.j2ee.ra.jms.generic;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.management.j2ee.statistics.Stats;
import javax.resource.ResourceException;

import oracle.j2ee.ra.jms.generic.stats.ProducerStats;

abstract class CommonProducerWrapper extends SessionChild 
{                                                                  

    /**
     * Stats and the MBean are removed only on the first close. The provider producer, if present, is closed on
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
                raSession.stats.removeProducer(stats);
                unregisterMBean();
            }

            try 
            {
                // getMessageProducer is used rather than getRPProducer, so closing never
                // associates a new provider producer.
                MessageProducer producer = getMessageProducer();
                if (producer != null) 
                {
                    producer.close();
                }
            }
            finally 
            {
                exitMajor("close");
            }
        }
    }

    public final int getDeliveryMode() throws JMSException 
    {
        synchronized (raSession) 
        {
            // getRPProducer may associate a new producer here if the last one was dissociated,
            // applying any recorded settings first.
            return getRPProducer().getDeliveryMode();
        }
    }

    public final boolean getDisableMessageID() throws JMSException 
    {
        synchronized (raSession) 
        {
            return getRPProducer().getDisableMessageID();
        }
    }

    public final boolean getDisableMessageTimestamp() throws JMSException 
    {
        synchronized (raSession) 
        {
            return getRPProducer().getDisableMessageTimestamp();
        }
    }

    public final int getPriority() throws JMSException 
    {
        synchronized (raSession) 
        {
            return getRPProducer().getPriority();
        }
    }

    public final long getTimeToLive() throws JMSException 
    {
        synchronized (raSession) 
        {
            return getRPProducer().getTimeToLive();
        }
    }

    public final void send(Destination destination, Message message) throws JMSException 
    {
        synchronized (raSession) 
        {
            // The producer is made and the connection enlisted before sending; the counters change
            // only if the send returns normally.
            prepareForSend();
            getRPProducer().send(RAUtils.getRPDestination(destination),
                                 unwrapMessage(message));
            updateProducerStats();
        }
    }

    public final void send(
                           Destination destination, Message message, 
                           int deliveryMode, int priority, long timeToLive)
            throws JMSException 
    {
        synchronized (raSession) 
        {
            prepareForSend();
            getRPProducer().send(RAUtils.getRPDestination(destination), 
                                 unwrapMessage(message), 
                                 deliveryMode, priority, timeToLive);
            updateProducerStats();
        }
    }

    public final void send(Message message) throws JMSException 
    {
        synchronized (raSession) 
        {
            prepareForSend();
            getRPProducer().send(unwrapMessage(message));
            updateProducerStats();
        }
    }

    public final void send(
                           Message message, int deliveryMode, int priority, long timeToLive)
            throws JMSException 
    {
        synchronized (raSession) 
        {
            prepareForSend();
            getRPProducer().send(unwrapMessage(message), 
                                 deliveryMode, priority, timeToLive);
            updateProducerStats();
        }
    }

    public final void setDeliveryMode(int deliveryMode) throws JMSException 
    {
        synchronized (raSession) 
        {
            // The provider is set first, so if it throws, the flag and field stay unchanged.
            getRPProducer().setDeliveryMode(deliveryMode);
            // The flag marks the value to apply again after a reassociation.
            flags |= SET_DELIVERY_MODE;
            this.deliveryMode = deliveryMode;
        }
    }

    public final void setDisableMessageID(boolean value) throws JMSException 
    {
        synchronized (raSession) 
        {
            getRPProducer().setDisableMessageID(value);
            flags |= SET_ID_DISABLE;
            disableMessageID = value;
        }
    }

    public final void setDisableMessageTimestamp(boolean value) throws JMSException 
    {
        synchronized (raSession) 
        {
            getRPProducer().setDisableMessageTimestamp(value);
            flags |= SET_TIMESTAMP_DISABLE;
            disableMessageTimestamp = value;
        }
    }

    public final void setPriority(int defaultPriority) throws JMSException 
    {
        synchronized (raSession) 
        {
            getRPProducer().setPriority(defaultPriority);
            flags |= SET_PRIORITY;
            priority = defaultPriority;
        }
    }

    public final synchronized void setTimeToLive(long timeToLive) throws JMSException 
    {
        synchronized (raSession) 
        {
            getRPProducer().setTimeToLive(timeToLive);
            flags |= SET_TIME_TO_LIVE;
            this.timeToLive = timeToLive;
        }
    }


    CommonProducerWrapper(SessionWrapper raSession, String destName) throws JMSException 
    {
        super(raSession);
        // Statistics are registered when the wrapper is built and removed on the first close.
        stats = new ProducerStats(destName, raSession);
        raSession.stats.addProducer(stats);
    }

    abstract MessageProducer getMessageProducer();

    /**
     * The default does nothing; subclasses that cache a producer clear it here so the next call
     * associates again.
     */
    void nullifyMessageProducer() {}

    /**
     * The base returns null; a subclass's associate must make the new producer visible through
     * getMessageProducer, as the replay in getRPProducer goes through getRPProducer again.
     */
    MessageProducer associate() throws JMSException 
    {
        return null;
    }

    /**
     * A close failure is only traced, and the producer is cleared in finally, so the next call
     * associates a new one even if close failed.
     */
    final void dissociate() throws ResourceException 
    {
        MessageProducer producer = getMessageProducer();
        if (producer != null) 
        {
            try 
            {
                producer.close();
            }
            catch (JMSException e) 
            {
                throwing("dissociate", e);
            }
            finally 
            {
                nullifyMessageProducer();
            }
        }
    }


    /**
     * Adapter message wrappers are unwrapped under the message's own lock; any other message
     * passes through as it is.
     */
    static final Message unwrapMessage(Message message) 
    {
        if (message instanceof MessageWrapper) 
        {
            synchronized (message) 
            {
                return ((MessageWrapper) message).unwrapmsg();
            }
        }
        return message;
    }

    /**
     * checkOpen runs only when a new producer is needed, so an existing provider producer is used
     * with no open check. Each recorded setting is applied through getRPProducer, which returns at
     * once if associate made the producer visible.
     */
    final MessageProducer getRPProducer() throws JMSException 
    {
        MessageProducer result = getMessageProducer();
        if (result == null) 
        {
            checkOpen("getRPProducer");
            result = associate();

            if ((flags & SET_DELIVERY_MODE) != 0) 
            {
                getRPProducer().setDeliveryMode(deliveryMode);
            }

            if ((flags & SET_ID_DISABLE) != 0) 
            {
                getRPProducer().setDisableMessageID(disableMessageID);
            }

            if ((flags & SET_TIMESTAMP_DISABLE) != 0) 
            {
                getRPProducer().setDisableMessageTimestamp(disableMessageTimestamp);
            }

            if ((flags & SET_PRIORITY) != 0) 
            {
                getRPProducer().setPriority(priority);
            }

            if ((flags & SET_TIME_TO_LIVE) != 0) 
            {
                getRPProducer().setTimeToLive(timeToLive);
            }
        }
        
        return result;
    }

    final void prepareForSend() throws JMSException 
    {
        getRPProducer();

        try 
        {
            // Enlisting each time lets a transaction that began since the last send include this
            // message; a ResourceException becomes a JMSException.
            raSession.getManagedConnection().enlist();
        }
        catch (ResourceException re) 
        {
            RAUtils.toJMSException(this, "ManagedConnection.enlist", re);
        }
    }

    /**
     * Counts the message on the session and the producer, and for a transacted session also as
     * pending. A JMSException here is only traced, so a send that already went out is not reported
     * as failed.
     */
    final void updateProducerStats() 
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
            throwing("updateProducerStats", je);
        }
    }

    final Stats getJMSStats() 
    {
        return stats;
    }

    protected GJMSRAModelMBeanProvider createBeanProvider() 
    {
        return new ProducerMBeanProvider(this);
    }

    private final ProducerStats stats;

    /**
     * Each setting has its own bit; all five together are 0x1F, which fits in the byte flags
     * field.
     */
    static final int SET_DELIVERY_MODE   = 0x01;
    static final int SET_ID_DISABLE      = 0x02;
    static final int SET_TIMESTAMP_DISABLE = 0x04;
    static final int SET_PRIORITY        = 0x08;
    static final int SET_TIME_TO_LIVE    = 0x10;

    private byte flags;
    private boolean disableMessageID;
    private boolean disableMessageTimestamp;
    private int deliveryMode;
    private int priority;
    private long timeToLive;
}
