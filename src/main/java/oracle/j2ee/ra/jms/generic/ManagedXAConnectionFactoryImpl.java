package oracle.j2ee.ra.jms.generic;

public final class ManagedXAConnectionFactoryImpl extends CommonManagedConnectionFactoryImpl {
    public ManagedXAConnectionFactoryImpl() {
        // This type has no case in getConnection's switch and takes its default.
        super(JMStype.JMSTYPE_XAUNIFIED);
    }
}
