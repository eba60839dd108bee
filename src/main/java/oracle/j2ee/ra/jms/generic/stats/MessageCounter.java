/*
 * Fixes the name, unit and toString of message counters under MessageCount. The consumer, producer
 * and session subclasses supply only a description.
 */
package oracle.j2ee.ra.jms.generic.stats;

abstract public class MessageCounter extends Counter
{
	// *** java.lang.Object ***
	final public String toString() {
		return "Counter[" + NAME + "]";
	}

	// *** statistics.Statistic ***
	final public String getName() {
		return NAME;
	}

	final public String getUnit() {
		return "messages";
	}

	// *** package interface ***
	static final String NAME = "MessageCount";

	MessageCounter(Object lock) {
		super(lock);
	}
}
