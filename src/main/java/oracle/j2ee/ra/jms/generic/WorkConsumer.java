package oracle.j2ee.ra.jms.generic;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageEOFException;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.XAConnection;
import javax.jms.XAConnectionFactory;
import javax.jms.XASession;
import javax.resource.spi.endpoint.MessageEndpoint;
import javax.resource.spi.endpoint.MessageEndpointFactory;
import javax.resource.spi.work.Work;
import javax.transaction.xa.XAResource;

/**
 * One listener thread of an EndpointConsumer, run as Work on the adapter's work manager. It opens
 * its own provider connection, session and consumer, receives from the endpoint's destination and
 * hands each message to a message endpoint, until it is told to close, has been idle too long or
 * the provider fails. Each change of its own state is reported to the EndpointConsumer through
 * threadStateChange; m_desiredState, set by other threads, is guarded by this object's lock.
 */
final class WorkConsumer extends raObject implements Work {

    static final int STATE_RUNNING = 0;
    static final int STATE_SUSPENDED = 1;
    static final int STATE_CLOSE = 2;

    /**
     * What a worker reports of itself when it is given a desired state.
     */
    static final class Status {
        Status(long workerID, int state, int desiredState) {
            this.workerID = workerID;
            this.state = state;
            this.desiredState = desiredState;
        }

        public String toString() {
            return "worker " + workerID + " state " + state + " desired " + desiredState;
        }

        final long workerID;
        final int state;
        final int desiredState;
    }

    WorkConsumer(EndpointConsumer ec, long workerID) {
        super(ec);
        m_ec = ec;
        m_workerID = workerID;
    }

    long getWorkerID() {
        return m_workerID;
    }

    synchronized Status setDesiredState(int desiredState) {
        m_desiredState = desiredState;
        // wakes a suspended worker
        notifyAll();
        return new Status(m_workerID, m_state, desiredState);
    }

    /**
     * Work.release: asks the worker to close; it notices within one poll interval.
     */
    public void release() {
        setDesiredState(STATE_CLOSE);
    }

    public void run() {
        enterMajor("run");
        try {
            open();
            consume();
        } catch (Throwable t) {
            m_shutdownReason = t.toString();
        } finally {
            closeJMS();
            exitMajor("run");
            // The EndpointConsumer unlinks an exited worker, and may start another one.
            setState(STATE_CLOSE);
        }
    }

    public String toString() {
        return "WorkConsumer[" + m_workerID + "]";
    }

    /**
     * Takes what it needs from the EndpointConsumer first: its getters refuse once it is closing,
     * and the worker then still finishes its delivery.
     */
    private void open() throws Exception {
        JMSActivationSpec aspec = m_aspec = m_ec.getActivationSpec();
        m_endpointFactory = m_ec.getEndpointFactory();
        m_onMessage = m_ec.getOnMessageMethod();
        m_exceptionQueue = m_ec.getExceptionQueueDestination();
        Object factory = m_ec.getFactoryObject();
        String user = aspec.getResUser();
        String pwd = aspec.getResPassword();

        // JMS 1.1 factories of every domain are ConnectionFactory or XAConnectionFactory, and
        // their sessions take consumers of every domain.
        if (m_ec.isTransacted() || !(factory instanceof ConnectionFactory)) {
            XAConnectionFactory xf = (XAConnectionFactory) factory;
            m_conn = RAUtils.isNull(user) ? xf.createXAConnection() : xf.createXAConnection(user, pwd);
        } else {
            ConnectionFactory cf = (ConnectionFactory) factory;
            m_conn = RAUtils.isNull(user) ? cf.createConnection() : cf.createConnection(user, pwd);
        }
        if (!RAUtils.isNull(aspec.getClientId())) {
            m_conn.setClientID(aspec.getClientId());
        }

        if (m_ec.isTransacted()) {
            // The endpoint enlists the session's XAResource, so receive and delivery are one
            // transaction.
            XASession xs = ((XAConnection) m_conn).createXASession();
            m_session = xs.getSession();
            m_xares = xs.getXAResource();
            m_xares.setTransactionTimeout((int) (aspec.getTransactionTimeout() / 1000));
        } else {
            m_session = m_conn.createSession(false, aspec.getAckMode());
        }

        Destination dest = m_ec.getOnMessageDestination();
        m_isTopic = dest instanceof Topic;
        String selector = aspec.getMessageSelector();
        if (aspec.isDestinationDurable() && dest instanceof Topic) {
            m_consumer = m_session.createDurableSubscriber((Topic) dest, aspec.getSubscriptionName(), selector, false);
        } else {
            m_consumer = m_session.createConsumer(dest, selector);
        }
        m_conn.start();
        ltdebug("open", this, dest);
    }

    /**
     * Polls until told to close. A worker busy without a pause for ListenerThreadMinBusyDuration
     * asks for another one, but on a topic, where each worker would get every message; a worker
     * idle for ListenerThreadMaxIdleDuration exits, unless it is the first or the last.
     */
    private void consume() throws Exception {
        JMSActivationSpec aspec = m_aspec;
        long busySince = 0;
        long lastMessage = System.currentTimeMillis();

        while (awaitRunning()) {
            boolean got = pollOnce(aspec.getListenerThreadMaxPollInterval());
            long now = System.currentTimeMillis();
            if (got) {
                lastMessage = now;
                if (busySince == 0) {
                    busySince = now;
                } else if (now - busySince >= aspec.getListenerThreadMinBusyDuration() && !m_isTopic) {
                    m_ec.addThread(this, now - busySince);
                    busySince = now;
                }
            } else {
                busySince = 0;
                if (now - lastMessage >= aspec.getListenerThreadMaxIdleDuration()
                    && m_workerID != EndpointConsumer.FIRST_WORKER_ID && m_ec.numThreads() > 1) {
                    m_shutdownReason = "idle";
                    return;
                }
            }
        }
        m_shutdownReason = "closed";
    }

    /**
     * Waits while suspended; true when the worker is to go on running.
     */
    private boolean awaitRunning() throws InterruptedException {
        int desired;
        synchronized (this) {
            desired = m_desiredState;
        }
        if (desired == STATE_SUSPENDED) {
            setState(STATE_SUSPENDED);
            synchronized (this) {
                while (m_desiredState == STATE_SUSPENDED) {
                    wait();
                }
                desired = m_desiredState;
            }
            if (desired == STATE_RUNNING) {
                setState(STATE_RUNNING);
            }
        }
        return desired == STATE_RUNNING;
    }

    /**
     * One receive, with an endpoint of its own; true when a message was received. For transacted
     * delivery the transaction spans the receive and onMessage.
     */
    private boolean pollOnce(long wait) throws Exception {
        MessageEndpoint ep = m_endpointFactory.createEndpoint(m_xares);
        try {
            if (m_xares != null) {
                ep.beforeDelivery(m_onMessage);
            }
            Message msg = null;
            try {
                msg = m_consumer.receive(wait);
                if (msg != null) {
                    deliver(ep, msg);
                }
            } finally {
                if (m_xares != null) {
                    ep.afterDelivery();
                }
            }
            return msg != null;
        } finally {
            ep.release();
        }
    }

    /**
     * Transacted: the endpoint rolls a failed delivery back and the provider delivers the message
     * again, so failures are counted here by message id. Otherwise the message is acknowledged
     * already, and is delivered again at once. After MaxDeliveryCnt failures it is given up.
     */
    private void deliver(MessageEndpoint ep, Message msg) throws Exception {
        int max = m_aspec.getMaxDeliveryCnt();
        if (m_xares != null) {
            String id = msg.getJMSMessageID();
            Integer failed = (Integer) m_failures.get(id);
            if (failed != null && failed.intValue() >= max) {
                m_failures.remove(id);
                giveUp(msg);
            } else if (onMessage(ep, msg)) {
                m_failures.remove(id);
            } else {
                m_failures.put(id, new Integer(failed == null ? 1 : failed.intValue() + 1));
            }
        } else {
            for (int failed = 1; !onMessage(ep, msg); failed++) {
                if (failed >= max) {
                    giveUp(msg);
                    return;
                }
                // The retry reads the body from its start again.
                if (msg instanceof BytesMessage) {
                    ((BytesMessage) msg).reset();
                } else if (msg instanceof StreamMessage) {
                    ((StreamMessage) msg).reset();
                }
            }
        }
    }

    private boolean onMessage(MessageEndpoint ep, Message msg) {
        try {
            m_onMessage.invoke(ep, new Object[] { msg });
            return true;
        } catch (Exception ex) {
            // An InvocationTargetException carries what onMessage threw.
            ltdebug("onMessage", this, ex);
            return false;
        }
    }

    /**
     * Sends a copy of the message to the exception queue, through the worker's own session (in
     * the same transaction when transacted), or drops it with warning GJRA-2301.
     */
    private void giveUp(Message msg) throws Exception {
        if (m_exceptionQueue == null) {
            warn("giveUp", RAErrors.getMessage("GJRA-2301"), msg.getJMSMessageID());
            return;
        }
        Message copy = copyMessage(msg, m_aspec.getIncludeBodiesInExceptionQueue());
        MessageProducer producer = m_session.createProducer(m_exceptionQueue);
        try {
            producer.send(copy);
        } finally {
            producer.close();
        }
    }

    private Message copyMessage(Message msg, boolean withBody) throws JMSException {
        Message copy;
        if (!withBody) {
            copy = m_session.createMessage();
        } else if (msg instanceof TextMessage) {
            copy = m_session.createTextMessage(((TextMessage) msg).getText());
        } else if (msg instanceof ObjectMessage) {
            copy = m_session.createObjectMessage(((ObjectMessage) msg).getObject());
        } else if (msg instanceof BytesMessage) {
            BytesMessage in = (BytesMessage) msg;
            BytesMessage out = m_session.createBytesMessage();
            in.reset();
            byte[] body = new byte[(int) in.getBodyLength()];
            in.readBytes(body);
            out.writeBytes(body);
            copy = out;
        } else if (msg instanceof MapMessage) {
            MapMessage in = (MapMessage) msg;
            MapMessage out = m_session.createMapMessage();
            for (Enumeration e = in.getMapNames(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                out.setObject(name, in.getObject(name));
            }
            copy = out;
        } else if (msg instanceof StreamMessage) {
            StreamMessage in = (StreamMessage) msg;
            StreamMessage out = m_session.createStreamMessage();
            in.reset();
            try {
                for (;;) {
                    out.writeObject(in.readObject());
                }
            } catch (MessageEOFException eof) {
            }
            copy = out;
        } else {
            copy = m_session.createMessage();
        }
        for (Enumeration e = msg.getPropertyNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            copy.setObjectProperty(name, msg.getObjectProperty(name));
        }
        return copy;
    }

    private void setState(int newState) {
        int oldState;
        synchronized (this) {
            oldState = m_state;
            m_state = newState;
        }
        m_ec.threadStateChange(this, oldState, newState);
    }

    /**
     * Closing the connection closes the session and consumer opened on it.
     */
    private void closeJMS() {
        if (m_conn != null) {
            try {
                m_conn.close();
            } catch (Throwable t) {
                ltdebug("closeJMS", this, t);
            }
        }
    }

    final NList.Node parentLink = new NList.Node(this);
    String m_shutdownReason;
    private final EndpointConsumer m_ec;
    private final long m_workerID;
    private JMSActivationSpec m_aspec;
    private MessageEndpointFactory m_endpointFactory;
    private Method m_onMessage;
    private Destination m_exceptionQueue;
    private int m_state = STATE_RUNNING;
    private int m_desiredState = STATE_RUNNING;
    private Connection m_conn;
    private Session m_session;
    private XAResource m_xares;
    private MessageConsumer m_consumer;
    private boolean m_isTopic;
    private final Map m_failures = new HashMap();
}
