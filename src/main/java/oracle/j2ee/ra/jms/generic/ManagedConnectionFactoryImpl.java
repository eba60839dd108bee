package oracle.j2ee.ra.jms.generic;

/**
 * This class implements the external ManagedConnectionFactory interface
 * for the JMS Resource Adapter.
 */
public final class ManagedConnectionFactoryImpl
   extends CommonManagedConnectionFactoryImpl
{
  public ManagedConnectionFactoryImpl() {
     // Uses the unified, non-XA connection type.
     super(JMStype.JMSTYPE_UNIFIED) ;
  }

}
