/*
 * Stand-in for the application server's ModelMBean factory, which can't be had: compiled with
 * the adapter, left out of its jar. It makes a RequiredModelMBean over the provider whose
 * attributes are those the provider added, each read through the provider's getter.
 */
package oracle.oc4j.admin.jmx.model;

import javax.management.Descriptor;
import javax.management.MBeanOperationInfo;
import javax.management.modelmbean.ModelMBean;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanConstructorInfo;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.modelmbean.ModelMBeanNotificationInfo;
import javax.management.modelmbean.ModelMBeanOperationInfo;
import javax.management.modelmbean.RequiredModelMBean;

public class DefaultMBeanFactory
{
    private static final DefaultMBeanFactory INSTANCE = new DefaultMBeanFactory();

    public static DefaultMBeanFactory getInstance()
    {
        return INSTANCE;
    }

    public ModelMBean createModelMBean(ManagementModelMBeanProvider provider) throws Exception
    {
        ModelMBeanAttributeInfo[] declared = provider.getAttributes();
        ModelMBeanAttributeInfo[] attributes = new ModelMBeanAttributeInfo[declared.length];
        ModelMBeanOperationInfo[] getters = new ModelMBeanOperationInfo[declared.length];
        for (int i = 0; i < declared.length; i++)
        {
            String getter = "get" + declared[i].getName();
            getters[i] = new ModelMBeanOperationInfo(getter, "reads " + declared[i].getName(),
                    null, declared[i].getType(), MBeanOperationInfo.INFO);
            attributes[i] = (ModelMBeanAttributeInfo) declared[i].clone();
            Descriptor descriptor = attributes[i].getDescriptor();
            descriptor.setField("getMethod", getter);
            descriptor.setField("currencyTimeLimit", "-1");
            attributes[i].setDescriptor(descriptor);
        }
        RequiredModelMBean mbean = new RequiredModelMBean(new ModelMBeanInfoSupport(
                provider.getClass().getName(), provider.getClass().getName(), attributes,
                new ModelMBeanConstructorInfo[0], getters, new ModelMBeanNotificationInfo[0]));
        mbean.setManagedResource(provider, "ObjectReference");
        return mbean;
    }
}
