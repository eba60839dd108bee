package oracle.j2ee.ra.jms.generic;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.logging.Level;

import javax.jms.XAConnectionFactory;
import javax.management.j2ee.statistics.Stats;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.spi.ActivationSpec;
import javax.resource.spi.BootstrapContext;
import javax.resource.spi.ResourceAdapter;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.resource.spi.UnavailableException;
import javax.resource.spi.endpoint.MessageEndpointFactory;
import javax.transaction.xa.XAResource;

import oracle.j2ee.ra.jms.generic.stats.AdapterStats;
import oracle.j2ee.ra.jms.generic.stats.ConnectionStats;

/**
 * The implementation of the external ResourceAdapter interface
 * for the Generic JMS Resource Adapter. 
 */
public final class JMSResourceAdapter extends raObject  implements Serializable, ResourceAdapter
{

// Config properties

   /**
    * Sets the method used to look up connection factories.
    * Can not be changed once the adapter is started.
    */
   public void setLookupMethod(String meth) throws NotSupportedException
   {
      // After start(), only properties listed in s_dynamicProperties may change; LookupMethod is
      // not listed, so this throws NotSupportedException once the adapter is running.
      checkDynamic("LookupMethod") ;
      m_lookupMethod = meth ;
      // Each setter records its raw value in m_configMap so dumpConfigs() can report the
      // configuration when the adapter starts.
      m_configMap.put("lookupMethod", meth) ;
   }
   public String getLookupMethod()
   {
      return m_lookupMethod ;
   }

   public void setResourceProviderName(String name) throws NotSupportedException 
   {
      checkDynamic("ResourceProviderName") ;
      m_resProviderName = name ;
      m_configMap.put("resourceProviderName", name) ;
   }
   public String getResourceProviderName() 
   {
      return m_resProviderName ;
   }

   /**
    * This setter skips checkDynamic, and "UseJMX" is the only dynamic property, so it may change
    * at any time; after start the change is also reported through config().
    */
   public void setUseJMX(boolean useJMX)
   {
      m_useJMX = useJMX ;
      m_configMap.put("useJMX", new Boolean(useJMX)) ;
      if ( m_started ) 
         config("useJMX", ""+useJMX) ;
   }

   public boolean getUseJMX()  
   {
      return m_useJMX ;
   }

// Logging Properties

   /** Set the Java Log manager logger to use.
    * @param loggerName the name to use for the Java Log manager logger
    */
   public void setLoggerName(String loggerName)
   {
      // The first call creates the logger; later calls rename the existing instance instead of
      // replacing it.
      if ( m_logger == null )
         m_logger = new RALogger( loggerName ) ;
      else
         m_logger.setLoggerName(loggerName) ;
      // A level set before the name reaches the named logger too.
      if ( m_logLevel != null )
         m_logger.setLogLevel(m_logLevel) ;
      m_loggerName = loggerName ;
      m_configMap.put("loggerName", loggerName) ;
      if ( m_started ) 
         config("loggerName", loggerName) ;
   }

   /**
    * Get the name of the Java Log manager logger.
    * @return the name of the logger currently in use, or null.
    */
   public String getLoggerName()
   {
      // getLogger() installs the default logger when none was set, so this reports the default
      // logger's name rather than null in that case.
      RALogger logger = getLogger() ;
      return ( logger==null ) ? null : logger.getLoggerName() ;
   }

   /**
    * Set the Java Log manager logger level.
    * @param lvlstr the java util logging.Level String
    */
   public synchronized void setLogLevel(String lvlstr) throws ResourceException {
      Level lvl = RALogLevel.string2level(lvlstr) ;
      if ( lvl == null ) { 
         RAUtils.toIllegalArgumentException(RAErrors.getMessage("GJRA-1006", lvlstr, "logLevel")) ;
      }
      // The level is pushed to the logger only when a logger name was set explicitly; otherwise it
      // is just stored and recorded.
      if ( m_loggerName!=null && m_logger!=null) {
         m_logger.setLogLevel(lvl);
      }
      m_logLevel = lvl ;
      m_configMap.put("logLevel", lvlstr) ;
      if ( m_started ) 
         config("logLevel", lvlstr) ;
   }

   /**
    * Get the Java Logger manager logging level.
    */
   public synchronized String getLogLevel()
   {
      return (m_logLevel == null) ? null : m_logLevel.getName() ;
   }

   public RALogger getLogger() {
      // Falls back to the shared default logger on first use; the choice is kept for later calls.
      if ( m_logger==null )
         m_logger = RALogger.getDefaultLogger() ;
      return m_logger ;
   }

// ////////////////////////////////////////////////////////////////////////
// JMSResourceAdapter methods
// ////////////////////////////////////////////////////////////////////////

   public void endpointActivation(MessageEndpointFactory mepfact, ActivationSpec aspec)
      throws ResourceException 
   {
      enterMajor("endpointActivation");
      // Create a new EndpointConsumer instance and put it to the map
      EndpointConsumer  ec = new EndpointConsumer(this, mepfact, (JMSActivationSpec)aspec) ;

      // m_activeEndpointMap is created by start(), so activation depends on the adapter having
      // been started.
      synchronized(m_activeEndpointMap) {
         m_activeEndpointMap.put(mepfact, ec) ;
      }
      exitMajor("endpointActivation");
   }

   public void endpointDeactivation(MessageEndpointFactory mepfact, ActivationSpec aspec) 
   {
      enterMajor("endpointDeactivation");
      // Closing happens under the map lock, so a deactivation and an activation for the same
      // factory cannot interleave.
      synchronized (m_activeEndpointMap) {
         try {
            EndpointConsumer ec = (EndpointConsumer)m_activeEndpointMap.remove(mepfact) ;
            if ( ec != null ) 
               RAUtils.close(ec) ;
            else
               warn("endpointDeactivation", "GJRA-1100", mepfact) ;
         }
         catch( ResourceException rex ) { }
      }
      exitMajor("endpointDeactivation");
   }

   /**
    *  Get a list of XA resource objects for recovery purposes. 
    *  <p> In xaResource recovery situations, Transaction Manager calls
    * this method to get a list of xaResources that are aggregated
    * from the list of ActivationSpecs.
    * <p> For each JMSActivationSpec the connection factory is looked up
    * and, if it is an XAConnectionFactory, wrapped in a RecoveryWrapper.
    * @param aspecs It is permitted to have a null ActivationSpec[].
    *     In this case, a zero-length array is returned.
    * @return XAResource objects or a zero-length array. It can not be null.
    */
   public synchronized XAResource[]  getXAResources(ActivationSpec[] aspecs)
      throws ResourceException
   {
      enterMajor("getXAResources") ;
      try {
         // A null array is allowed and gives an empty array, never null.
         if ( aspecs == null ) {
            debug("getXAResources", "the ActivationSpec array is null") ;
            return new XAResource[0];
         }

         // A Set drops XAResources that compare equal, so duplicate specs do not yield duplicate
         // recovery entries.
         Set xaresSet = new HashSet() ;
         try {
            for( int i = 0; i < aspecs.length; i++)
            {
               XAResource xares = getXAResourceFromOneSpec(aspecs[i]) ;
               if ( xares!=null ) {
                  xaresSet.add(xares) ;
               }
            }
         }
         catch (ResourceException re)  {
            warn("getXAResources", "Get ResourceException", re) ;
            // On failure, wrappers already built are cleaned up before rethrowing, so a partial
            // recovery list is never left open.
            cleanupRecoveryWrappers(xaresSet) ;
            throw re ;
         }
         // Copies into a typed XAResource[]; the order follows set iteration, not the order of
         // aspecs.
         Object[] objArray = xaresSet.toArray() ;
         XAResource[] xaresArray = new XAResource [objArray.length] ;
         for (int i=0; i<objArray.length; i++)
            xaresArray[i] = (XAResource) objArray[i] ;
         return xaresArray;
      }
      finally { exitMajor("getXAResources") ; }
   }

   /**
    * Get the XAResource from the JMS ActivationSpec.
    * @param aspec the ActivationSpec; anything other than a JMSActivationSpec yields null
    * @return null if unable to create the XAResource
    */
   private XAResource  getXAResourceFromOneSpec(ActivationSpec aspec)
      throws ResourceException
   {
      XAResource xares = null ;
      if ( !(aspec instanceof JMSActivationSpec)) {
         debug("getXAResourceFromOneSpec", 
            "The ActivationSpec is not a JMSActivationSpec") ; 
         return xares ;
      }

      JMSActivationSpec jmsSpec = (JMSActivationSpec)aspec ;
      String factJndiName = jmsSpec.getConnectionFactoryJndiName() ;
      if ( factJndiName==null) {
         debug("getXAResourceFromOneSpec", 
            "The factory jndi name is null ") ;
         return xares ;
      }

      Object factobj = RAUtils.lookupUsingResourceProvider(this,
         "getXAResourceFromOneSpec", null, factJndiName) ;

      if ( factobj==null ) {
         debug("getXAResourceFromOneSpec",
            "The factory object looked up from jndi url " +
            factJndiName + " is null") ;
         return xares ;
      }
      if ( !(factobj instanceof XAConnectionFactory)) {
         debug("getXAResourceFromOneSpec",
            "The factory object looked up from jndi url " +
            factJndiName + " is not XAConnectionFactory", factobj) ;
         return xares ;
      }

      // Each call builds a new RecoveryWrapper, even for a factory seen before.
      return new RecoveryWrapper((XAConnectionFactory)factobj) ;
   }

   private void cleanupRecoveryWrappers(Set xaresSet) {
      if ( xaresSet==null )
         return ;
      Iterator iter = xaresSet.iterator() ;
      while (iter.hasNext()) {
         // The cast holds because getXAResourceFromOneSpec only ever returns RecoveryWrapper
         // instances.
         RecoveryWrapper rw=(RecoveryWrapper)iter.next() ;
         rw.cleanup() ;
      }
   }

   private void checkDynamic(String beanProp) throws NotSupportedException
   {
      // Before start every property may be set; the restriction applies only while running.
      if ( m_started ) {
         if ( !s_dynamicProperties.contains(beanProp)) {
            debug("checkDynamic", 
               "Can not set the property " + beanProp + " dynamically") ;
            throw new NotSupportedException("Can not set the property " +
               beanProp + " dynamically") ;
         }
      }
   }

   /**
    * Names here use the bean property form, e.g. "UseJMX", matching the strings passed to
    * checkDynamic.
    */
   private static final Set s_dynamicProperties = new HashSet() ;
   static {
       s_dynamicProperties.add("UseJMX") ;
   }

// ////////////////////////////////////////////////////////////////////////
// Resource ResourceAdapter methods
// ////////////////////////////////////////////////////////////////////////

   /**
    * Start the ResourceAdapter. This method is called by the
    * Application Server at deployment time.
    * 
    * <P>In addition to the BootstrapContext argument, the "start"
    * method has the following three kinds of roles:
    * <ul>
    * <li> Check those configured JavaBean properties.
    * <li> Initiate any instance/member variables.
    * <li> Initiate those subcomponents that do not relate to
    *   any endpoints.
    * </ul>
    */
   public synchronized void start(BootstrapContext bootctx) throws ResourceAdapterInternalException {
      enterMajor("start");

      // Resource provider lookup is the default (compared case-insensitively) and cannot work
      // without a provider name, so start fails with GJRA-1102 in that case.
      if ( m_lookupMethod.equalsIgnoreCase(LOOKUP_USING_RESPROVIDER) )
      {
         if ( m_resProviderName==null ) {
            toResourceAdapterInternalException(RAErrors.getMessage("GJRA-1102"), null);
         }
      }
      debug("start", m_lookupMethod, m_resProviderName) ;
      // A fresh map on each start discards endpoint entries from any earlier run.
      m_activeEndpointMap  = new HashMap() ;

      m_bootContext = bootctx ;
      try {
         m_timer = bootctx.createTimer() ;
      }
      catch ( UnavailableException uex ) {
         // A timer is required; UnavailableException aborts start as a
         // ResourceAdapterInternalException.
         toResourceAdapterInternalException(RAErrors.getMessage("GJRA-1101"), uex) ;
      }

      m_stats = new AdapterStats() ;
      registerMBean() ;

      // Set only after every step above succeeded; if start throws, setters keep accepting all
      // properties.
      m_started = true ;

      createMsg("start", toString() + "\n" + dumpConfigs()) ;
      exitMajor("start");
   }

   /**
    * Stop this ResourceAdapter instance.
    *
    * <P>This method is typically called by the
    * Application Server at application undeployment time.
    */
   public synchronized void stop() {
      enterMajor("stop");

      // Any Throwable is caught and logged so m_started is always reset, even when cancelling or
      // closing fails.
      try { 
         if ( m_timer != null)
            m_timer.cancel() ;
         RAUtils.close(this) ; 

      } catch ( Throwable ex ) {
         warn("stop", ex) ;
      } 
      m_started = false ;
      exitMajor("stop");
   }

   protected BootstrapContext  getBootContext()
   {
      return  m_bootContext  ;
   }

   protected Timer  getTimer()
   {
      return  m_timer  ;
   }

   /**
    *  Return whether the Jms Resource Adapter is used at its running Client.
    *
    */
   protected boolean isClient()
   {
      // Only start() sets the bootstrap context, so a null context means the adapter runs outside
      // the server.
      return ( m_bootContext==null ) ;
   }

// ////////////////////////////////////////////////////////////////////////
// MBean related methods 
// ////////////////////////////////////////////////////////////////////////

   protected String getTypeName() { return RESOURCEADAPTER_NAME; }

   synchronized Stats getJMSStats() { return m_stats ; }

   synchronized void add(ConnectionStats stats) {
      // Stats exist only after start(); before that, updates are ignored.
      if ( m_stats != null )
          m_stats.add( stats ) ;
   }

   synchronized void remove(ConnectionStats stats) {
      if ( m_stats != null )
          m_stats.remove( stats ) ;
   }

   protected GJMSRAModelMBeanProvider createBeanProvider() { 
      return new AdapterMBeanProvider(this) ; 
   }

   protected String getJMXType() { return JMX_TYPE ; }

// ////////////////////////////////////////////////////////////////////////
// Internal methods 
// ////////////////////////////////////////////////////////////////////////

   private  void toResourceAdapterInternalException(String msg, Exception ex)
      throws ResourceAdapterInternalException {

      ResourceAdapterInternalException nex =
          (ResourceAdapterInternalException)
             RAUtils.make(ResourceAdapterInternalException.class, msg, ex) ;
      throwing(msg, nex) ;
      throw nex ;
   }

   String dumpConfigs() {
      StringBuffer sb = new StringBuffer("JMS Resource Adapter config properties:\n") ;
      sb.append(RAUtils.dumpMap(m_configMap)) ;
      return sb.toString() ;
   }

   private static final  String LOOKUP_USING_RESPROVIDER = "resourceProvider" ;
   private static final  String LOOKUP_USING_CLASSNAME = "className" ;

// ////////////////////////////////////////////////////////////////////////
// Data Members 
// ////////////////////////////////////////////////////////////////////////

   /**
    * Method used to look up connection factories.
    */
   private String m_lookupMethod=LOOKUP_USING_RESPROVIDER ;
   private String m_resProviderName=null ;
   private boolean m_useJMX = true ;
   private boolean m_started = false ;
   private String m_loggerName = null ;
   private Level m_logLevel = null ; 

   public static final String RESOURCEADAPTER_NAME = "OracleGJRA" ;
   static final String JMX_TYPE = "OracleGJRA_JMS" ;

   /**
    * Unlike the runtime fields below, the config map is not transient and survives serialization;
    * the transient fields are rebuilt by start().
    */
   Map          m_configMap = new HashMap() ;
   private transient BootstrapContext   m_bootContext = null ;
   private transient Timer              m_timer = null ;
   private transient HashMap            m_activeEndpointMap = null ;
   private transient AdapterStats        m_stats = null ;

}
