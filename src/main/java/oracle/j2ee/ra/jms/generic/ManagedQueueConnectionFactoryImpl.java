package oracle.j2ee.ra.jms.generic;

public final class ManagedQueueConnectionFactoryImpl extends CommonManagedConnectionFactoryImpl
{
  public ManagedQueueConnectionFactoryImpl()
  {
    // The non-XA queue case in getConnection's switch.
    super(JMStype.JMSTYPE_QUEUE);
  }
}
