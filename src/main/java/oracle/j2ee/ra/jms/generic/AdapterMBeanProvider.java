/*
 * Model MBean provider for a resource adapter; the adapter constructor applies the default locale
 * and stores the adapter in m_baseObject.
 */
package oracle.j2ee.ra.jms.generic;

import java.util.Locale;

public class AdapterMBeanProvider extends GJMSRAModelMBeanProvider
{   
    AdapterMBeanProvider(JMSResourceAdapter ra)
    {
        this(Locale.getDefault());
        
        m_baseObject = ra;
    }
    
    public AdapterMBeanProvider(
            Locale loc)
    {
        super(loc);
        initInfo();
    }
    

    private void initInfo()
    {
    }
}
