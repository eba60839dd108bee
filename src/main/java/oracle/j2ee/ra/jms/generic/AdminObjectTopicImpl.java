package oracle.j2ee.ra.jms.generic;

import javax.jms.JMSException;
import javax.jms.Topic;

/** Administered topic object that resolves the resource provider's
  * topic on demand.
  */
public class AdminObjectTopicImpl
       extends AdminObjectDestinationImpl
       implements Topic
{
    //-------------------
    // constructors.
    /** c'tor */
    public AdminObjectTopicImpl()
    {
        super(JMStype.JMSTYPE_TOPIC);
    }

    /** c'tor */
    protected AdminObjectTopicImpl(Topic rpTopic)
    {
        super(JMStype.JMSTYPE_TOPIC, rpTopic);
    }


    /**
     * Returns the name of this <code>Topic</code>.
     *
     * @return		  	a provider-specific Topic name
     */

    public synchronized String getTopicName()
      throws JMSException
    {
        // May trigger the first lookup. A resolved object that is not a Topic fails here with a
        // ClassCastException.
        Topic t = (Topic)this.getAdminObject();
        return(t.getTopicName());
    }

   public synchronized String toString()
   {
       try
       {
           // Resolves the topic if needed. If the name cannot be read, toString returns null
           // instead of a string.
           String name = this.getTopicName();
           return (getClass().getName() + "[" + name + "]");
       }
       catch(JMSException je)
       {
           return (null);
       }
   }


    /** Return the resource provider's topic.
      * @return The physical JMS topic. */
    final Topic getRPTopic()
      throws JMSException
    {
        try
        {
            return((Topic)getAdminObject());
        }
        catch(ClassCastException e)
        {
            throw(e);
        }
    }
}
