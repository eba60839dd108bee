package oracle.j2ee.ra.jms.generic;

public final class ManagedXAQueueConnectionFactoryImpl extends CommonManagedConnectionFactoryImpl
{
  public ManagedXAQueueConnectionFactoryImpl()
  {
    // The XA queue case in getConnection's switch.
    super(JMStype.JMSTYPE_XAQUEUE);
  }
}
