package oracle.j2ee.ra.jms.generic;

public final class ManagedXAQueueConnectionFactoryImpl extends CommonManagedConnectionFactoryImpl
{
  public ManagedXAQueueConnectionFactoryImpl()
  {
    // Type code 18, the XA queue case in getConnection's switch.
    super(18);
  }
}
