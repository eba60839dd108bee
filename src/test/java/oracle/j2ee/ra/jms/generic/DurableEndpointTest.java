/*
 * Compares a durable and a non-durable topic endpoint across deactivation: publishWhileDeactivated
 * activates, gets one message, deactivates, publishes during the gap, reactivates and reports
 * which text comes first. The durable spec is expected to see "while away" and the non-durable
 * spec "back".
 */
package oracle.j2ee.ra.jms.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.resource.spi.endpoint.MessageEndpointFactory;

import org.junit.Test;

/** Job 12: durable topic endpoints keep what is published while they are deactivated. */
public class DurableEndpointTest extends EndpointTestBase
{
    @Test
    public void durableEndpointGetsWhatWasPublishedWhileDeactivated() throws Exception
    {
        Topic t = host.bindTopic("NEWS");
        JMSActivationSpec spec = spec(P + "TopicConnectionFactory", "javax.jms.Topic", P + "NEWS");
        spec.setSubscriptionDurability("Durable");
        spec.setSubscriptionName("news-sub");
        spec.setClientId("news-client");
        assertEquals("while away", publishWhileDeactivated(t, spec));
    }

    @Test
    public void nonDurableEndpointMissesWhatWasPublishedWhileDeactivated() throws Exception
    {
        Topic t = host.bindTopic("GOSSIP");
        JMSActivationSpec spec = spec(P + "TopicConnectionFactory", "javax.jms.Topic", P + "GOSSIP");
        assertEquals("back", publishWhileDeactivated(t, spec));
    }

    /** Publishes one message while the endpoint is deactivated and one after; returns the first text it then gets. */
    private String publishWhileDeactivated(Topic t, JMSActivationSpec spec) throws Exception
    {
        Recorder r = new Recorder(0);
        MessageEndpointFactory f = activate(r, false, spec);
        // Waiting for the broker to count the subscriber makes sure "first" is not published
        // before the endpoint subscribes.
        awaitConsumers(t, 1);
        send(t, "first");
        assertEquals("first", ((TextMessage) r.next(5000)).getText());
        ra.endpointDeactivation(f, spec);
        send(t, "while away");

        // Reactivating with the same spec reuses the same client id and subscription name, which
        // is what lets a durable subscription resume.
        f = activate(r, false, spec);
        awaitConsumers(t, 1);
        send(t, "back");
        String text = ((TextMessage) r.next(5000)).getText();
        // For example, a durable endpoint gets "while away" and then "back", while a non-durable
        // one gets only "back"; either way no further message may follow.
        if (text.equals("while away")) {
            assertEquals("back", ((TextMessage) r.next(5000)).getText());
        }
        assertNull(r.next(200));
        ra.endpointDeactivation(f, spec);
        return text;
    }
}
