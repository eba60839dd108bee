/*
 * Lets a generic JMS resource adapter create connection factories and managed connections by
 * wrapping a provider's JMS factory. createConnectionFactory returns an application-facing wrapper
 * tied to a connection manager, which is a non-pooling ConnectionManagerImpl when none is given.
 * That manager calls back createManagedConnection, which resolves the JMS kind from the request
 * info, gets the provider factory lazily through getFactory, opens a provider connection with or
 * without credentials, applies the client ID and wraps the result in a ManagedConnectionImpl.
 * matchManagedConnections lets a pool reuse a connection only when its factory, JMS type and
 * password credential all match. The adapter and one of className or jndiLocation must be set
 * before a factory is created, and the two setters refuse each other. Identity rests on a
 * per-instance ID from a static counter, which equals and hashCode use.
 */
package oracle.j2ee.ra.jms.generic;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnectionFactory;
import javax.jms.XAConnectionFactory;
import javax.jms.XAQueueConnectionFactory;
import javax.jms.XATopicConnectionFactory;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ResourceAdapter;
import javax.resource.spi.ResourceAdapterAssociation;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

import oracle.j2ee.connector.OracleConnectionManager;


public abstract class CommonManagedConnectionFactoryImpl
        extends raObject
        implements
            Serializable,
            ManagedConnectionFactory,
            ResourceAdapterAssociation {



    /**
     * typ goes to raObject as this factory's JMS kind, which later picks the factory wrapper and
     * the connection type used when request info is null.
     */
    CommonManagedConnectionFactoryImpl(int typ) {
        super(typ);

        // Each instance takes the next counter value, so two factories with identical settings
        // still differ under equals.
        m_factoryID = nextFactoryID();
        debug(toString(), "ctor");
    }

    /**
     * Without a container manager, a fresh ConnectionManagerImpl is used, so each allocation makes
     * a new managed connection and destroys it when its handle closes.
     */
    public synchronized Object createConnectionFactory()
            throws ResourceException {
        checkRAClosed("createConnectionFactory");
        enterMajor("createConnectionFactory");
        try {
            return createConnectionFactory(new ConnectionManagerImpl());
        } finally {
            exitMajor("createConnectionFactory");
        }
    }



    public synchronized Object createConnectionFactory(
        ConnectionManager cm) throws ResourceException {
        checkRAClosed("createConnectionFactory");
        enterMajor("createConnectionFactory [MANAGED]", cm);

        // The Oracle manager is told these connections are unshareable and may not be
        // reassociated; this is set before the configuration checks below run.
        if (cm instanceof OracleConnectionManager) {
            ((OracleConnectionManager
             ) cm).setConnectionsShareable(false);
            ((OracleConnectionManager
             ) cm).setAllowReassociationForUnshareableConnections(false);
        }
        try {
            // A resource adapter is a precondition; getFactory reads the resource provider name
            // from it.
            if (m_resourceAdapter == null) {
                RAUtils.toIllegalStateException(this,
                                                RAErrors.getMessage("GJRA-1200"));
            }
            // At least one source for the provider factory is needed; getFactory uses jndiLocation
            // if set, otherwise className.
            if (m_className == null && m_jndiLocation == null) {
                RAUtils.toInvalidPropertyException(this,
                                                   RAErrors.getMessage("GJRA-1202",
                                                                       "className",
                                                                       "jndiLocation"));
            }

            // The factory type picks the wrapper. Any other type yields null.
            switch (getType()) {
            case JMStype.JMSTYPE_QUEUE:
                return new QueueConnectionFactoryWrapper(this, cm);
            case JMStype.JMSTYPE_TOPIC:
                return new TopicConnectionFactoryWrapper(this, cm);
            case JMStype.JMSTYPE_XAUNIFIED:
                return new XAConnectionFactoryWrapper(this, cm);
            case JMStype.JMSTYPE_XAQUEUE:
                return new XAQueueConnectionFactoryWrapper(this, cm);
            case JMStype.JMSTYPE_XATOPIC:
                return new XATopicConnectionFactoryWrapper(this, cm);
            case JMStype.JMSTYPE_UNIFIED:
                return new ConnectionFactoryWrapper(this, cm);
            default:
                return null;
            }
        } finally {
            exitMajor("createConnectionFactory [MANAGED]");
        }
    }

    /**
     * Builds one provider connection per call: the JMS type comes from resolveJMSType, credentials
     * from RAUtils, and the provider factory from getFactory. The credential is kept in the
     * managed connection so matchManagedConnections can compare it later.
     */
    public synchronized ManagedConnection createManagedConnection(
        Subject sub,
        ConnectionRequestInfo cxreqinfo) throws ResourceException {
        String func = "createManagedConnection";

        checkRAClosed(func);
        enterMajor(func, new Object[] {
                   sub, cxreqinfo });
        PasswordCredential pc;
        ManagedConnectionImpl mc = null;

        try {
            Connection con = null;

            // Null here means the request info was not this adapter's ConnectionRequestInfoImpl,
            // which is reported as GJRA-1201.
            JMStype conntype = resolveJMSType(cxreqinfo);

            if (conntype == null) {
                RAUtils.toResourceException(this,
                                            RAErrors.getMessage("GJRA-1201",
                                                                cxreqinfo));
            }

            debug(func, "Factory type: ", super.toString(),
                  ", Connection type: ", conntype.toString());

            String user = null;
            String pwd = null;

            // The credential may come from the Subject or the request info; with none, user and
            // pwd stay null and the no-argument create calls below are used.
            pc = RAUtils.getPasswordCredential(this, sub, cxreqinfo);
            if (pc != null) {
                user = pc.getUserName();
                pwd = new String(pc.getPassword());
            }

            try {
                // Each case casts the cached provider factory to the interface for that kind;
                // getFactory has already checked the XA, queue or topic interface for this
                // factory's own kind.
                switch (conntype.getType()) {
                case JMStype.JMSTYPE_QUEUE:
                    if ((user == null) && (pwd == null)) {
                        con =
((QueueConnectionFactory) getFactory()).createQueueConnection();
                    } else {
                        con =
((QueueConnectionFactory) getFactory()).createQueueConnection(user,
                                                               pwd);
                    }
                    // The client ID is set right after creation, before the connection is used,
                    // since JMS allows setting it only first.
                    checkClientID(con);
                    debug(func, "created queue connection");
                    break;
                case JMStype.JMSTYPE_XAQUEUE:
                    if ((user == null) && (pwd == null)) {
                        con =
((XAQueueConnectionFactory) getFactory()).createXAQueueConnection();
                    } else {
                        con =
((XAQueueConnectionFactory) getFactory()).createXAQueueConnection(user,
                                                                   pwd);
                    }
                    checkClientID(con);
                    debug(func, "created XA queue connection");
                    break;
                case JMStype.JMSTYPE_TOPIC:
                    if ((user == null) && (pwd == null)) {
                        con =
((TopicConnectionFactory) getFactory()).createTopicConnection();
                    } else {
                        con =
((TopicConnectionFactory) getFactory()).createTopicConnection(user,
                                                               pwd);
                    }
                    checkClientID(con);
                    debug(func, "created topic connection");
                    break;
                case JMStype.JMSTYPE_XATOPIC:
                    if ((user == null) && (pwd == null)) {
                        con =
((XATopicConnectionFactory) getFactory()).createXATopicConnection();
                    } else {
                        con =
((XATopicConnectionFactory) getFactory()).createXATopicConnection(user,
                                                                   pwd);
                    }
                    checkClientID(con);
                    debug(func, "created XA topic connection");
                    break;
                case JMStype.JMSTYPE_UNIFIED:
                    if ((user == null) && (pwd == null)) {
                        con =
((ConnectionFactory) getFactory()).createConnection();
                    } else {
                        con =
((ConnectionFactory) getFactory()).createConnection(user, pwd);
                    }

                    checkClientID(con);
                    debug(func, "created connection");
                    break;
                case JMStype.JMSTYPE_XAUNIFIED:
                    if ((user == null) && (pwd == null)) {
                        con =
((XAConnectionFactory) getFactory()).createXAConnection();
                    } else {
                        con =
((XAConnectionFactory) getFactory()).createXAConnection(user, pwd);
                    }
                    checkClientID(con);
                    debug(func, "created XA connection");
                    break;
                }
            } catch (JMSException je) {
                // A connection made before the failure, e.g. when its client ID is in use, is
                // closed.
                if (con != null) {
                    try {
                        con.close();
                    } catch (JMSException ignored) {
                    }
                }
                // The provider error text goes into message GJRA-1003, and the JMSException is
                // passed along as the cause.
                RAUtils.toResourceException(this,
                                            RAErrors.getMessage("GJRA-1003",
                                                                je.toString()),
                                            je);
            }

            // The credential and request info are stored with the connection and type, as
            // matchManagedConnections compares them.
            mc = new ManagedConnectionImpl(this, con, pc, cxreqinfo, conntype);

            cpooldebug(func, this, "Create NEW ", mc);
        } finally {
            // mc is still null here if anything above failed, so the exit trace shows whether a
            // connection was made.
            exitMajor(func, mc);
        }
        return mc;
    }

    /**
     * Equality is by factory ID only, not by settings, so a connection only matches the factory
     * instance that created it.
     */
    public boolean equals(Object mcf) {
        if (mcf instanceof CommonManagedConnectionFactoryImpl) {
            return (getFactoryID() == ((CommonManagedConnectionFactoryImpl) mcf).getFactoryID());
        }
        return false;
    }

    public int hashCode() {
        return this.getFactoryID();
    }

    /**
     * Returns the first pooled connection that passes all checks, or null so the pool creates a
     * new one; a null set gives null at once.
     */
    public synchronized ManagedConnection matchManagedConnections(Set s,
            Subject sub,
            ConnectionRequestInfo
            cxreqinfo) throws ResourceException {
        String func = "matchManagedConnections";

        checkRAClosed(func);
        // The set size is computed only for the trace calls.
        Integer sz = new Integer((s != null) ? s.size() : 0);

        enterMajor(func, sz);

        cpooldebug(func, this, "matchManagedConnections", sz);

        if (s == null) {
            exitMajor(func);
            return null;
        }

        JMStype targetType = resolveJMSType(cxreqinfo);

        Iterator it = s.iterator();
        while (it.hasNext()) {
            Object obj = it.next();

            // Entries made by other adapters are skipped instead of cast.
            if (!(obj instanceof ManagedConnectionImpl)) {
                continue;
            }

            ManagedConnectionImpl mc = (ManagedConnectionImpl) obj;

            ManagedConnectionFactory mcf = mc.getManagedConnectionFactory();

            if (mcf.equals(this)) {
                debug(func,
                      "matchManagedConnections: MCF matched, check JMS type");
                // Foreign request info resolves to null, and then no pooled connection can match.
                if (targetType == null)
                    continue;
                if (targetType.getType() != mc.getType()) {
                    continue;
                }
                debug(func, "JMS type matched, check credentials");


                // The credential is worked out again for each candidate that passes the factory
                // and type checks, from the same Subject and request info.
                PasswordCredential pc =
                    RAUtils.getPasswordCredential(this, sub, cxreqinfo);

                if (RAUtils.isEqual(pc, mc.getPasswordCredential())) {
                    cpooldebug(func, this, "FOUND in Pool ", mc);
                    exitMajor(func, mc);
                    return mc;
                }
            }

        }
        cpooldebug(func, this, "No match Found");
        exitMajor(func);
        return null;
    }

    public synchronized PrintWriter getLogWriter() throws ResourceException {
        checkRAClosed("getLogWriter");

        return m_logWriter;
    }

    public synchronized void setLogWriter(PrintWriter p)
            throws ResourceException {

        checkRAClosed("setLogWriter");
        config("logWriter", p.toString());


        // The writer is transient, so it is not kept across serialization.
        m_logWriter = p;
    }

    public synchronized void setJndiLocation(String l)
            throws IllegalArgumentException, ResourceException {
        checkRAClosed("setJndiLocation");
        // The new value is logged before the className check, so a refused value still shows in
        // the config log.
        config("jndiLocation", l);

        if (m_className != null) {
            // jndiLocation and className exclude each other; a jndiLocation is refused once
            // className is set.
            RAUtils.toIllegalArgumentException(this,
                                               RAErrors.getMessage("GJRA-1002",
                                                                   "className",
                                                                   "jndiLocation"));
        }

        m_jndiLocation = l;
    }

    public synchronized String getJndiLocation() throws ResourceException {
        checkRAClosed("getJndiLocation");

        return m_jndiLocation;
    }

    public synchronized ResourceAdapter getResourceAdapter() {
        enterMinor("getResourceAdapter");
        return m_resourceAdapter;
    }

    public synchronized void setResourceAdapter(ResourceAdapter ra)
            throws ResourceException {
        checkRAClosed("setResourceAdapter");
        config("resourceAdapter", ra.toString());
        // The adapter must be a JMSResourceAdapter, or the cast throws ClassCastException.
        m_resourceAdapter = (JMSResourceAdapter) ra;

        // Only an adapter that is an raObject is told to attach this factory; a JMSException from
        // attach is reported as GJRA-2200.
        if (m_resourceAdapter instanceof raObject) {
            try {
                m_resourceAdapter.attach(this);
            } catch (JMSException jex) {
                RAUtils.toResourceException(this,
                                            RAErrors.getMessage("GJRA-2200",
                                                                jex));
            }
        }
    }


    public synchronized void setClassName(String n)
            throws IllegalArgumentException, ResourceException {
        checkRAClosed("setClassName");

        // The check runs before the config log, so a refused className is never logged.
        if (m_jndiLocation != null) {
            RAUtils.toIllegalArgumentException(this,
                                               RAErrors.getMessage("GJRA-1002",
                                                                   "className",
                                                                   "jndiLocation"));
        }

        config("className", n);

        m_className = n;
    }

    public synchronized String getClassName() throws ResourceException {
        checkRAClosed("getClassName");
        return m_className;
    }

    public synchronized void setClientId(String c)
            throws IllegalArgumentException, ResourceException {
        checkRAClosed("setClientId");
        config("clientId", c);
        m_clientID = c;
    }

    public synchronized String getClientId() throws ResourceException {
        checkRAClosed("getClientId");
        return m_clientID;
    }

    /**
     * The logger is resolved on first use, from the adapter if one is set and it supplies one,
     * else the default logger, and then cached; setting an adapter later does not change it.
     */
    public RALogger getLogger() {
        if (m_logger == null) {

            if (m_resourceAdapter != null) {
                m_logger = m_resourceAdapter.getLogger();

            }

            if (m_logger == null) {

                m_logger = RALogger.getDefaultLogger();
            }
        }
        return m_logger;
    }

    /**
     * An object at JNDI_TRANS_MANAGER that is a javax.transaction.TransactionManager means server
     * mode (false). A failed lookup, a null result, an object of another type or a missing
     * TransactionManager class all mean client mode (true). The result is cached in a transient
     * field, so it is worked out again after deserialization.
     */
    boolean isClient() {
        if (m_isClient == null) {
            Object tmObject = null;
            try {
                InitialContext ctx = new InitialContext();

                tmObject = ctx.lookup(JNDI_TRANS_MANAGER);
            } catch (NamingException ne) {
                exdebug("isClient",
                        "Got a NamingException during the lookup of transaction manager",
                        ne);
            }
            if (tmObject == null) {
                m_isClient = new Boolean(true);
            } else {
                try {
                    // The class is loaded by name, so its absence gives client mode and not a load
                    // failure.
                    Class tmClass =
                        Class.forName("javax.transaction.TransactionManager");
                    if (tmClass.isInstance(tmObject)) {
                        m_isClient = new Boolean(false);
                    } else
                        m_isClient = new Boolean(true);

                } catch (ClassNotFoundException nfe) {
                    m_isClient = new Boolean(true);
                    exdebug("isClient",
                            "Can not find the class of TransactionManager, assuming client",
                            nfe);
                }
            }
        }
        return m_isClient;
    }

    /**
     * Sets the cached answer directly, so isClient does no lookup.
     */
    void internalSetIsClient(boolean isClient) {
        m_isClient = new Boolean(isClient);
    }


    /**
     * The provider factory is looked up once through the adapter's resource provider, or made from
     * className, and cached.
     * It must fit this factory's kind: XA, queue or topic.
     */
    protected synchronized Object getFactory() throws ResourceException {
        checkRAClosed("getConnectionFactory");

        if (m_factory == null) {
            // The lookup uses the resource provider named by the adapter, so setResourceAdapter
            // must have been called.
            if (m_jndiLocation != null) {
                m_factory =
                        RAUtils.lookupUsingResourceProvider(this, "getFactory",
                                                            this.m_resourceAdapter.getResourceProviderName(),
                                                            m_jndiLocation);
            } else {
                // Without a jndiLocation, the factory is made from className's public no-argument
                // constructor.
                try {
                    m_factory = Class.forName(m_className).newInstance();
                } catch (Exception e) {
                    RAUtils.toResourceException(this,
                                                RAErrors.getMessage("GJRA-1006",
                                                                    m_className,
                                                                    "className"),
                                                e);
                }
            }

            // These kind checks run only when the factory is first obtained; once one passes,
            // later calls return the cached object with no check.
            if (isXA() && !(m_factory instanceof XAConnectionFactory)) {
                RAUtils.toResourceException(this,
                                            RAErrors.getMessage("GJRA-1205",
                                                                m_factory));
            }
            if (isQueue() && !(m_factory instanceof QueueConnectionFactory)) {
                RAUtils.toResourceException(this,
                                            RAErrors.getMessage("GJRA-1203",
                                                                m_factory));
            }
            if (isTopic() && !(m_factory instanceof TopicConnectionFactory)) {
                RAUtils.toResourceException(this,
                                            RAErrors.getMessage("GJRA-1204",
                                                                m_factory));
            }
        }

        return m_factory;
    }

    protected boolean getUseJMX() {
        // JMX use is taken from the adapter only in server mode; without an adapter, or in client
        // mode, it is off.
        if (m_resourceAdapter != null && (m_resourceAdapter.isClient() != true))
            return m_resourceAdapter.getUseJMX();
        else
            return false;
    }



    /**
     * Does nothing when no client ID is configured; otherwise every new connection gets the same
     * ID.
     */
    private void checkClientID(Connection con)
            throws JMSException, ResourceException {

        if (getClientId() != null) {
            con.setClientID(getClientId());
        }
    }

    private int getFactoryID() {
        return m_factoryID;
    }

    /**
     * The type comes from our request info, or from this factory's own type when none is given.
     * For an XA factory the JMSTYPE_XA bit is added.
     */
    private JMStype resolveJMSType(ConnectionRequestInfo cxreqinfo) {
        String func = "resolveJMSType";
        int type;

        if (cxreqinfo != null) {
            // Request info from another adapter gives null, which createManagedConnection reports
            // and matchManagedConnections treats as no match.
            if (!(cxreqinfo instanceof ConnectionRequestInfoImpl))
                return null;

            ConnectionRequestInfoImpl ourinfo =
                (ConnectionRequestInfoImpl) cxreqinfo;

            type = ourinfo.getConnectionType().getType();
        } else {
            // Null request info falls back to this factory's own type.
            debug(func, "requestinfo null, RECOVERY??");
            type = getType();
        }


        if (isXA()) {

            // OR-ing in the XA bit leaves the type unchanged if the bit is already set.
            type |= JMStype.JMSTYPE_XA;

        }

        return new JMStype(type);
    }

    /**
     * Shared by all instances in the class loader and starting at 0; IDs stay distinct until the
     * int wraps.
     */
    private static int m_factoryCounter = 0;

    /**
     * Synchronized on the class, so concurrent constructors never get the same ID.
     */
    private static synchronized int nextFactoryID() {
        return m_factoryCounter++;
    }

    private final int m_factoryID;

    /**
     * Filled once by getFactory and reused for every connection after that.
     */
    private Object m_factory = null;

    private JMSResourceAdapter m_resourceAdapter = null;
    private String m_className = null;
    private String m_jndiLocation = null;
    private String m_clientID = null;

    private transient PrintWriter m_logWriter = null;


    /**
     * Null means not yet worked out; see isClient.
     */
    private transient Boolean m_isClient = null;
    /**
     * JNDI name looked up by isClient to tell server from client mode.
     */
    private static final String JNDI_TRANS_MANAGER =
        "java:comp/pm/TransactionManager";


}
