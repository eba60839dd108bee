package oracle.j2ee.ra.jms.generic;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Topic;

/** Administered destination object that resolves the resource provider's
  * destination on demand.
  */
public class AdminObjectDestinationImpl
       extends AdminObjectImpl
       implements Destination,
                  Cloneable
{

    //-------------------
    // constructors.
   /** c'tor */
   public AdminObjectDestinationImpl()
   {
       super(JMStype.JMSTYPE_UNIFIED);
   }


   /** c'tor */
   protected AdminObjectDestinationImpl(int myType)
   {
       super(myType);
   }

   /** c'tor */
   protected AdminObjectDestinationImpl(int myType, Destination rpDestination)
   {
       super(myType, rpDestination);
   }

   public synchronized String toString()
   {
       try
       {
           String name = null;
           // This may trigger a resource-provider lookup, so toString can be slow; a failed lookup
           // prints its exception in place of the name.
           Object obj = getAdminObject();
           if(obj instanceof Queue)
           {
               Queue q = (Queue)obj;
               name = q.getQueueName();
           }
           else if(obj instanceof Topic)
           {
               Topic t = (Topic)obj;
               name = t.getTopicName();
           }

           // If the resolved object is neither a Queue nor a Topic, the name stays null and prints
           // as "[null]".
           return (getClass().getName() + "[" + name + "]");
       }
       catch(JMSException je)
       {
           return (getClass().getName() + "[" + je + "]");
       }
   }

    /** Return the resource provider's destination.
      * @return The physical JMS destination. */
    final Destination getRPDestination()
      throws JMSException
    {
        try
        {
            return(getAdminObject());
        }
        catch(ClassCastException e)
        {
            throw(e);
        }
    }
}
