/*
 * Holds the activation configuration for a JMS message endpoint as a JavaBean: the container calls
 * the setters with deployment values, then validate, and the adapter reads the result through the
 * getters and the protected accessors. Each setter checks or converts its input, stores it in a
 * typed field and records the value under its property name in m_configMap, which dumpConfigs
 * prints; properties whose setters never ran keep their field defaults and are absent from the
 * map. validate cross-checks fields that depend on each other, such as durability and subscription
 * name, so it judges only what the setters have stored so far. Public getters and setters
 * synchronize on the instance.
 */
package oracle.j2ee.ra.jms.generic;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.jms.Session;
import javax.resource.ResourceException;
import javax.resource.spi.ActivationSpec;
import javax.resource.spi.InvalidPropertyException;
import javax.resource.spi.ResourceAdapter;

public final class JMSActivationSpec implements ActivationSpec {
    public JMSActivationSpec() {
        debug("ctor");
    }

    /**
     * checks for required activation properties, throws IPE if
     * 1 or more properties are invalid.
     */
    public void validate() throws InvalidPropertyException {
        debug("validate");
        // Messages from every failing check are appended here so that one InvalidPropertyException
        // reports all problems at once; for example, a durable topic with no subscription name and
        // no JNDI name yields two messages in a single exception.
        StringBuffer sbuf = new StringBuffer("");
        // A subscription name is demanded for durable topics and for unified
        // (javax.jms.Destination) types; for queues the durable flag is not checked here.
        if ((m_destType.isTopic() || m_destType.isUnified()) && m_isDurable) {
            if (RAUtils.isNull(m_subscriptionName)) {
                sbuf.append(RAErrors.getMessage("GJRA-1000", "subscriptionName (required for durable topics)"));
            }
        }
        if (m_useExceptionQueue && RAUtils.isNull(m_exceptionQueueName)) {
            sbuf.append(RAErrors.getMessage("GJRA-1000", "ExceptionQueueName (required when UseExceptionQueue is set)"));
        }
        // Only pure topics are held to exactly one receiver thread; queues and unified
        // destinations pass this check with any count, because setReceiverThreads stores any int
        // it is given.
        if (m_destType.isTopic() && m_receiverThreads != 1) {
            sbuf.append(RAErrors.getMessage("GJRA-1006", new Integer(m_receiverThreads), "ReceiverThreads"));
        }
        if (RAUtils.isNull(m_jndiLocation)) {
            sbuf.append(RAErrors.getMessage("GJRA-1000", "ConnectionFactoryJndiName"));
        }
        // JMSTYPE_UNDEFINED counts as unset. setDestinationType never assigns it.
        if (m_destType.getType() == JMStype.JMSTYPE_UNDEFINED) {
            sbuf.append(RAErrors.getMessage("GJRA-1000", "DestinationType"));
        }
        if (RAUtils.isNull(m_destination)) {
            sbuf.append(RAErrors.getMessage("GJRA-1000", "DestinationName"));
        }
        // An empty buffer means every check above passed and validate returns normally.
        if (sbuf.length() > 0) {
            throw new InvalidPropertyException(sbuf.toString());
        }
    }

    public synchronized ResourceAdapter getResourceAdapter() {
        debug("getResourceAdapter");
        return m_resourceAdapter;
    }

    public synchronized void setResourceAdapter(ResourceAdapter ra) throws ResourceException {
        debug("setResourceAdapter");
        // The cast lets only a JMSResourceAdapter through; any other ResourceAdapter fails with
        // ClassCastException before the field changes, while null passes the cast and clears the
        // field.
        m_resourceAdapter = (JMSResourceAdapter) ra;
    }

    /**
     * Gets the value of the destinationName property.
     */
    public synchronized String getDestinationName() {
        return m_destination;
    }

    /**
     * Sets the value of the destinationName property.
     */
    public synchronized void setDestinationName(String destination) {
        debug("setDestination, dest: " + destination);
        m_destination = destination;
        // HashMap accepts null values, so a null destination is recorded as a null entry, which
        // validate then reports as a missing DestinationName.
        m_configMap.put("destinationName", m_destination);
    }

    /**
     * Sets the value of the destinationType property.
     */
    public synchronized void setDestinationType(String dtype) throws IllegalArgumentException {
        debug("setDestinationType, type: " + dtype);
        // Matching is exact and case-sensitive on the JMS interface name, and a null argument
        // throws NullPointerException. Because each failure throws before the map update, a
        // rejected value leaves the earlier type and map entry unchanged.
        if (dtype.equals("javax.jms.Queue")) {
            m_destType.setType(JMStype.JMSTYPE_QUEUE);
        } else if (dtype.equals("javax.jms.Topic")) {
            m_destType.setType(JMStype.JMSTYPE_TOPIC);
        } else if (dtype.equals("javax.jms.Destination")) {
            m_destType.setType(JMStype.JMSTYPE_UNIFIED);
        } else {
            throw new IllegalArgumentException(RAErrors.getMessage("GJRA-1800", dtype));
        }
        // The caller's string is recorded; for accepted input it equals what getDestinationType
        // returns.
        m_configMap.put("destinationType", dtype);
    }

    /**
     * Gets the value of the destinationType property.
     */
    public synchronized String getDestinationType() {
        if (m_destType.isTopic()) {
            return "javax.jms.Topic";
        } else if (m_destType.isQueue()) {
            return "javax.jms.Queue";
        } else if (m_destType.isUnified()) {
            return "javax.jms.Destination";
        } else {
            // Fallback when the stored type is none of the three accepted kinds.
            return "UNDEFINED";
        }
    }

    /**
     * Sets the acknowledgeMode property.
     */
    public synchronized void setAcknowledgeMode(String ackmode) throws IllegalArgumentException {
        debug("setAcknowledgeMode, mode:" + ackmode);
        // Case-insensitive, so "AUTO-ACKNOWLEDGE" is accepted; the map keeps the caller's
        // spelling, while getAcknowledgeMode returns the canonical spelling.
        if (ackmode.equalsIgnoreCase("Auto-acknowledge")) {
            m_ackMode = Session.AUTO_ACKNOWLEDGE;
        } else if (ackmode.equalsIgnoreCase("Dups-ok-acknowledge")) {
            m_ackMode = Session.DUPS_OK_ACKNOWLEDGE;
        } else {
            throw new IllegalArgumentException(RAErrors.getMessage("GJRA-1801", ackmode));
        }
        m_configMap.put("acknowledgeMode", ackmode);
    }

    /**
     * Gets the value of the acknowledgeMode property.
     */
    public synchronized String getAcknowledgeMode() {
        // Only AUTO_ACKNOWLEDGE (the default) and DUPS_OK_ACKNOWLEDGE can ever be stored, so the
        // else branch always means dups-ok.
        return getAckMode() == Session.AUTO_ACKNOWLEDGE ? "Auto-acknowledge" : "Dups-ok-acknowledge";
    }

    /**
     * Sets the value of the messageSelector property.
     */
    public synchronized void setMessageSelector(String sel) {
        debug("setMessageSelector, sel: " + sel);
        m_msgSelector = sel;
        m_configMap.put("messageSelector", m_msgSelector);
    }

    /**
     * Gets the value of the messageSelector property.
     */
    public synchronized String getMessageSelector() {
        return m_msgSelector;
    }

    /**
     * Sets the value of the subscriptionDurability property.
     */
    public synchronized void setSubscriptionDurability(String durability) {
        debug("setSubscriptionDurability, in: " + durability);
        // Unlike the acknowledge mode, matching here is case-sensitive: "durable" is rejected with
        // the GJRA-1802 message and the flag keeps its earlier value.
        if (durability.equals("Durable")) {
            m_isDurable = true;
        } else if (durability.equals("NonDurable")) {
            m_isDurable = false;
        } else {
            throw new IllegalArgumentException(RAErrors.getMessage("GJRA-1802", durability));
        }
        m_configMap.put("subscriptionDurability", durability);
    }

    /**
     * Gets the value of the subscriptionDurability property.
     */
    public synchronized String getSubscriptionDurability() {
        return m_isDurable ? "Durable" : "NonDurable";
    }

    /**
     * Sets the subscriptionName property.
     */
    public synchronized void setSubscriptionName(String name) {
        debug("setSubscriptionName, name:" + name);
        m_subscriptionName = name;
        m_configMap.put("subscriptionName", name);
    }

    /**
     * Gets the subscriptionName property.
     */
    public synchronized String getSubscriptionName() {
        return m_subscriptionName;
    }

    /**
     * Sets the clientId property
     */
    public synchronized void setClientId(String clientid) {
        debug("setClientId, id: " + clientid);
        m_clientId = clientid;
        m_configMap.put("clientId", m_clientId);
    }

    /**
     * Gets the clientId property
     */
    public synchronized String getClientId() {
        return m_clientId;
    }

    /**
     * Sets the value of the connectionFactoryJndiName property.
     */
    public synchronized void setConnectionFactoryJndiName(String location) throws ResourceException {
        debug("setConnetionFactoryJndiName, loc: " + location);
        if (m_className != null) {
            throw new IllegalArgumentException(RAErrors.getMessage("GJRA-1002", "className", "jndiLocation"));
        }
        m_jndiLocation = location;
        m_configMap.put("connectionFactoryJndiName", m_jndiLocation);
    }

    /**
     * Gets the value of the connectionFactoryJndiName property.
     */
    public synchronized String getConnectionFactoryJndiName() {
        return m_jndiLocation;
    }

    /**
     * Sets the value of the transactionTimeout property.
     */
    public synchronized void setTransactionTimeout(long milliseconds) throws ResourceException {
        debug("setTransactionTimeout to: " + milliseconds);
        // Zero and negative timeouts are rejected; the default is 5 * 60 * 1000 = 300000 ms, five
        // minutes.
        if (milliseconds <= 0) {
            throw new IllegalArgumentException(RAErrors.getMessage("GJRA-1803", new Long(milliseconds)));
        }
        m_txnTimeout = milliseconds;
        m_configMap.put("transactionTimeout", new Long(m_txnTimeout));
    }

    /**
     * Gets the value of the transactionTimeout property.
     */
    public synchronized long getTransactionTimeout() {
        return m_txnTimeout;
    }

    /**
     * Sets the value of the endpointFailureRetryInterval property.
     */
    public synchronized void setEndpointFailureRetryInterval(long interval) throws ResourceException {
        debug("setEndpointFailureRetryInterval to: " + interval);
        // No range check: any long, including zero or a negative value, is stored; the default is
        // 60 * 1000 = 60000 ms.
        m_failureRetryInterval = interval;
        m_configMap.put("endpointFailureRetryInterval", new Long(m_failureRetryInterval));
    }

    /**
     * Gets the value of the endpointFailureRetryInterval property.
     */
    public synchronized long getEndpointFailureRetryInterval() {
        return m_failureRetryInterval;
    }

    /**
     * Sets the value of the receiverThreads property.
     */
    public synchronized void setReceiverThreads(int threadcount) {
        debug("setReceiverThreads to: " + threadcount);
        // No range check here; validate alone limits topics to a single thread.
        m_receiverThreads = threadcount;
        m_configMap.put("receiverThreads", new Integer(m_receiverThreads));
    }

    /**
     * Gets the value of the receiverThreads property.
     */
    public synchronized int getReceiverThreads() {
        return m_receiverThreads;
    }

    /**
     * Sets the value of the useExceptionQueue property.
     */
    public synchronized void setUseExceptionQueue(boolean useExceptionQueue) {
        debug("setUseExceptionQueue to: " + useExceptionQueue);
        m_useExceptionQueue = useExceptionQueue;
        m_configMap.put("useExceptionQueue", new Boolean(m_useExceptionQueue));
    }

    /**
     * Gets the value of the useExceptionQueue property.
     */
    public synchronized boolean getUseExceptionQueue() {
        return m_useExceptionQueue;
    }

    /**
     * Sets the value of the exceptionQueueName property.
     */
    public synchronized void setExceptionQueueName(String exceptionQueueName) {
        debug("setExceptionQueueName to: " + exceptionQueueName);
        m_exceptionQueueName = exceptionQueueName;
        m_configMap.put("exceptionQueueName", exceptionQueueName);
    }

    /**
     * Gets the value of the exceptionQueueName property.
     */
    public synchronized String getExceptionQueueName() {
        return m_exceptionQueueName;
    }

    /**
     * Sets the value of the includeBodiesInExceptionQueue property.
     */
    public synchronized void setIncludeBodiesInExceptionQueue(boolean includeBodiesInExceptionQueue) {
        debug("includeBodiesInExceptionQueue to: " + includeBodiesInExceptionQueue);
        m_includeBodiesInExceptionQueue = includeBodiesInExceptionQueue;
        m_configMap.put("includeBodiesInExceptionQueue", new Boolean(m_includeBodiesInExceptionQueue));
    }

    /**
     * Gets the value of the includeBodiesInExceptionQueue property.
     */
    public synchronized boolean getIncludeBodiesInExceptionQueue() {
        return m_includeBodiesInExceptionQueue;
    }

    /**
     * Sets the value of the maxDeliveryCnt property.
     */
    public synchronized void setMaxDeliveryCnt(int maxDeliveryCnt) {
        debug("setMaxDeliveryCnt to: " + maxDeliveryCnt);
        // Zero is accepted and only negative counts are rejected; the default is 5.
        if (maxDeliveryCnt < 0) {
            throw new IllegalArgumentException(RAErrors.getMessage("GJRA-1804", new Integer(maxDeliveryCnt)));
        }
        m_maxDeliveryCnt = maxDeliveryCnt;
        m_configMap.put("maxDeliveryCnt", new Integer(m_maxDeliveryCnt));
    }

    /**
     * Gets the value of the maxDeliveryCnt property.
     */
    public synchronized int getMaxDeliveryCnt() {
        return m_maxDeliveryCnt;
    }

    /**
     * Sets the value of the loggerName property.
     */
    public synchronized void setLoggerName(String loggerName) {
        // Stored and recorded as given, with no check and no debug call.
        m_loggerName = loggerName;
        m_configMap.put("loggerName", m_loggerName);
    }

    /**
     * Gets the loggerName property.
     */
    public synchronized String getLoggerName() {
        return m_loggerName;
    }

    /**
     * Sets the value of the logLevel property.
     */
    public synchronized void setLogLevel(String lvlstr) throws ResourceException {
        debug("setLogLevel to: " + lvlstr);
        // string2level turns the text into a Level; a null result marks text it does not
        // recognise.
        Level lvl = RALogLevel.string2level(lvlstr);
        if (lvl == null) {
            RAUtils.toIllegalArgumentException(RAErrors.getMessage("GJRA-1006", lvlstr, "logLevel"));
        }
        m_logLevel = lvl;
        m_configMap.put("logLevel", lvlstr);
    }

    /**
     * Gets the logLevel property.
     */
    public synchronized String getLogLevel() {
        // Returns null until a level has been stored, since m_logLevel starts as null.
        return (m_logLevel == null) ? null : m_logLevel.getName();
    }

    /**
     * Gets the logLevel property.
     */
    synchronized Level getLevel() {
        // Package-private variant that returns the Level object itself rather than its name.
        return m_logLevel;
    }

    /**
     * Sets the listenerThreadMaxIdleDuration, in millisec unit
     */
    public synchronized void setListenerThreadMaxIdleDuration(long milliseconds) {
        debug("setListenerThreadMaxIdleDuration to: " + milliseconds);
        // Only positive durations are accepted; the default is 5 * 60 * 1000 = 300000 ms.
        if (milliseconds <= 0) {
            throw new IllegalArgumentException(RAErrors.getMessage("GJRA-1805", new Long(milliseconds)));
        }
        m_maxIdleDuration = milliseconds;
        m_configMap.put("listenerThreadMaxIdleDuration", new Long(m_maxIdleDuration));
    }

    /**
     * Gets the listenerThreadMaxIdleDuration, in millisec unit
     */
    public synchronized long getListenerThreadMaxIdleDuration() {
        return m_maxIdleDuration;
    }

    /**
     * Sets the listenerThreadMinBusyDuration, in millisec unit
     */
    public synchronized void setListenerThreadMinBusyDuration(long milliseconds) {
        debug("setListenerThreadMinBusyDuration to: " + milliseconds);
        // Only positive durations are accepted; the default is 10000 ms.
        if (milliseconds <= 0) {
            throw new IllegalArgumentException(RAErrors.getMessage("GJRA-1806", new Long(milliseconds)));
        }
        m_minBusyDuration = milliseconds;
        m_configMap.put("listenerThreadMinBusyDuration", new Long(m_minBusyDuration));
    }

    /**
     * Gets the listenerThreadMinBusyDuration, in millisec unit
     */
    public synchronized long getListenerThreadMinBusyDuration() {
        return m_minBusyDuration;
    }

    /**
     * Sets the listenerThreadMaxPollInterval, in millisec unit
     */
    public synchronized void setListenerThreadMaxPollInterval(long milliseconds) {
        debug("setListenerThreadMaxPollInterval to: " + milliseconds);
        // Only positive intervals are accepted; the default is 5000 ms.
        if (milliseconds <= 0) {
            throw new IllegalArgumentException(RAErrors.getMessage("GJRA-1807", new Long(milliseconds)));
        }
        m_maxPollInterval = milliseconds;
        m_configMap.put("listenerThreadMaxPollInterval", new Long(m_maxPollInterval));
    }

    /**
     * Gets the listenerThreadMaxPollInterval, in millisec unit
     */
    public synchronized long getListenerThreadMaxPollInterval() {
        return m_maxPollInterval;
    }

    /**
     * Sets the resource username
     */
    public synchronized void setResUser(String resUser) {
        debug("setResUser");
        // Unlike the other properties, the credentials are not put into m_configMap, so
        // dumpConfigs never prints them.
        m_resUser = resUser;
    }

    public synchronized String getResUser() {
        return m_resUser;
    }

    /**
     * Sets the resource password
     */
    public synchronized void setResPassword(String resPassword) {
        debug("setResPassword");
        m_resPassword = resPassword;
    }

    public synchronized String getResPassword() {
        return m_resPassword;
    }

    //-- implementation methods

    protected int getDestType() {
        // Returns the JMStype code rather than the interface name given by getDestinationType;
        // this accessor and the two below do not take the instance lock.
        return m_destType.getType();
    }

    protected boolean isDestinationDurable() {
        return m_isDurable;
    }

    protected int getAckMode() {
        return m_ackMode;
    }

    /**
     * Output is a header line followed by RAUtils.dumpMap of the recorded properties; properties
     * left at their defaults do not appear.
     */
    synchronized String dumpConfigs() {
        StringBuffer sb = new StringBuffer("activation config properties:\n");
        sb.append(RAUtils.dumpMap(m_configMap));
        return sb.toString();
    }

    //-- debug

    private void debug(final String msg) {
    }

    //-- member var
    private String m_className = null;
    private String m_jndiLocation = null;
    private JMSResourceAdapter m_resourceAdapter = null;
    private String m_destination = null;
    /**
     * Changed in place by setDestinationType rather than replaced, so every reader sees the same
     * JMStype object.
     */
    private JMStype m_destType = new JMStype();
    private int m_ackMode = Session.AUTO_ACKNOWLEDGE;
    private String m_msgSelector = null;
    private String m_subscriptionName = null;
    private String m_clientId = null;
    private String m_exceptionQueueName = null;
    /**
     * Message bodies are included in exception-queue copies unless the property is set to false.
     */
    private boolean m_includeBodiesInExceptionQueue = true;
    private boolean m_isDurable = false;
    private boolean m_useExceptionQueue = false;
    /**
     * The int constant widens to long here: 300000 ms.
     */
    private long m_txnTimeout = DEFAULT_TXN_TIMEOUT;
    private int m_receiverThreads = DEFAULT_MAX_RECEIVER_THREADS;
    private long m_failureRetryInterval = DEFAULT_FAILURE_RETRY_INTERVAL;
    private int m_maxDeliveryCnt = DEFAULT_MAX_DELIVERY_CNT;
    private String m_loggerName = null;
    private java.util.logging.Level m_logLevel = null;
    private long m_minBusyDuration = DEFAULT_LT_MIN_BUSY_DURATION;
    private long m_maxIdleDuration = DEFAULT_LT_MAX_IDLE_DURATION;
    private long m_maxPollInterval = DEFAULT_LT_MAX_POLL_INTERVAL;
    private String m_resUser = null;
    private String m_resPassword = null;

    /**
     * Maps each property name to the value last passed to its setter; a repeated call overwrites
     * the entry. Values mix String, Long, Integer and Boolean, as each setter records.
     */
    private Map m_configMap = new HashMap();

    //---------------DEFAULT configuration properties
    private static final int DEFAULT_TXN_TIMEOUT = 5 * 60 * 1000;
    private static final long DEFAULT_FAILURE_RETRY_INTERVAL = 60 * 1000;
    private static final int DEFAULT_MAX_DELIVERY_CNT = 5;
    private static final int DEFAULT_MAX_RECEIVER_THREADS = 1;
    private static final int DEFAULT_LT_MAX_IDLE_DURATION = 5 * 60 * 1000;
    private static final int DEFAULT_LT_MIN_BUSY_DURATION = 10000; //10sec
    private static final long DEFAULT_LT_MAX_POLL_INTERVAL = 5000L; //5sec 
}
