package oracle.j2ee.ra.jms.generic;

public final class ManagedXAConnectionFactoryImpl extends CommonManagedConnectionFactoryImpl {
    public ManagedXAConnectionFactoryImpl() {
        // Type code 17 has no case in getConnection's switch and takes its default.
        super(17);
    }
}
