/*
 * Adapter-side queue browser that forwards to the resource provider's browser while guarding state
 * with the owning SessionWrapper's lock. Each accessor takes that lock and checks that the browser
 * is open before delegating. Enumeration elements that are Messages are handed out as adapter
 * wrappers, other elements unchanged. Creating a browser disables connection sharing on its
 * session, and a browser cannot be dissociated from its physical session.
 */
package oracle.j2ee.ra.jms.generic;

import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.resource.ResourceException;

/** Wraps a queue browser obtained from the resource provider.
  */
final class BrowserWrapper
      extends SessionChild
      implements QueueBrowser
{
    //-----------------------------------------------------------------------
    // methods defined by QueueBrowser.

    public void close()
      throws JMSException
    {
        enterMajor("close");

        //  Only the closed flag is set under the session lock; the
        //  provider's browser is closed outside of it.
        synchronized(raSession)
        {
            closed = true;
        }
        // The browser is marked closed and unregistered before the provider close runs, so a
        // failing provider close still leaves this wrapper closed.
        unregisterMBean();

        // The finally block makes exitMajor pair with enterMajor even when the provider close
        // throws.
        try
        {
            rpQueueBrowser.close();
        }
        finally
        {
            exitMajor("close");
        }
    }

    public Enumeration getEnumeration()
      throws JMSException
    {
        synchronized(raSession)
        {
            checkOpen("getEnumeration");

            Enumeration rpEnumeration = rpQueueBrowser.getEnumeration();
            // A null enumeration from the provider is passed through as null rather than wrapped.
            if(rpEnumeration == null) return(null);
            return(new EnumerationWrapper(rpEnumeration));
        }
    }

    public Queue getQueue()
      throws JMSException
    {
        synchronized(raSession)
        {
            checkOpen("getQueue");
            // Returns the adapter queue object given at construction, not the provider's queue.
            return(raQueue);
        }
    }

    public String getMessageSelector()
      throws JMSException
    {
        synchronized(raSession)
        {
            checkOpen("getMessageSelector");
            return(rpQueueBrowser.getMessageSelector());
        }
    }

    //-----------------------------------------------------------------------


    BrowserWrapper(
      SessionWrapper        raSession,
      AdminObjectQueueImpl  raQueue,
      QueueBrowser          rpQueueBrowser)
        throws JMSException
    {
        super(raSession);
        this.rpQueueBrowser = rpQueueBrowser;
        this.raQueue        = raQueue;

        // Every browser creation disables sharing on its session; a JMSException from this call
        // escapes the constructor.
        raSession.disableConnectionSharing();
    }

    final void dissociate()
    throws ResourceException
    {
        // Always fails, so callers that dissociate session children must handle a
        // ResourceException from any browser.
        throw new ResourceException("Can not dissociate BrowserWrapper from physical session.");
    }

    //-----------------------------------------------------------------------
    // Implementation specific.

    private final QueueBrowser          rpQueueBrowser;


    private final AdminObjectQueueImpl  raQueue;

    //-----------------------------------------------------------------------

    /**
     * wrapper to handle Message objects in getEnumeration.
     */
    private static class EnumerationWrapper
			 implements Enumeration
    {
	EnumerationWrapper(
	  Enumeration rpEnumeration)
	{
	    this.rpEnumeration = rpEnumeration;
	}

	//-----------------------------------------------------------------------
        // methods defined by Enumeration.

        public boolean hasMoreElements()
        {
	    return(rpEnumeration.hasMoreElements());
        }

        public Object nextElement()
        {
	    Object element = rpEnumeration.nextElement();
            Message rpMessage;
            try
            {
                rpMessage = (Message)element;
            }
            catch(ClassCastException e)
            {
                // Elements that are not Messages are returned as they are, without wrapping.
                return(element);
            }

            return(RAUtils.wrapMessage(rpMessage));
        }

        //-----------------------------------------------------------------------

	private final Enumeration rpEnumeration;
    }
}
