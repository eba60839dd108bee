package oracle.j2ee.ra.jms.generic;

public final class ManagedTopicConnectionFactoryImpl extends CommonManagedConnectionFactoryImpl
{
  public ManagedTopicConnectionFactoryImpl()
  {
    // Type code 4, the non-XA topic case in getConnection's switch.
    super(4);
  }
}
