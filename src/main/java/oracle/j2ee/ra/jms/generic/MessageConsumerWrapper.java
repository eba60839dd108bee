/*
 * Builds consumer wrappers that pair the adapter's session and destination with a consumer created
 * on the resource provider's session. One of three static factories picks a subclass by which
 * arguments are supplied: destination only, destination plus selector, or destination, selector
 * and noLocal. Each subclass constructor runs the shared base constructor, stores its own
 * arguments, then calls associate. associate gets the provider session from the wrapped session,
 * creates the provider consumer with the matching createConsumer overload and stores it in
 * rpConsumer. nullifyMessageConsumer clears that reference, and a later associate call builds a
 * new consumer from the stored arguments.
 */
package oracle.j2ee.ra.jms.generic;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Session;

/**
 * Wrapper class for delegating all MessageConsumer methods to the resource provider implementation.
 */

abstract class MessageConsumerWrapper extends CommonConsumerWrapper implements MessageConsumer
{

    /**
     * The consumer that is associated with the particular MessageConsumer
     */
    volatile MessageConsumer rpConsumer;
    
    /**
     * Adapter-side destination, kept so associate can rebuild the consumer; it may be null, in
     * which case getDest passes null to the provider's createConsumer.
     */
    final AdminObjectDestinationImpl raDestination;

    /**
     * Used when neither a selector nor noLocal is given. The returned wrapper already holds a
     * provider consumer, because the constructor calls associate.
     */
    static MessageConsumerWrapper createConsumer(SessionWrapper raSession, AdminObjectDestinationImpl raDestination)
        throws JMSException
    {
        return new PlainConsumerWrapper(raSession, raDestination);
    }

    /**
     * Same as the plain factory, but the selector string is kept in the wrapper and passed to the
     * provider on every associate.
     */
    static MessageConsumerWrapper createConsumer(
        SessionWrapper raSession,
        AdminObjectDestinationImpl raDestination,
        String messageSelector)
        throws JMSException
    {
        return new SelectorConsumerWrapper(raSession, raDestination, messageSelector);
    }

    /**
     * Both selector and noLocal are stored, so a consumer rebuilt later filters the same way as
     * the first one.
     */
    static MessageConsumerWrapper createConsumer(
        SessionWrapper raSession,
        AdminObjectDestinationImpl raDestination,
        String messageSelector,
        boolean noLocal)
        throws JMSException
    {
        return new NoLocalConsumerWrapper(raSession, raDestination, messageSelector, noLocal);
    }

    final MessageConsumer getMessageConsumer()
    {
        return rpConsumer;
    }
    
    /**
     * Only drops the reference and does not close the provider consumer, so any close has to
     * happen before this call.
     */
    final void nullifyMessageConsumer() {
        rpConsumer = null;
    }

    /**
     * Each subclass must create the provider consumer from its stored arguments, set rpConsumer
     * and return the same object.
     */
    abstract MessageConsumer associate() throws JMSException;

    /**
     * The name given to the common wrapper comes from RAUtils.getDestName on the adapter
     * destination, not from the provider destination.
     */
    private MessageConsumerWrapper(SessionWrapper aSession, AdminObjectDestinationImpl aDestination)
        throws JMSException
    {
        super(aSession, RAUtils.getDestName(aDestination));
        raDestination = aDestination;
        // A topic destination, recognised by its adapter type, turns off connection sharing on the
        // session before any consumer is created.
        if (aDestination instanceof AdminObjectTopicImpl)
            aSession.disableConnectionSharing();
    }

    Destination getDest() throws JMSException {
    	return raDestination == null ? null : raDestination.getRPDestination();
    }

    /**
     * Consumer without a message selector.
     */
    private static final class PlainConsumerWrapper extends MessageConsumerWrapper
    {
        PlainConsumerWrapper(SessionWrapper aSession, AdminObjectDestinationImpl aDestination) throws JMSException
        {
            super(aSession, aDestination);
            // associate runs only after super has set raSession and raDestination, which getDest
            // and the provider call need.
            associate();
        }
        
        final MessageConsumer associate() throws JMSException
        {
            Session rp_session = raSession.getRPSession();
            final MessageConsumer result = rp_session.createConsumer(getDest());
            rpConsumer = result;
            return result;
        }
    }

    /**
     * Consumer with a message selector.
     */
    private static final class SelectorConsumerWrapper extends MessageConsumerWrapper
    {
        private final String messageSelector;
        SelectorConsumerWrapper(
            SessionWrapper aSession, 
            AdminObjectDestinationImpl aDestination, 
            String msgSelector) 
            throws JMSException
        {
            super(aSession, aDestination);
            messageSelector = msgSelector;
            // Must follow the assignment of messageSelector; calling it earlier would send a null
            // selector to the provider.
            associate();
        }
        
        final MessageConsumer associate() throws JMSException
        {
            Session rp_session = raSession.getRPSession();
            final MessageConsumer result = rp_session.createConsumer(getDest(), messageSelector);
            rpConsumer = result;
            return result;
        }
    }

    /**
     * Consumer with a message selector and the noLocal flag.
     */
    private static final class NoLocalConsumerWrapper extends MessageConsumerWrapper
    {
        private final String messageSelector;
        private final boolean noLocal;
        NoLocalConsumerWrapper(
            SessionWrapper aSession, 
            AdminObjectDestinationImpl aDestination, 
            String msgSelector, 
            boolean nolocal) 
            throws JMSException
        {
            super(aSession, aDestination);
            this.messageSelector = msgSelector;
            this.noLocal = nolocal;
            // Both fields are set first, so the provider consumer is built with the caller's
            // selector and noLocal flag.
            associate();
        }
        
        final MessageConsumer associate() throws JMSException
        {
            Session rp_session = raSession.getRPSession();
            final MessageConsumer result = rp_session.createConsumer(getDest(), messageSelector, noLocal);
            rpConsumer = result;
            return result;
        }
    }
}
