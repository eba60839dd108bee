/*
 * Wraps a provider MessageProducer for one adapter destination. Unlike the consumer wrapper, the
 * constructor does not create the provider producer; associate must be called to build it from the
 * session's provider session. nullifyMessageProducer drops it again.
 */
package oracle.j2ee.ra.jms.generic;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;

final class MessageProducerWrapper extends CommonProducerWrapper implements MessageProducer
{
    private MessageProducer rpMessageProducer;
    private final AdminObjectDestinationImpl raDestination;
    
    public Destination getDestination()
        throws JMSException
    {
        // Locks the owning session and checks that the producer is open, then returns the adapter
        // destination, not the provider one.
        synchronized(raSession)
        {
            checkOpen("getDestination");
            return raDestination;
        }
    } // getDestination
    

    MessageProducerWrapper(SessionWrapper aSession, AdminObjectDestinationImpl aDestination)
        throws JMSException
    {
        super(aSession, RAUtils.getDestName(aDestination));
        raDestination = aDestination;
    }
    
    MessageProducer getMessageProducer()
    {
        return rpMessageProducer;
    }
    
    void nullifyMessageProducer() {
        rpMessageProducer = null;
    }
    
    MessageProducer associate() throws JMSException
    {
        final Session rp_session = raSession.getRPSession();
        // A null adapter destination becomes a null provider destination, which JMS treats as a
        // producer without a fixed destination.
        rpMessageProducer = rp_session.createProducer
            (raDestination == null ? null : raDestination.getRPDestination());
        return rpMessageProducer;
    }

}
