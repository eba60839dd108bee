/*
 * Presents a raObject to JMX as a model MBean provider. It declares "stats" and "Parent"
 * attributes, with descriptions from the package Messages bundle, and answers stats, parent and
 * children by asking the base object. The package-private constructor sets the base object after
 * the locale constructor has loaded the bundle and added the attributes. Built through the public
 * constructor, m_baseObject stays null until assigned, so it must be set before getstats,
 * getParent or getChildren is called.
 */
package oracle.j2ee.ra.jms.generic;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;
import javax.management.modelmbean.ModelMBeanAttributeInfo;

import oracle.oc4j.admin.jmx.model.ManagementModelMBeanProvider;

public class GJMSRAModelMBeanProvider extends ManagementModelMBeanProvider {

    GJMSRAModelMBeanProvider(raObject baseObject){
	this(Locale.getDefault());
	this.m_baseObject = baseObject;
    }

    public GJMSRAModelMBeanProvider(Locale loc) {
	// The bundle is loaded for loc, which the superclass gets too.
	super(getResourceBundle(loc), loc);
	initInfo();
    }

    public boolean getstatisticsProvider() {
	return true;
    }

    public Stats getstats() {
	return this.m_baseObject.getJMSStats();
    }

    public ObjectName getParent() {
	return this.m_baseObject.getParentObjectName();
    }

    ObjectName[] getChildren() {
	return this.m_baseObject.getChildrenObjectNames();
    }

    private void initInfo() {
	// The flags true, false, false make each attribute readable, not writable, and not an is-style
	// getter.
	addModelMBeanAttributeInfo(new ModelMBeanAttributeInfo("stats", "javax.management.j2ee.statistics.Stats", getLocalizedMessage("stats"), true, false, false));
	addModelMBeanAttributeInfo(new ModelMBeanAttributeInfo("Parent", "javax.management.ObjectName", getLocalizedMessage("parent"), true, false, false));
    }
    private static final String resourceBundleLocation_ = "oracle.j2ee.ra.jms.generic.Messages";
    protected raObject m_baseObject;

    private static ResourceBundle getResourceBundle(Locale loc) {
	return ResourceBundle.getBundle(resourceBundleLocation_, loc);
    }
}
