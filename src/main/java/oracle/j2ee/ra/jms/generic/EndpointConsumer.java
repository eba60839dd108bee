package oracle.j2ee.ra.jms.generic;

import java.lang.reflect.Method;
import java.util.AbstractSet;
import java.util.Iterator;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.XAConnectionFactory;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.spi.endpoint.MessageEndpointFactory;
import javax.resource.spi.work.WorkManager;

/**
 * Feeds messages from one activation to a message endpoint using WorkConsumer workers. The worker
 * counts, nextThreadID and children are guarded by threadControlLock.
 */
public final class EndpointConsumer extends raObject {

    protected EndpointConsumer(JMSResourceAdapter ra, MessageEndpointFactory mepfact, JMSActivationSpec aspec) throws ResourceException {
        super(aspec.getDestType());

        // Get resource adapter pointer
        m_ra = ra;

        // Get the activation spec
        m_aspec = aspec;

        // Get message endpoint factory
        m_endpointFactory = mepfact;

        // Setup for onMessage
        setOnMessageMethod();
        // setTransacted needs the onMessage method, so it must run after setOnMessageMethod.
        setTransacted();
        // setFactoryObject checks isTransacted, so it must run after setTransacted.
        setFactoryObject();
        setDestinations();

        // The first worker uses startWork, which blocks until the work manager has started it.
        synchronized (threadControlLock) {
            // Start first worker thread
            WorkConsumer wc = startOneWorker(nextThreadID, true);
            ++nextThreadID;
            ltdebug("ctor", "Started First worker", wc);
        }

        try {
            // A failure to attach is reported as NotSupportedException with message GJRA-2200.
            m_ra.attach(this);
        } catch (Exception jex) {
            // The worker already started is closed, so a failed activation leaves none running.
            try {
                close();
            } catch (JMSException ignored) {
            }
            RAUtils.toNotSupportedException(this, RAErrors.getMessage("GJRA-2200", m_ra), jex);
        }

        createMsg("constructor", toString() + "\n" + m_aspec.dumpConfigs());
    }

    int numThreads() {
	return this.suspendedThreads + this.runningThreads;
    }

    /**
     * Any new state other than STATE_SUSPENDED or STATE_RUNNING means the worker exited. Any old
     * state other than STATE_SUSPENDED is taken off the running count.
     */
    void threadStateChange(WorkConsumer wc, int oldState, int newState) {
        synchronized (this.threadControlLock) {
            // Mark new state
             if (oldState == WorkConsumer.STATE_SUSPENDED) {
		 this.suspendedThreads--;
             } else {
		 this.runningThreads--;
	     }

            if (newState == WorkConsumer.STATE_SUSPENDED) {
		this.suspendedThreads++;

            } else if (newState == WorkConsumer.STATE_RUNNING) {
		this.runningThreads++;

            } else {
                // thread has exited.
                ltdebug("threadStateChange", wc, wc.m_shutdownReason);
                // An exited worker is unlinked from children so that setThreadStates no longer
                // reaches it.
                wc.parentLink.remove();

                if (numThreads() != 0) {
                    return;          // other worker threads are still present
                }

                // thread has exited, but no other threads - retry

                boolean allDone = isClosed();

                if (!allDone) {
                    ltdebug("threadStateChange", "No more worker threads left -- RETRY ");

                    // If the last worker exits while the consumer is still open, a replacement is
                    // started under the same worker id. It retries every failure retry interval
                    // until one starts or the consumer closes. wait releases the lock while
                    // sleeping.
                    for (;;) {
                        try {
                            // Sleep for failure retry interval
                            debug("threadStateChange", "waiting to retry");
                            this.threadControlLock.wait(m_aspec.getEndpointFailureRetryInterval());
                        } catch (Throwable ignored) {
                        }

                        if (isClosed()) {
                            allDone = true;
                            break;
                        }

                        try {
                            // start worker thread again
                            startOneWorker(wc.getWorkerID(), true);
                            break;

                        } catch (Throwable ignored) {
                            // startOneWorker failed; repeat
                        }
                    }
                }

                // Notify preClose that all threads have exited

                if (allDone) {
                    // Wakes preClose, which waits on the same lock for the count to reach zero.
                    this.threadControlLock.notify();
                }
            }
        }
    }

    void addThread(WorkConsumer wc, long timeBusy) {
        boolean newWorker = false;
        synchronized (this.threadControlLock) {
            debug("addThread", wc.toString(), new Long(timeBusy), new Integer(numThreads()), ": Start another worker");

            // A worker is added only while the total is below the receiver thread setting and the
            // consumer is open.
            if (numThreads() < m_aspec.getReceiverThreads() && isOpen()) {
                // Need to start more threads
                newWorker = true;
            }

            if (newWorker) {
                ltdebug("addThread", wc, "Start worker " + this.nextThreadID);

                try {
                    // nextThreadID advances only when the start succeeds, so a failed id is reused
                    // next time.
                    startOneWorker(this.nextThreadID, false);
                    ++this.nextThreadID;
                } catch (NotSupportedException ignored) {
                }
            }
        }
    }

    protected JMSActivationSpec getActivationSpec() throws javax.resource.spi.IllegalStateException {
        RAUtils.assertRAClosed(this, "getActivationSpec", javax.resource.spi.IllegalStateException.class);
        return m_aspec;
    }

    protected JMSResourceAdapter getResourceAdapter() throws javax.resource.spi.IllegalStateException {
        RAUtils.assertRAClosed(this, "getResourceAdapter", javax.resource.spi.IllegalStateException.class);
        return m_ra;
    }

    protected MessageEndpointFactory getEndpointFactory() throws javax.resource.spi.IllegalStateException {
        RAUtils.assertRAClosed(this, "getEndpointFactory", javax.resource.spi.IllegalStateException.class);
        return m_endpointFactory;
    }

    private void setOnMessageMethod() throws NotSupportedException {
        try {
            // Resolves MessageListener.onMessage(Message), which is used for the transaction query
            // and for delivery.
            m_onMsgMethod = MessageListener.class.getMethod("onMessage", new Class[]{Message.class});
        } catch (NoSuchMethodException nsmex) {
            RAUtils.toNotSupportedException(this, "Failed to lookup onMessage method", nsmex);
        }
    }

    protected Method getOnMessageMethod() {
        return m_onMsgMethod;
    }

    private void setTransacted() throws NotSupportedException {
        try {
            m_isTransacted = m_endpointFactory.isDeliveryTransacted(getOnMessageMethod());
        } catch (NoSuchMethodException nsmex) {
            RAUtils.toNotSupportedException(this, "Failed to lookup onMessage method", nsmex);
        }
    }

    protected boolean isTransacted() {
        return m_isTransacted;
    }

    private void setFactoryObject() throws NotSupportedException {
        // Lookup the factory object assigned to onMessage method
        // Get the connection factory object
        String cf_name = m_aspec.getConnectionFactoryJndiName();

        try {
            // The lookup failure is reported with the JNDI name that failed.
            m_factObj = RAUtils.lookupUsingResourceProvider(this, "setFactoryObject", null, cf_name);
        } catch (ResourceException re) {
            RAUtils.toNotSupportedException(this, "failure looking up ConnectionFactoryJndiName:" + cf_name, re);
        }

        // Check for transaction state
        if (isTransacted() && !(m_factObj instanceof XAConnectionFactory)) {
            RAUtils.toNotSupportedException(this, RAErrors.getMessage("GJRA-2300", cf_name));
        }

        // we want to deal with the resource providers' factory objects (rather than our wrappers)
        // so lookup the factory resource provider object
        if (m_factObj instanceof CommonFactoryWrapper) {
	    CommonFactoryWrapper wrapper = (CommonFactoryWrapper) m_factObj;
            try {
		// get the CMCF
                m_factObj = wrapper.getCMCF().getFactory();
            } catch (ResourceException re) {
                RAUtils.toNotSupportedException(this, "failure looking up resource provider factory for " + wrapper, re);
            }
        }
    }

    protected Object getFactoryObject() throws javax.resource.spi.IllegalStateException {
        RAUtils.assertRAClosed(this, "getFactoryObject", javax.resource.spi.IllegalStateException.class);
        return m_factObj;
    }

    private void setDestinations() throws ResourceException {
        // For both onMessage and ExceptionQueue:
        // 1) lookup the JMS RP destination object, using the jndi name
        // 2) we don't want the wrapper object, so extract the RP destination object for caching

        Object destobj;
        Object exdestobj = null;

        destobj = RAUtils.lookupUsingResourceProvider(this, "setDestinations", null, m_aspec.getDestinationName() /* onMessage destination */);

        // The exception queue is looked up only when it is enabled and a name is set; otherwise
        // its destination stays null.
        if (m_aspec.getUseExceptionQueue()) {
            String exdestname = m_aspec.getExceptionQueueName();

            if (!RAUtils.isNull(exdestname)) {
                exdestobj = RAUtils.lookupUsingResourceProvider(this, "setDestinations", null, exdestname);
            }
        }

        // we want to deal with the resource providers' destination objects (rather than our wrappers)

        try {
            // Unwraps admin objects to the provider's Destination; other objects are used as they
            // were looked up.
            if (destobj instanceof AdminObjectDestinationImpl) {
                // grab the JMS RP destination for the use of onMessage
                destobj = ((AdminObjectDestinationImpl) destobj).getRPDestination();
            }
            if (exdestobj instanceof AdminObjectDestinationImpl) {
                // grab the JMS RP destination for the use of exception queue
                exdestobj = ((AdminObjectDestinationImpl) exdestobj).getRPDestination();
            }
        } catch (JMSException je) {
            RAUtils.toResourceException("setDestinations", je);
        }

        onMessageDestination = (Destination) destobj;
        exceptionQueueDestination = (Destination) exdestobj;
    }

    protected Destination getOnMessageDestination() throws javax.resource.spi.IllegalStateException {
        RAUtils.assertRAClosed(this, "getOnMessageDestination", javax.resource.spi.IllegalStateException.class);
        return onMessageDestination;
    }

    protected Destination getExceptionQueueDestination() throws javax.resource.spi.IllegalStateException {
        RAUtils.assertRAClosed(this, "getExceptionQueueDestination", javax.resource.spi.IllegalStateException.class);
        return exceptionQueueDestination;
    }

    /**
     * Created lazily. With no logger name the adapter's logger is shared, and the log level is
     * applied only to a logger of our own.
     */
    public RALogger getLogger() {
	if (this.m_logger == null) {
	    String loggerName = m_aspec.getLoggerName();
	    if (loggerName == null) {
		this.m_logger = this.m_ra.getLogger();
	    } else {
		this.m_logger = new RALogger(loggerName);
		if (m_aspec.getLevel() != null) {
		    this.m_logger.setLogLevel(m_aspec.getLevel());
		}
	    }
	}
	return this.m_logger;
    }

    /**
     * Blocks until every worker has exited. Interrupts are ignored, so only threadStateChange can
     * end the wait.
     */
    protected void preClose() {
        destroyMsg("preClose", toString());

        synchronized (this.threadControlLock) {
            // Tell all the worker threads to "close"
            setThreadStates(WorkConsumer.STATE_CLOSE, null);

            // Notify any workers that are waiting/suspended

            this.threadControlLock.notify();

            // Wait until all worker threads have exited

            while (numThreads() > 0) {
                try {
                    this.threadControlLock.wait();
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    /**
     * Asks each child for the desired state and, if statusSet is given, collects the returned
     * statuses.
     */
    private void setThreadStates(int desiredState, AbstractSet statusSet) {
        Iterator iter = this.children.iterator();

        while (iter.hasNext()) {
            WorkConsumer wc = (WorkConsumer) iter.next();

            WorkConsumer.Status s = wc.setDesiredState(desiredState);

            if (statusSet != null) {
                statusSet.add(s);
            }
        }
    }

    private WorkConsumer startOneWorker(long workerid, boolean wait_until_started) throws NotSupportedException {
        WorkConsumer wc = null;

        try {
            // Start worker thread
            wc = new WorkConsumer(this, workerid);

            // The worker is linked before it is submitted, so a worker that exits at once can
            // still unlink itself.
            this.children.add(wc.parentLink);

            WorkManager wm = m_ra.getBootContext().getWorkManager();

            if (wait_until_started) {
                // startWork blocks until the work has started; scheduleWork returns at once.
                wm.startWork(wc);
            } else {
                wm.scheduleWork(wc);
            }

            // Counted as running only after the work manager has accepted it.
            this.runningThreads++;
        } catch (Exception ex) {
            if (wc != null) {
                // Undoes the link so that a failed worker never appears in children.
                wc.parentLink.remove();
            }

            RAUtils.toNotSupportedException(this, RAErrors.getMessage("GJRA-1900", ex.toString()), ex);
        }

        return wc;
    }

    private final JMSResourceAdapter m_ra;
    private final JMSActivationSpec m_aspec;
    private final MessageEndpointFactory m_endpointFactory;
    private Method m_onMsgMethod;
    private boolean m_isTransacted;
    private Object m_factObj;
    private Destination onMessageDestination;	    // uses JMS RP
    private Destination exceptionQueueDestination;    // uses JMS RP
    private final Object threadControlLock = new Object();
    private int suspendedThreads;
    private int runningThreads;
    private long nextThreadID = FIRST_WORKER_ID;
    private final NList children = new NList();
    protected static final long FIRST_WORKER_ID = 0;
}
