/*
 * Stand-in for the application server's local transaction event type, which can't be had:
 * compiled with the adapter, left out of its jar.
 */
package oracle.oc4j.sql;

import java.util.EventObject;

public class DataSourceConnectionLocalTxEvent extends EventObject
{
    public DataSourceConnectionLocalTxEvent(Object source)
    {
        super(source);
    }
}
