package oracle.j2ee.ra.jms.generic;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * This wrapper holds a JMS 1.1-style MessageListener and internally converts
 * RPMessages to RAMessages before passing the message to the user's listener.
 * Simple as that.
 */
final class MessageListenerWrapper implements MessageListener {
    
    /** The user's listener. Exposed only to this class. */
    private final MessageListener messageListener;
    
    /**
     * Every provider message is wrapped before the user's listener sees it.
     */
    public void onMessage(Message message) {
        messageListener.onMessage(RAUtils.wrapMessage(message));
    }

    private MessageListenerWrapper(MessageListener l) {
        messageListener = l;
    } // ctor
    
    static MessageListenerWrapper wrap(MessageListener messageListener)
    {
        return new MessageListenerWrapper(messageListener);
    }
    
    /**
     * Returns null for null, because casting null succeeds. Any listener not created by wrap()
     * causes a JMSException with the ClassCastException linked.
     */
    static MessageListener unwrap(MessageListener allegedRAMessageListener)
        throws JMSException
    {
        // this method unwraps all the way to the user's MessageListener
        final MessageListenerWrapper listener;
        try {
            listener = (MessageListenerWrapper) allegedRAMessageListener;
        } catch(ClassCastException cce) {
            final JMSException e = new JMSException("expected GJRA MessageListenerWrapper, got foreign message listener");
            e.setLinkedException(cce);
            e.fillInStackTrace();
            throw e;
        }
        return (listener==null) ? null : listener.messageListener;
    } // unwrap

} // class MessageListenerWrapper
