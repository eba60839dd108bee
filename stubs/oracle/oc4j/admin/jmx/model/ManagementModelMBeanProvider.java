/*
 * Stand-in for the application server's ModelMBean provider type, which can't be had: compiled
 * with the adapter, left out of its jar. It collects the attributes a subclass adds; each is read
 * through the subclass's public method "get" + attribute name.
 */
package oracle.oc4j.admin.jmx.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.management.modelmbean.ModelMBeanAttributeInfo;

public abstract class ManagementModelMBeanProvider
{
    private final ResourceBundle m_bundle;
    private final List m_attributes = new ArrayList();

    protected ManagementModelMBeanProvider(ResourceBundle bundle, Locale locale)
    {
        m_bundle = bundle;
    }

    protected void addModelMBeanAttributeInfo(ModelMBeanAttributeInfo info)
    {
        m_attributes.add(info);
    }

    protected String getLocalizedMessage(String key)
    {
        try
        {
            return m_bundle.getString(key);
        }
        catch (MissingResourceException e)
        {
            return key;
        }
    }

    ModelMBeanAttributeInfo[] getAttributes()
    {
        return (ModelMBeanAttributeInfo[]) m_attributes.toArray(new ModelMBeanAttributeInfo[0]);
    }
}
