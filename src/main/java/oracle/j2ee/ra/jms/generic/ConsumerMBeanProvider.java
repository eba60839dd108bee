/*
 * Management provider for one consumer wrapper. The consumer is reported as a leaf: getChildren
 * returns the shared empty array rather than asking the base object.
 */
package oracle.j2ee.ra.jms.generic;

import java.util.Locale;

import javax.management.ObjectName;

public class ConsumerMBeanProvider extends GJMSRAModelMBeanProvider {

    ConsumerMBeanProvider(CommonConsumerWrapper consumer) {
	// Builds for the default locale first, then records the consumer.
	this(Locale.getDefault());
	this.m_baseObject = consumer;
    }

    public ConsumerMBeanProvider(Locale loc) {
	super(loc);
	initInfo();
    }

    static final ObjectName[] NO_CHILDREN = new ObjectName[0];

    ObjectName[] getChildren() {
	return NO_CHILDREN;
    }

    private void initInfo() {

    }
}
