package oracle.j2ee.ra.jms.generic;

import javax.jms.JMSException;
import javax.jms.Queue;

/** Administered queue object that resolves the resource provider's
  * queue on demand.
  */
public class AdminObjectQueueImpl
       extends AdminObjectDestinationImpl
       implements Queue
{
    //-------------------
    // constructors.
    /** c'tor */
    public AdminObjectQueueImpl()
    {
        super(JMStype.JMSTYPE_QUEUE);
    }

    /** c'tor */
    protected AdminObjectQueueImpl(Queue rpQueue)
    {
        super(JMStype.JMSTYPE_QUEUE, rpQueue);
    }

    /**
     * Returns the name of this <code>Queue</code>.
     *
     * @return		  	a provider-specific Queue name
     */

    public synchronized String getQueueName()
      throws JMSException
    {
        // May trigger the first lookup. A resolved object that is not a Queue fails here with a
        // ClassCastException.
        Queue q = (Queue)this.getAdminObject();
        return(q.getQueueName());
    }

   public synchronized String toString()
   {
       try
       {
           // Resolves the queue if needed. If the name cannot be read, toString returns null
           // instead of a string.
           String qname = this.getQueueName();
           return (getClass().getName() + "[" + qname + "]");
       }
       catch(JMSException je)
       {
           return (null);
       }
   }

    /** Return the resource provider's queue.
      * @return The physical JMS queue. */
    final Queue getRPQueue()
      throws JMSException
    {
        try
        {
            return((Queue)getAdminObject());
        }
        catch(ClassCastException e)
        {
            throw(e);
        }
    }

}
