/*
 * Checks JMSActivationSpec in two ways: validate must report every missing or contradictory
 * property in one InvalidPropertyException, and the String and int setters must refuse bad values
 * by throwing IllegalArgumentException while keeping the value already set. Expected texts are
 * built with RAErrors.getMessage and the same keys and arguments, so the tests follow any change
 * in the message wording.
 */
package oracle.j2ee.ra.jms.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.resource.spi.InvalidPropertyException;

import org.junit.Test;

/** Job 15: activation spec validation. */
public class ActivationSpecTest
{
    @Test
    public void validateNamesEveryMissingOrInvalidPropertyAtOnce() throws Exception
    {
        // A durable topic with UseExceptionQueue set and two receiver threads, but no factory,
        // destination, subscription or exception queue names, must produce all five messages
        // below.
        JMSActivationSpec topic = new JMSActivationSpec();
        topic.setDestinationType("javax.jms.Topic");
        topic.setSubscriptionDurability("Durable");
        topic.setUseExceptionQueue(true);
        topic.setReceiverThreads(2);
        assertInvalid(topic, new String[] {
            RAErrors.getMessage("GJRA-1000", "subscriptionName (required for durable topics)"),
            RAErrors.getMessage("GJRA-1000", "ExceptionQueueName (required when UseExceptionQueue is set)"),
            RAErrors.getMessage("GJRA-1006", new Integer(2), "ReceiverThreads"),
            RAErrors.getMessage("GJRA-1000", "ConnectionFactoryJndiName"),
            RAErrors.getMessage("GJRA-1000", "DestinationName")});
        // A blank spec reports only the three names every spec needs, because no topic or
        // exception queue rule applies without a type or a flag.
        assertInvalid(new JMSActivationSpec(), new String[] {
            RAErrors.getMessage("GJRA-1000", "ConnectionFactoryJndiName"),
            RAErrors.getMessage("GJRA-1000", "DestinationType"),
            RAErrors.getMessage("GJRA-1000", "DestinationName")});

        // A queue needs neither a subscription name nor a single receiver thread.
        JMSActivationSpec queue = new JMSActivationSpec();
        queue.setConnectionFactoryJndiName("cf");
        queue.setDestinationType("javax.jms.Queue");
        queue.setDestinationName("q");
        queue.setSubscriptionDurability("Durable");
        queue.setReceiverThreads(4);
        // Passing here means no exception is thrown; durability and several threads are checked
        // only for topics.
        queue.validate();
    }

    @Test
    public void settersRefuseBadValuesAndKeepTheOldOnes() throws Exception
    {
        JMSActivationSpec spec = new JMSActivationSpec();
        spec.setDestinationType("javax.jms.Queue");
        spec.setAcknowledgeMode("dups-ok-acknowledge");
        spec.setSubscriptionDurability("Durable");
        spec.setMaxDeliveryCnt(0);
        // Values are matched with case, so "javax.jms.queue" and "durable" are refused even though
        // "javax.jms.Queue" and "Durable" are accepted.
        refused(spec, "setDestinationType", "javax.jms.queue", RAErrors.getMessage("GJRA-1800", "javax.jms.queue"));
        refused(spec, "setAcknowledgeMode", "Client-acknowledge", RAErrors.getMessage("GJRA-1801", "Client-acknowledge"));
        refused(spec, "setSubscriptionDurability", "durable", RAErrors.getMessage("GJRA-1802", "durable"));
        try {
            spec.setMaxDeliveryCnt(-1);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals(RAErrors.getMessage("GJRA-1804", new Integer(-1)), e.getMessage());
        }
        assertEquals("javax.jms.Queue", spec.getDestinationType());
        // The accepted "dups-ok-acknowledge" reads back as "Dups-ok-acknowledge", so the getter
        // gives the capitalised form while a wrongly cased "Client-acknowledge" is refused.
        assertEquals("Dups-ok-acknowledge", spec.getAcknowledgeMode());
        assertEquals("Durable", spec.getSubscriptionDurability());
        assertEquals(0, spec.getMaxDeliveryCnt());
    }

    /**
     * Only containment is checked, so the order of the messages inside the single exception text
     * does not matter, and extra messages are allowed.
     */
    private static void assertInvalid(JMSActivationSpec spec, String[] messages)
    {
        try {
            spec.validate();
            fail();
        } catch (InvalidPropertyException e) {
            for (String m : messages) {
                assertTrue(e.getMessage() + " lacks " + m, e.getMessage().contains(m));
            }
        }
    }

    private static void refused(JMSActivationSpec spec, String setter, String value, String message) throws Exception
    {
        try {
            // Reflection lets one helper drive each String setter by name; the setter's own
            // exception comes back wrapped in InvocationTargetException, so its cause is the one
            // checked. The AssertionError from fail is not caught here.
            JMSActivationSpec.class.getMethod(setter, String.class).invoke(spec, value);
            fail(setter);
        } catch (java.lang.reflect.InvocationTargetException e) {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
            assertEquals(message, e.getCause().getMessage());
        }
    }
}
