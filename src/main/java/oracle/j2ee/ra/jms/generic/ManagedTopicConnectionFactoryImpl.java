package oracle.j2ee.ra.jms.generic;

public final class ManagedTopicConnectionFactoryImpl extends CommonManagedConnectionFactoryImpl
{
  public ManagedTopicConnectionFactoryImpl()
  {
    // The non-XA topic case in getConnection's switch.
    super(JMStype.JMSTYPE_TOPIC);
  }
}
