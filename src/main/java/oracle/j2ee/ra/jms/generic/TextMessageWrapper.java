package oracle.j2ee.ra.jms.generic;

import javax.jms.JMSException;
import javax.jms.TextMessage;

/**
 * Forwards the text accessors to the provider TextMessage while holding the wrapper's lock.
 */
public final class TextMessageWrapper extends MessageWrapper implements
                TextMessage {

    public TextMessageWrapper( final TextMessage message ) {
        super(message);
    }

    /**
     * {@inheritDoc}.
     */
    public synchronized void setText( final String text ) throws JMSException {
        unwrap().setText(text);
    }

    /**
     * {@inheritDoc}.
     */
    public synchronized String getText() throws JMSException {
        return unwrap().getText();
    }

    /**
     * Private unwrapping of the resource provider message. The supertype
     * unwrapper is type-specific, so cast the result.
     */
    private TextMessage unwrap() {
        // The cast holds because the constructor accepts only a TextMessage and hands it to
        // MessageWrapper.
        return (TextMessage) super.unwrapmsg();
    }

}
