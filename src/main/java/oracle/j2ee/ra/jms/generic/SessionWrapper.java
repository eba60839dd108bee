/*
 * Presents a provider JMS session through every session interface (queue, topic, unified and their
 * XA forms). Each call is forwarded to the held provider session, and what comes back (messages,
 * destinations, producers, consumers, browsers) is wrapped in this adapter's own types.
 * Construction attaches the wrapper to its parent connection wrapper and registers a SessionStats
 * with it. Unless the type is XA unified, it also disables sharing of the managed connection.
 * Transaction calls branch on isClient(): the client side commits or rolls back the provider
 * session itself, while the server side sends a local-transaction connection event. localClose
 * drops the provider session reference, and associate can swap in a new one while the wrapper is
 * still open.
 */
package oracle.j2ee.ra.jms.generic;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Iterator;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.jms.XAQueueSession;
import javax.jms.XASession;
import javax.jms.XATopicSession;
import javax.management.j2ee.statistics.Stats;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.transaction.xa.XAResource;

import oracle.j2ee.ra.jms.generic.stats.SessionStats;

public final class SessionWrapper extends raObject implements QueueSession,
        Session, TopicSession, XAQueueSession, XASession, XATopicSession {

    /**
     * The provider session that JMS calls are forwarded to. It is not final because localClose
     * sets it to null and associate replaces it, so after close unwraponly and getRPSession return
     * null.
     */
    private Session rpSession;
    /** True if the underlying session is to be associated with a local transaction. */
    private final boolean m_transacted;

    /**
     * Per-session statistics, added to the connection wrapper at construction and removed only by
     * a server-side localClose. Commit and rollback clear its pending data, and durable
     * subscription calls adjust its counter.
     */
    final SessionStats stats;

    /**
     * Construct a session wrapper.
     * 
     * This constructor will attach the new session to its parent connection
     * object.
     * 
     * @param cw
     *            the parent jmsConnection or queueConnection or topicConnection.
     * @param rpSession
     *            the resource provided session object associated with this session
     *            wrapper.
     * @throws JMSException
     *             if the session could not be properly set up.
     */
    public SessionWrapper( final CommonConnectionWrapper cw,
                final Session rpSession ) throws JMSException {
        // Must run first: getConnectionWrapper casts the parent set here, and every later call
        // that reaches the connection wrapper depends on it.
        super(cw);
        this.rpSession = rpSession;
        // Read once from the provider session and used only to register the stats; getTransacted
        // still asks the provider on each call.
        m_transacted = rpSession.getTransacted();
        cw.attach(this);
        stats = new SessionStats(this);
        getConnectionWrapper().add(stats, m_transacted);

        /*
         * Only an XA unified session may share the physical connection.
         */
        if( this.getType() != JMStype.JMSTYPE_XAUNIFIED )
            disableConnectionSharing();         // may throw JMSException
    }

    @Override
    public synchronized QueueReceiver createReceiver( final Queue q ) throws JMSException {
        RAUtils.assertQueue(this);
        // The queue resolves through getValidRAQueue here, whereas createSender and createBrowser
        // use getRAQueue.
        AdminObjectQueueImpl raQueue = RAUtils.getValidRAQueue(q);
        return QueueReceiverWrapper.createReceiver(this, raQueue);
    }

    @Override
    public synchronized QueueReceiver createReceiver( final Queue q, final String selector )
            throws JMSException {
        RAUtils.assertQueue(this);
        AdminObjectQueueImpl raQueue = RAUtils.getValidRAQueue(q);
        return QueueReceiverWrapper.createReceiver(this, raQueue, selector);
    }

    @Override
    public synchronized QueueSender createSender( final Queue q ) throws JMSException {
        // Called only for its session-type and closed-state checks. The returned provider
        // QueueSession is discarded because the sender wrapper is built from this wrapper and the
        // adapter queue.
        queue();
        AdminObjectQueueImpl raQueue = RAUtils.getRAQueue(q);
        return new QueueSenderWrapper(this, raQueue);
    }

    /**
     * Pre-close processing: a non-XA session with a local transaction gets
     * an implicit rollback before the close state is set.
     */
    @Override
    protected void preClose() throws JMSException {
        // unwraponly skips the closed-state assertion that unwrap makes, and XA sessions are left
        // alone. Example: a transacted non-XA session is rolled back directly on the client, while
        // the same session on the server yields a LOCAL_TRANSACTION_ROLLEDBACK event.
        if( !isXA() && unwraponly().getTransacted() ) {
            if(isClient()) {
                // If a local trans at client, implicit rollback.
                unwraponly().rollback();
            } else {
                // If a local trans at server, send a rollback event
                sendEvent("session close", ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK);
            }
        }
    }

    @Override
    protected void localClose() throws JMSException {
        // The client side has the managed connection close its provider session, if still open, so
        // that the next session on it gets a new one. The server side asks that only for non-XA
        // sessions, and drops the stats.
        if(isClient()) {
            if(getConnectionWrapper().getMC().getOpenJMSSession() != null) {
                getConnectionWrapper().getMC().closeJMSSession();
            }
            // From here on unwraponly, getRPSession and toString see null.
            rpSession = null;
        } else {
            if(!isXA()) {
                getConnectionWrapper().getMC().closeJMSSession();
            }
            rpSession = null;
            getConnectionWrapper().remove(stats);
        }
    }

    @Override
    public synchronized void commit() throws JMSException {
        // Called for its closed-state check only; the commit itself goes to rpSession directly.
        unwrap();
        if( isClient() ) {
            rpSession.commit();
        } else {
            // On the server, an XA session's commit first goes through
            // RAUtils.toTransactionInProgressException with message GJRA-1700. A non-XA one goes
            // straight to the LOCAL_TRANSACTION_COMMITTED event.
            if( isXA() ) {
                RAUtils.toTransactionInProgressException(this,
                            RAErrors.getMessage("GJRA-1700"));
            }
            sendEvent("session commit", ConnectionEvent.LOCAL_TRANSACTION_COMMITTED);
        }
        // Reached only if neither path threw, so a failed commit keeps the pending statistics.
        stats.clearPending();
    }

    @Override
    public synchronized QueueBrowser createBrowser( final Queue queue ) throws JMSException {
        AdminObjectQueueImpl raQueue = RAUtils.getRAQueue(queue);
        // unified() adds only the closed-state check. The provider browser is built on the
        // provider queue, while the wrapper keeps the adapter queue for callers.
        QueueBrowser rpQueueBrowser = unified().createBrowser(RAUtils.getRPQueue(queue));
        return new BrowserWrapper(this, raQueue, rpQueueBrowser);
    }

    @Override
    public synchronized QueueBrowser createBrowser( final Queue queue, final String messageSelector )
            throws JMSException {
        AdminObjectQueueImpl raQueue = RAUtils.getRAQueue(queue);
        QueueBrowser rpQueueBrowser = unified().createBrowser(RAUtils.getRPQueue(queue), messageSelector);
        return new BrowserWrapper(this, raQueue, rpQueueBrowser);
    }

    @Override
    public synchronized BytesMessage createBytesMessage() throws JMSException {
        return new BytesMessageWrapper(unified().createBytesMessage());
    }

    @Override
    public synchronized MessageConsumer createConsumer( final Destination d )
            throws JMSException {
        // assertUnified guards all three createConsumer forms; MessageConsumerWrapper then
        // receives this wrapper and the validated adapter destination.
        RAUtils.assertUnified(this);
        AdminObjectDestinationImpl raDestination = RAUtils.getValidRADestination(d);
        return MessageConsumerWrapper.createConsumer(this, raDestination);
    }

    @Override
    public synchronized MessageConsumer createConsumer( final Destination d, final String selector )
            throws JMSException {
        RAUtils.assertUnified(this);
        AdminObjectDestinationImpl raDestination = RAUtils.getValidRADestination(d);
        return MessageConsumerWrapper.createConsumer(this, raDestination, selector);
    }

    @Override
    public synchronized MessageConsumer createConsumer( final Destination d,
                final String selector, final boolean noLocal )
            throws JMSException {
        RAUtils.assertUnified(this);
        AdminObjectDestinationImpl raDestination = RAUtils.getValidRADestination(d);
        return MessageConsumerWrapper.createConsumer(this, raDestination, selector, noLocal);
    }

    @Override
    public synchronized TopicSubscriber createDurableSubscriber(
                final Topic topic, final String name ) throws JMSException {
        // Unlike createSubscriber, no topic-type assertion is made here. The provider durable
        // subscriber is created on the adapter topic's provider topic.
        AdminObjectTopicImpl raTopic = RAUtils.getValidRATopic(topic);
        TopicSubscriber ts = new TopicSubscriberWrapper(this, raTopic,
                unified().createDurableSubscriber(raTopic.getRPTopic(), name));
        // Counted only after the provider subscriber and its wrapper exist, so a failed call
        // leaves the count unchanged.
        stats.durableSubscriptionCount.increment();
        return ts;
    }

    @Override
    public synchronized TopicSubscriber createDurableSubscriber(
                final Topic topic, final String name, final String messageSelector,
                final boolean noLocal ) throws JMSException {
        AdminObjectTopicImpl raTopic = RAUtils.getValidRATopic(topic);
        TopicSubscriber ts = new TopicSubscriberWrapper(this, raTopic,
                unified().createDurableSubscriber(raTopic.getRPTopic(), name,
                messageSelector, noLocal));
        stats.durableSubscriptionCount.increment();
        return ts;
    }

    @Override
    public synchronized MapMessage createMapMessage() throws JMSException {
        return new MapMessageWrapper(unwrap().createMapMessage());
    }

    @Override
    public synchronized Message createMessage() throws JMSException {
        return new MessageWrapper(unwrap().createMessage());
    }

    @Override
    public synchronized ObjectMessage createObjectMessage() throws JMSException {
        return new ObjectMessageWrapper(unwrap().createObjectMessage());
    }

    @Override
    public synchronized ObjectMessage createObjectMessage( final Serializable object )
            throws JMSException {
        return new ObjectMessageWrapper(unwrap().createObjectMessage(object));
    }

    @Override
    public synchronized MessageProducer createProducer( final Destination destination )
            throws JMSException {
        // Result discarded; called only so a closed session fails before the producer wrapper is
        // built.
        unified();
        return new MessageProducerWrapper(this, RAUtils.getRADestination(destination));
    }

    @Override
    public synchronized Queue createQueue( final String rpQueueName ) throws JMSException {
        // The provider queue is returned inside an AdminObjectQueueImpl, so callers get an adapter
        // destination rather than the provider object.
        return new AdminObjectQueueImpl(unwrap().createQueue(rpQueueName));
    }

    @Override
    public synchronized StreamMessage createStreamMessage() throws JMSException {
        return new StreamMessageWrapper(unwrap().createStreamMessage());
    }

    /**
     * Not declared synchronized, since a synchronized method would hold the session monitor before
     * the connection wrapper's, reversing the order used below.
     */
    @Override
    public TemporaryQueue createTemporaryQueue() throws JMSException {
        // Sharing is disabled before any lock is taken and before the temporary queue exists, so
        // the managed connection stays marked even if creation then fails.
        disableConnectionSharing();

        CommonConnectionWrapper cw;
        // The session monitor is held only to read the parent, then released so the connection
        // wrapper's monitor can be taken first.
        synchronized( this ) {
            cw = getConnectionWrapper();
        }
        // Note the locking order.
        synchronized( cw ) {
            // With both monitors held, the provider temporary queue is created and the
            // TemporaryQueueWrapper constructor records it with the connection wrapper. Code
            // taking these two monitors in the opposite order could deadlock with this method.
            synchronized( this ) {
                TemporaryQueue tq = unwrap().createTemporaryQueue();
                return new TemporaryQueueWrapper(tq, getConnectionWrapper());
            }
        }
    }

    @Override
    public TemporaryTopic createTemporaryTopic() throws JMSException {
        // Same sequence as createTemporaryQueue: disable sharing, lock the connection wrapper
        // before the session, and let the TemporaryTopicWrapper constructor record the topic with
        // the connection wrapper.
        disableConnectionSharing();

        CommonConnectionWrapper cw;
        synchronized( this ) {
            cw = getConnectionWrapper();
        }
        // Note the locking order.
        synchronized( cw ) {
            synchronized( this ) {
                TemporaryTopic tt = unwrap().createTemporaryTopic();
                return new TemporaryTopicWrapper(tt, getConnectionWrapper());
            }
        }
    }

    @Override
    public synchronized TextMessage createTextMessage() throws JMSException {
        return new TextMessageWrapper(unwrap().createTextMessage());
    }

    @Override
    public synchronized TextMessage createTextMessage( final String textString )
            throws JMSException {
        return new TextMessageWrapper(unwrap().createTextMessage(textString));
    }

    @Override
    public synchronized Topic createTopic( final String rpTopicName )
            throws JMSException {
        return new AdminObjectTopicImpl(unwrap().createTopic(rpTopicName));
    }

    @Override
    public synchronized int getAcknowledgeMode() throws JMSException {
        return unwrap().getAcknowledgeMode();
    }

    @Override
    public synchronized MessageListener getMessageListener() throws JMSException {
        // setMessageListener stores MessageListenerWrapper.wrap(listener) on the provider session,
        // and the value read back passes through MessageListenerWrapper.unwrap before it is
        // returned.
        return MessageListenerWrapper.unwrap(unwrap().getMessageListener());
    }

    @Override
    public synchronized boolean getTransacted() throws JMSException {
        // Asks the provider each time rather than using m_transacted, after unwrap's closed-state
        // check.
        return unwrap().getTransacted();
    }

    @Override
    public synchronized void recover() throws JMSException {
        unwrap().recover();
    }

    @Override
    public synchronized void rollback() throws JMSException {
        unwrap();
        if( isClient() ) {
            rpSession.rollback();
        } else {
            // Mirrors commit: on the server, XA sessions go through
            // RAUtils.toTransactionInProgressException with GJRA-1701 and others send
            // LOCAL_TRANSACTION_ROLLEDBACK. Pending stats are cleared only if nothing threw.
            if( isXA() ) {
                RAUtils.toTransactionInProgressException(this,
                            RAErrors.getMessage("GJRA-1701"));
            }
            sendEvent("session rollback", ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK);
        }
        stats.clearPending();
    }

    @Override
    public synchronized void run() {
        // Runnable.run cannot throw checked exceptions, so any JMSException, including one from
        // the closed-state check, is dropped and the call returns normally.
        try {
            unwrap().run();
        } catch( JMSException je ) {
        }
    }

    @Override
    public synchronized void setMessageListener( final MessageListener listener )
            throws JMSException {
        unwrap().setMessageListener(MessageListenerWrapper.wrap(listener));
    }

    @Override
    public synchronized void unsubscribe( final String name ) throws JMSException {
        unwrap().unsubscribe(name);
        // Decremented only after the provider unsubscribe returns; this is the counter that
        // createDurableSubscriber increments.
        stats.durableSubscriptionCount.decrement();
    }

    @Override
    public synchronized TopicPublisher createPublisher( final Topic topic )
            throws JMSException {
        // topic() makes the topic-type and closed-state checks and supplies the provider session
        // the publisher is created on. The adapter topic comes from getRATopic and the provider
        // topic from getRPTopic.
        return new TopicPublisherWrapper(this, RAUtils.getRATopic(topic), topic().createPublisher(
                    RAUtils.getRPTopic(topic)));
    }

    @Override
    public synchronized TopicSubscriber createSubscriber( final Topic topic ) throws JMSException {
        AdminObjectTopicImpl raTopic = RAUtils.getValidRATopic(topic);
        return new TopicSubscriberWrapper(this, raTopic, topic().createSubscriber(raTopic.getRPTopic()));
    }

    @Override
    public synchronized TopicSubscriber createSubscriber( final Topic topic,
            final String messageSelector, final boolean noLocal ) throws JMSException {
        AdminObjectTopicImpl raTopic = RAUtils.getValidRATopic(topic);
        return new TopicSubscriberWrapper(this, raTopic,
                topic().createSubscriber(raTopic.getRPTopic(), messageSelector, noLocal));
    }

    @Override
    public synchronized QueueSession getQueueSession() throws JMSException {
        // The cast throws ClassCastException unless the provider session is an XAQueueSession.
        // Each call builds a new SessionWrapper on the same connection wrapper, which attaches
        // itself, registers its own stats and, unless its type is XA unified, disables connection
        // sharing.
        Session sess = ((XAQueueSession) unwrap()).getQueueSession();
        return new SessionWrapper(getConnectionWrapper(), sess);
    }

    @Override
    public synchronized Session getSession() throws JMSException {
        // As getQueueSession, but with an XASession cast; each call again creates a new wrapper
        // and stats entry.
        Session sess = ((XASession) unwrap()).getSession();
        return new SessionWrapper(getConnectionWrapper(), sess);
    }

    @Override
    public synchronized XAResource getXAResource() {
        // getXAResource declares no JMSException, so a failure in unwrap or in the provider call
        // yields null instead.
        try {
            return ((XASession) unwrap()).getXAResource();
        } catch( JMSException je ) {
        }
        return null;
    }

    @Override
    public synchronized TopicSession getTopicSession() throws JMSException {
        // As getQueueSession, but with an XATopicSession cast; each call creates a new wrapper and
        // stats entry.
        Session sess = ((XATopicSession) unwrap()).getTopicSession();
        return new SessionWrapper(getConnectionWrapper(), sess);
    }

    /**
     * Return the raSession's state as a string. This can be used to obtain
     * vital state values about a session in any state.
     */
    @Override
    public synchronized String toString() {
        // unwraponly keeps this usable after close; for example, a closed session prints its
        // getID() value followed by "[null]".
        Object rpObj = unwraponly();
        String rpStr = null;
        if( rpObj != null )
            rpStr = rpObj.toString();
        return this.getID() + "[" + rpStr + "]";
    }

    // ===============================================
    //
    // NON-JMS/JCA METHODS
    //
    // ===============================================

    /**
     * Return the resource provider session without any state checks.
     */
    public synchronized Session unwrapSession() throws JMSException {
        return unwraponly();
    }

    /**
     * Whether this is the client or the server side is decided by the connection wrapper; commit,
     * rollback, preClose and localClose branch on it.
     */
    boolean isClient() {
        return getConnectionWrapper().isClient();
    }

    protected void enlist() throws JMSException {
        // XA sessions pass without touching the provider. A non-XA one asks getTransacted, which
        // applies the closed-state check, and is enlisted only when locally transacted.
        if( isTransacted() ) {
            getConnectionWrapper().enlist();
        }
    }

    //===============================================
    //
    // PACKAGE PRIVATE METHODS
    //
    //===============================================

    final Stats getJMSStats() {
        return stats;
    }

    protected GJMSRAModelMBeanProvider createBeanProvider() {
        return new SessionMBeanProvider(this);
    }

    /**
     * Arrange for the stats component to forget any pending data.
     */
    void clearPending() {
        // The same clearing that commit and rollback do after ending a transaction without error,
        // offered to package callers.
        stats.clearPending();
    }

    /**
     * Record the amount of time spent waiting for a message to arrive.
     */
    void setWaitTime( final long waitTime ) {
        stats.messageWaitTime.setTime(waitTime);
    }

    //===============================================
    //
    // PRIVATE METHODS
    //
    //===============================================

    private Session unwraponly() {
        // No closed-state check. preClose, toString and unwrapSession use it so they still work
        // during or after close, getting null once localClose has run.
        return rpSession;
    }

    /**
     * Check that the session is not closed and return the resource provider
     * session.
     */
    private Session unwrap() throws JMSException {
        RAUtils.assertJMSClosed(this, "unwrap");
        return unwraponly();
    }

    private Session unifiedOnly() throws JMSException {
        RAUtils.assertUnified(this);
        return unified();
    }

    /**
     * Identical to unwrap: there is no session-type assertion, so queue, topic and unified
     * sessions all pass. unifiedOnly adds RAUtils.assertUnified on top.
     */
    private Session unified() throws JMSException {
        return unwrap();
    }

    private QueueSession queue() throws JMSException {
        // The type assertion runs before the cast to QueueSession; topic() below does the same for
        // TopicSession.
        RAUtils.assertQueue(this);
        return (QueueSession) unwrap();
    }

    private TopicSession topic() throws JMSException {
        RAUtils.assertTopic(this);
        return (TopicSession) unwrap();
    }

    /**
     * The suppression is needed because the anonymous JMSOp is serializable but declares no
     * serialVersionUID.
     */
    @SuppressWarnings("serial")
    private void sendEvent( final String msg, final int eventtype ) throws JMSException {
        // The connection event is sent from inside a JMSOp run by RAUtils.doJCAOp, which is also
        // given msg ("session commit", "session rollback" or "session close"). JMSOp.run may throw
        // any Exception, while sendEvent itself declares only JMSException.
        RAUtils.doJCAOp(this, msg, new JMSOp() {
            public Object run() throws Exception {
                getConnectionWrapper().sendEvent(eventtype);
                return null;
            }
        });
    }

    CommonConnectionWrapper getConnectionWrapper() {
        // The parent is the CommonConnectionWrapper handed to the constructor's super call, so the
        // cast holds.
        return (CommonConnectionWrapper) super.getParent();
    }

    /**
     * Return true if the session is XA or locally transacted.
     */
    boolean isTransacted() throws JMSException {
        // Short-circuits: an XA session never reaches getTransacted, so its answer does not depend
        // on the provider session.
        return isXA() || getTransacted();
    }

    /**
     * The package private access to the resource provider session, which
     * bypasses normal checks.
     */
    final Session getRPSession() {
        return rpSession;
    }

    /**
     * Mark the underlying connection so that it cannot be re-used.
     */
    final void disableConnectionSharing() throws JMSException {
        // Called from the constructor for every type except XA unified, from both
        // temporary-destination methods, and from TopicPublisherWrapper's constructor.
        getManagedConnection().disableConnectionSharing();
    }

    /**
     * Associate the raSession with another managed connection.
     * 
     * @param rpSession
     *            the rpSession which results from connecting to an RPC
     *            connection.
     */
    final synchronized void associate( final Session rpSession )
                throws ResourceException {
        // A closed wrapper ignores the new provider session. Otherwise, children whose weak
        // reference was cleared or that are marked closed are pruned from m_children, each live
        // child is told to dissociate, and only then is rpSession replaced. m_children entries
        // must be WeakReferences to SessionChild, or the casts throw.
        if( !isClosed() ) {
            for( Iterator<?> iter = m_children.iterator(); iter.hasNext(); ) {
                WeakReference<?> ref = (WeakReference<?>) iter.next();
                SessionChild sc = (SessionChild) ref.get();
                if( ( sc == null ) || sc.closed ) {
                    iter.remove(); // no longer needed.
                } else {
                    sc.dissociate();
                }
            }
            this.rpSession = rpSession;
        }
    }

    final ManagedConnectionImpl getManagedConnection() {
        return getConnectionWrapper().getMC();
    }
}
