/*
 * Fixes the name, unit and toString of wait-time timers under MessageWaitTime, measured in
 * milliseconds. Subclasses supply only a description.
 */
package oracle.j2ee.ra.jms.generic.stats;

abstract public class MessageWaitTimer extends Timer
{
	// *** java.lang.Object ***
	final public String toString() {
		return "Timer[" + NAME + "]";
	}

	// *** statistics.Statistic ***
	final public String getName() {
		return NAME;
	}

	final public String getUnit() {
		return "milliseconds";
	}

	// *** package interface ***
	static final String NAME = "MessageWaitTime";

	MessageWaitTimer(Object lock) {
		super(lock);
	}
}
