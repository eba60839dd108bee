/*
 * Presents a provider Message through the adapter by holding it in rpMessage and forwarding each
 * javax.jms.Message call to it. Every public method is synchronized on the wrapper, so calls made
 * through one wrapper run one at a time, whatever locking the provider message has. Only the
 * destination header accessors change values on the way: getters wrap provider destinations with
 * RAUtils.wrapDestination, and setters turn adapter destinations back into provider ones with
 * RAUtils.getRPDestination. Subclasses such as ObjectMessageWrapper reach the same object through
 * unwrapmsg and cast it to their own message type.
 */
package oracle.j2ee.ra.jms.generic;

import java.util.Enumeration;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;

public class MessageWrapper implements Message
{
    /**
     * Set once in the constructor. The lock is taken on the wrapper, not on this object, so code
     * that holds the provider message directly does not take that lock.
     */
    private final Message rpMessage;

    /**
     * A null message is not checked here; it would only appear as a NullPointerException on the
     * first forwarded call.
     */
    MessageWrapper(final Message m)
    {
        rpMessage = m;
    }

    /** @see javax.jms.Message#getStringProperty */
    public synchronized String getStringProperty(String name)
        throws JMSException
    {
        // Type conversion and the exception for a missing or mistyped property come from the
        // provider message; the wrapper adds no rules of its own.
        return getRPMessage().getStringProperty(name);
    }

    /** @see javax.jms.Message#getIntProperty */
    public synchronized int getIntProperty(String name)
        throws JMSException
    {
        return getRPMessage().getIntProperty(name);
    }

    /** @see javax.jms.Message#getBooleanProperty */
    public synchronized boolean getBooleanProperty(String name)
        throws JMSException
    {
        return getRPMessage().getBooleanProperty(name);
    }

    /** @see javax.jms.Message#getJMSMessageID */
    public synchronized String getJMSMessageID() throws JMSException
    {
        return getRPMessage().getJMSMessageID();
    }

    /** @see javax.jms.Message#setJMSMessageID */
    public synchronized void setJMSMessageID(String messageID) throws JMSException
    {
        // Header setters write straight to the provider message, so a later getter on either
        // object sees the new value.
        getRPMessage().setJMSMessageID(messageID);
    }

    /** @see javax.jms.Message#getJMSTimestamp */
    public synchronized long getJMSTimestamp() throws JMSException
    {
        return getRPMessage().getJMSTimestamp();
    }

    /** @see javax.jms.Message#setJMSTimestamp */
    public synchronized void setJMSTimestamp(long timestamp) throws JMSException
    {
        getRPMessage().setJMSTimestamp(timestamp);
    }

    /** @see javax.jms.Message#getJMSCorrelationIDAsBytes */
    public synchronized byte[] getJMSCorrelationIDAsBytes() throws JMSException
    {
        // The array comes back exactly as the provider returns it; the wrapper makes no copy.
        return getRPMessage().getJMSCorrelationIDAsBytes();
    }

    /** @see javax.jms.Message#setJMSCorrelationIDAsBytes */
    public synchronized void setJMSCorrelationIDAsBytes(byte[] correlationID) throws JMSException
    {
        getRPMessage().setJMSCorrelationIDAsBytes(correlationID);
    }

    /** @see javax.jms.Message#setJMSCorrelationID */
    public synchronized void setJMSCorrelationID(String correlationID) throws JMSException
    {
        getRPMessage().setJMSCorrelationID(correlationID);
    }

    /** @see javax.jms.Message#getJMSCorrelationID */
    public synchronized String getJMSCorrelationID() throws JMSException
    {
        return getRPMessage().getJMSCorrelationID();
    }

    /** @see javax.jms.Message#getJMSReplyTo */
    public synchronized Destination getJMSReplyTo() throws JMSException
    {
        // The provider's reply-to destination is wrapped before it reaches the caller, so
        // application code only sees adapter destinations.
        return RAUtils.wrapDestination(getRPMessage().getJMSReplyTo());
    }

    /** @see javax.jms.Message#setJMSReplyTo */
    public synchronized void setJMSReplyTo(Destination dest) throws JMSException
    {
        // An adapter destination has to be turned back into the provider's own destination,
        // because the provider message stores provider objects.
        getRPMessage().setJMSReplyTo(RAUtils.getRPDestination(dest));
    }

    /** @see javax.jms.Message#getJMSDestination */
    public synchronized Destination getJMSDestination() throws JMSException
    {
        // Wrapped the same way as the reply-to destination.
        return RAUtils.wrapDestination(getRPMessage().getJMSDestination());
    }

    /** @see javax.jms.Message#setJMSDestination */
    public synchronized void setJMSDestination(Destination dest) throws JMSException
    {
        // Converted to a provider destination, as in setJMSReplyTo.
        getRPMessage().setJMSDestination(RAUtils.getRPDestination(dest));
    }

    /** @see javax.jms.Message#getJMSDeliveryMode */
    public synchronized int getJMSDeliveryMode() throws JMSException
    {
        return getRPMessage().getJMSDeliveryMode();
    }

    /** @see javax.jms.Message#setJMSDeliveryMode */
    public synchronized void setJMSDeliveryMode(int deliveryMode) throws JMSException
    {
        getRPMessage().setJMSDeliveryMode(deliveryMode);
    }

    /** @see javax.jms.Message#getJMSRedelivered */
    public synchronized boolean getJMSRedelivered() throws JMSException
    {
        return getRPMessage().getJMSRedelivered();
    }

    /** @see javax.jms.Message#setJMSRedelivered */
    public synchronized void setJMSRedelivered(boolean redelivered) throws JMSException
    {
        getRPMessage().setJMSRedelivered(redelivered);
    }

    /** @see javax.jms.Message#getJMSType */
    public synchronized String getJMSType() throws JMSException
    {
        return getRPMessage().getJMSType();
    }

    /** @see javax.jms.Message#setJMSType */
    public synchronized void setJMSType(String type) throws JMSException
    {
        getRPMessage().setJMSType(type);
    }

    /** @see javax.jms.Message#getJMSExpiration */
    public synchronized long getJMSExpiration() throws JMSException
    {
        return getRPMessage().getJMSExpiration();
    }

    /** @see javax.jms.Message#setJMSExpiration */
    public synchronized void setJMSExpiration(long expiration) throws JMSException
    {
        getRPMessage().setJMSExpiration(expiration);
    }

    /** @see javax.jms.Message#getJMSPriority */
    public synchronized int getJMSPriority() throws JMSException
    {
        return getRPMessage().getJMSPriority();
    }

    /** @see javax.jms.Message#setJMSPriority */
    public synchronized void setJMSPriority(int priority) throws JMSException
    {
        getRPMessage().setJMSPriority(priority);
    }

    /** @see javax.jms.Message#clearProperties */
    public synchronized void clearProperties() throws JMSException
    {
        // Clears properties on the shared provider message, so the change is seen by anyone
        // holding the unwrapped message too.
        getRPMessage().clearProperties();
    }

    /** @see javax.jms.Message#propertyExists */
    public synchronized boolean propertyExists(String name) throws JMSException
    {
        return getRPMessage().propertyExists(name);
    }

    /** @see javax.jms.Message#getByteProperty */
    public synchronized byte getByteProperty(String name) throws JMSException
    {
        return getRPMessage().getByteProperty(name);
    }

    /** @see javax.jms.Message#getShortProperty */
    public synchronized short getShortProperty(String name) throws JMSException
    {
        return getRPMessage().getShortProperty(name);
    }

    /** @see javax.jms.Message#getLongProperty */
    public synchronized long getLongProperty(String name) throws JMSException
    {
        return getRPMessage().getLongProperty(name);
    }

    /** @see javax.jms.Message#getFloatProperty */
    public synchronized float getFloatProperty(String name) throws JMSException
    {
        return getRPMessage().getFloatProperty(name);
    }

    /** @see javax.jms.Message#getDoubleProperty */
    public synchronized double getDoubleProperty(String name) throws JMSException
    {
        return getRPMessage().getDoubleProperty(name);
    }

    /** @see javax.jms.Message#getObjectProperty */
    public synchronized Object getObjectProperty(String name) throws JMSException
    {
        return getRPMessage().getObjectProperty(name);
    }

    /** @see javax.jms.Message#getPropertyNames */
    public synchronized Enumeration getPropertyNames() throws JMSException
    {
        // The provider's enumeration is passed back unchanged; property names are not filtered or
        // copied.
        return getRPMessage().getPropertyNames();
    }

    /** @see javax.jms.Message#setBooleanProperty */
    public synchronized void setBooleanProperty(String name, boolean value) throws JMSException
    {
        getRPMessage().setBooleanProperty(name, value);
    }

    /** @see javax.jms.Message#setByteProperty */
    public synchronized void setByteProperty(String name, byte value) throws JMSException
    {
        getRPMessage().setByteProperty(name, value);
    }

    /** @see javax.jms.Message#setShortProperty */
    public synchronized void setShortProperty(String name, short value) throws JMSException
    {
        getRPMessage().setShortProperty(name, value);
    }

    /** @see javax.jms.Message#setIntProperty */
    public synchronized void setIntProperty(String name, int value) throws JMSException
    {
        getRPMessage().setIntProperty(name, value);
    }

    /** @see javax.jms.Message#setLongProperty */
    public synchronized void setLongProperty(String name, long value) throws JMSException
    {
        getRPMessage().setLongProperty(name, value);
    }

    /** @see javax.jms.Message#setFloatProperty */
    public synchronized void setFloatProperty(String name, float value) throws JMSException
    {
        getRPMessage().setFloatProperty(name, value);
    }

    /** @see javax.jms.Message#setDoubleProperty */
    public synchronized void setDoubleProperty(String name, double value) throws JMSException
    {
        getRPMessage().setDoubleProperty(name, value);
    }

    /** @see javax.jms.Message#setStringProperty */
    public synchronized void setStringProperty(String name, String value) throws JMSException
    {
        getRPMessage().setStringProperty(name, value);
    }

    /** @see javax.jms.Message#setObjectProperty */
    public synchronized void setObjectProperty(String name, Object value) throws JMSException
    {
        getRPMessage().setObjectProperty(name, value);
    }

    /** @see javax.jms.Message#acknowledge */
    public synchronized void acknowledge() throws JMSException
    {
        // Calls acknowledge on the provider message, so what gets acknowledged is decided by the
        // provider session that delivered it.
        getRPMessage().acknowledge();
    }

    /** @see javax.jms.Message#clearBody */
    public synchronized void clearBody() throws JMSException
    {
        // Clears the body of the provider message that all wrappers of it share.
        getRPMessage().clearBody();
    }

    /**
     * Public and synchronized route to the provider message for callers outside the package; it
     * returns the same object as unwrapmsg and getRPMessage.
     */
    public synchronized javax.jms.Message unwrapMessage() throws JMSException
    {
        return rpMessage;
    }
    
    /**
     * Unsynchronized, final accessor used by subclasses before casting to their own message type.
     */
    final javax.jms.Message unwrapmsg()
    {
        return rpMessage;
    }

    /**
     * Every forwarding method reaches the provider message through here. It needs no lock because
     * rpMessage is final.
     */
    final javax.jms.Message getRPMessage()
    {
        return rpMessage;
    }

    
}
