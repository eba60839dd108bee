/*
 * Bridges JMS connection failures to the connector container: registered as a JMS
 * ExceptionListener, it turns each JMSException into a CONNECTION_ERROR_OCCURRED event and passes
 * it to every registered ConnectionEventListener. sendEvent also carries close and
 * local-transaction events, building a ConnectionEvent whose source is the owning managed
 * connection. Listener registration and event delivery share the instance lock.
 */
package oracle.j2ee.ra.jms.generic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ManagedConnection;

public final class JMSConnectionEventListener extends raObject implements ExceptionListener {
    protected JMSConnectionEventListener(ManagedConnectionImpl mc) {
        super(mc);
        m_mc = mc;
        // A set, so adding the same listener twice still gives one callback per event, and a
        // single removeListener call drops it.
        m_listeners = new HashSet();
    }

    /**
     * JMS ExceptionListener Method - called when a JMS exception occurs
     */
    public synchronized void onException(JMSException je) {
        // The handle argument is null, so the error event carries only the JMSException and the
        // connection as source.
        sendEvent(ConnectionEvent.CONNECTION_ERROR_OCCURRED, je, null);
    }

    /**
     * One event object is shared by all listeners. add and remove lock the same monitor, so other
     * threads cannot change the set during delivery. Delivery runs over a copy of the set, so a
     * listener may add or remove listeners from its own callback.
     */
    protected synchronized void sendEvent(int evtype, Exception ex, Object conhandle) {
        enterMajor("sendEvent", new Integer(evtype), m_mc);
        try {

            ConnectionEvent ev = null;
            // The constructor that takes an exception is used only when there is one to carry.
            if (ex == null) {
                ev = new ConnectionEvent(m_mc, evtype);
            } else {
                ev = new ConnectionEvent(m_mc, evtype, ex);
            }
            // A handle is attached only when the caller supplies one, such as for a close event.
            if (conhandle != null) {
                ev.setConnectionHandle(conhandle);
            }
            Iterator it = new ArrayList(m_listeners).iterator();
            ConnectionEventListener cel;
            while (it.hasNext()) {
                cel = (ConnectionEventListener) it.next();
                switch (evtype) {
                    case ConnectionEvent.CONNECTION_CLOSED:
                        debug("sendEvent", "CLOSE event");
                        cel.connectionClosed(ev);
                        break;
                    case ConnectionEvent.LOCAL_TRANSACTION_STARTED:
                        debug("sendEvent", "TXSTART event");
                        cel.localTransactionStarted(ev);
                        break;
                    case ConnectionEvent.LOCAL_TRANSACTION_COMMITTED:
                        debug("sendEvent", "TXCOMMIT event");
                        cel.localTransactionCommitted(ev);
                        break;
                    case ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK:
                        debug("sendEvent", "TXROLLBACK event");
                        cel.localTransactionRolledback(ev);
                        break;
                    case ConnectionEvent.CONNECTION_ERROR_OCCURRED:
                        debug("sendEvent", "ERROR event");
                        cel.connectionErrorOccurred(ev);
                        break;
                    // The type is checked only inside the loop, so with no listeners registered an
                    // unknown type returns without reaching this branch.
                    default:
                        RAUtils.toIllegalArgumentException(this, "Bad event, type: " + evtype);
                        break;
                }
            }
        } finally {
            // Runs even when a listener throws, so every enterMajor is matched by an exitMajor.
            exitMajor("sendEvent");
        }
    }

    protected synchronized void addListener(ConnectionEventListener cel) {
        m_listeners.add(cel);
    }

    protected synchronized void removeListener(ConnectionEventListener cel) {
        m_listeners.remove(cel);
    }

    //--member var
    private final ManagedConnection m_mc;
    private HashSet m_listeners;
}
