package oracle.j2ee.ra.jms.generic;

public final class ManagedQueueConnectionFactoryImpl extends CommonManagedConnectionFactoryImpl
{
  public ManagedQueueConnectionFactoryImpl()
  {
    // Type code 2, the non-XA queue case in getConnection's switch.
    super(2);
  }
}
