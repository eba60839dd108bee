/*
 * Fixes the name, unit and toString of pending-message counters under PendingMessageCount. The
 * consumer, producer and session subclasses supply only a description.
 */
package oracle.j2ee.ra.jms.generic.stats;

abstract public class PendingMessageCounter extends Counter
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
	static final String NAME = "PendingMessageCount";

	PendingMessageCounter(Object lock) {
		super(lock);
	}
}
