/*
 * Model MBean provider for connection wrappers; the package constructor uses the default locale
 * and records the connection as its base object.
 */
package oracle.j2ee.ra.jms.generic;

import java.util.Locale;

public class ConnectionMBeanProvider extends GJMSRAModelMBeanProvider {
    
    ConnectionMBeanProvider(CommonConnectionWrapper conn) 
    {
        this(Locale.getDefault());
        m_baseObject = conn; 
    }
    public ConnectionMBeanProvider(Locale loc) 
    {
        super(loc);
    
        initInfo();
    }
    private void initInfo() 
    {
    }


}
