/*
 * Stand-in for the application server's XA resource event type, which can't be had: compiled
 * with the adapter, left out of its jar.
 */
package oracle.oc4j.sql;

import java.util.EventObject;

public class DataSourceConnectionXAResourceEvent extends EventObject
{
    public DataSourceConnectionXAResourceEvent(Object source)
    {
        super(source);
    }
}
