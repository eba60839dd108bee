package oracle.j2ee.ra.jms.generic;

public final class ManagedXATopicConnectionFactoryImpl extends CommonManagedConnectionFactoryImpl
{
  public ManagedXATopicConnectionFactoryImpl()
  {
    // The XA topic case in getConnection's switch.
    super(JMStype.JMSTYPE_XATOPIC);
  }
}
