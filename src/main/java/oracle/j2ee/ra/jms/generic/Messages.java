/*
 * Supplies default text for message keys through Java's ListResourceBundle, which builds its key
 * lookup from the pairs that getContents returns. Each pair maps a key to a one-line description
 * of what a management bean provides.
 */
package oracle.j2ee.ra.jms.generic;

import java.util.ListResourceBundle;

/**
 * The array contents are String pairs messagekey, defaultMsg.
 */
public final class Messages extends ListResourceBundle
{
    /**
     * ListResourceBundle calls this to build its lookup table, so keys are added or changed in
     * messages_, not here.
     */
    public Object[][] getContents()
    {
        return messages_;
    }

    /**
     * Keys are case-sensitive, so lookups must use the exact spelling, such as lowercase stats but
     * capitalised Sessions.
     */
    private static final Object[][] messages_ =
        {
            { "stats", "Provide JSR77 JMS statistics supported by this MBean." }, 
            { "parent", "Provide the ObjectName of its parent JMS resource." },
            { "Sessions", "Provide the ObjectNames of all the JMS sessions of this JMS connection." },
            { "Connections", "Provide the ObjectNames of all the JMS connections of this JMS resource adapter." },
            { "Consumers", "Provide the ObjectNames of all the MessageConsumers of this JMS session." },
            { "Producers", "Provide the ObjectNames of all the MessageProducers of this JMS session." },
            { "JMSEndpoints", "Provide the ObjectNames of all the JMSEndpoints of this JMS session." }
        };
}
