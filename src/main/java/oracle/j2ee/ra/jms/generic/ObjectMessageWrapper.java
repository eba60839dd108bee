/*
 * Adds ObjectMessage body access to MessageWrapper by casting the wrapped provider message to
 * ObjectMessage and forwarding getObject and setObject to it. The constructor only accepts an
 * ObjectMessage, so the cast in unwrap always succeeds.
 */
package oracle.j2ee.ra.jms.generic;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

public final class ObjectMessageWrapper extends MessageWrapper implements ObjectMessage
{
    public ObjectMessageWrapper(ObjectMessage m)
    {
        super(m);
    }

    /** @see javax.jms.ObjectMessage#getObject */
    public synchronized Serializable getObject() throws JMSException
    {
        return unwrap().getObject();
    }

    /** @see javax.jms.ObjectMessage#setObject */
    public synchronized void setObject(Serializable object) throws JMSException
    {
        unwrap().setObject(object);
    }
    
    private ObjectMessage unwrap()
    {
        return (ObjectMessage) super.unwrapmsg();
    }
}
