package oracle.j2ee.ra.jms.generic;

public final class ManagedXATopicConnectionFactoryImpl extends CommonManagedConnectionFactoryImpl
{
  public ManagedXATopicConnectionFactoryImpl()
  {
    // Type code 20, the XA topic case in getConnection's switch.
    super(20);
  }
}
