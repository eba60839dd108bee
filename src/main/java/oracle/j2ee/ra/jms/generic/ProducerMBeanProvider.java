/*
 * Management bean provider for one producer wrapper, which is stored in m_baseObject. A producer
 * has no child objects, so getChildren returns a shared empty ObjectName array.
 */
package oracle.j2ee.ra.jms.generic;

import java.util.Locale;

import javax.management.ObjectName;

public class ProducerMBeanProvider extends GJMSRAModelMBeanProvider
{
    /**
     * Uses the default locale; the public Locale constructor leaves m_baseObject unset.
     */
    ProducerMBeanProvider(CommonProducerWrapper producer)
    {
        this(Locale.getDefault());
        m_baseObject = producer;
    }
    
    public ProducerMBeanProvider(Locale loc)
    {
        super(loc);
        initInfo();
    }
    
    static final ObjectName[] NO_CHILDREN = {};
    
    ObjectName[] getChildren()
    {
        return NO_CHILDREN;
    }
    
    private void initInfo()
    {
    }


}
