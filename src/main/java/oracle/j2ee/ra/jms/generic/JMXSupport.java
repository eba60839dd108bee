package oracle.j2ee.ra.jms.generic;

import java.lang.management.ManagementFactory;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.modelmbean.ModelMBean;

import oracle.oc4j.admin.jmx.model.DefaultMBeanFactory;
import oracle.oc4j.admin.jmx.model.ManagementModelMBeanProvider;

/**
 * Utility class to facilitate the MBean interface.
 */
public class JMXSupport
{
   /** Registers a ModelMBean created from the given provider.
    * @param beanProvider provider for the ModelMBean
    * @param oname object name, appended to the server's default domain
    */
   static synchronized ObjectName registerMBean(ManagementModelMBeanProvider beanProvider, String oname) throws Exception {
      // All three methods use the one platform MBeanServer, so a registered MBean can be seen,
      // queried and unregistered.
      MBeanServer mbsrv = ManagementFactory.getPlatformMBeanServer() ;
      String domain = mbsrv.getDefaultDomain() ;

      ModelMBean mbean = DefaultMBeanFactory.getInstance().createModelMBean(beanProvider) ;
      // oname is appended directly to the domain, so it must start with ':' and key properties,
      // e.g. "DefaultDomain" + ":type=X" gives "DefaultDomain:type=X".
      ObjectInstance objInst = mbsrv.registerMBean(mbean, new ObjectName(domain+oname)) ;
      return objInst.getObjectName() ;
   }
   /**
    * Unregister the mbean if it is registered.
    * @param name ObjectName of the ModelMBean
    */
   static synchronized void unregisterMBean(ObjectName name) throws Exception {
      MBeanServer mbsrv = ManagementFactory.getPlatformMBeanServer();
      if ( mbsrv.isRegistered(name) ) {
         mbsrv.unregisterMBean(name) ;
      }
   }
   /**
    * Queries the mbean names matching the given pattern.
    * @param query ObjectName pattern
    */
   static synchronized Set queryMBean(String query) throws Exception {
      MBeanServer mbsrv = ManagementFactory.getPlatformMBeanServer();
      // A null query expression returns every name matching the pattern.
      return mbsrv.queryNames(new ObjectName(query), null) ;
   }
   
static final String ROOT_PATH = "" ;

}
