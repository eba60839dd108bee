/*
 * A counter for a session's active durable subscriptions. Unlike the message counters, it defines
 * its own name, unit and toString, and NAME matches the entry SessionStats lists in its names
 * array.
 */
package oracle.j2ee.ra.jms.generic.stats;

public final class DurableSubscriptionCounter extends Counter
{
	// *** statistics.Statistic ***
	public String toString() {
		return "Counter[" + NAME + "]";
	}

	public String getDescription() {
		return "Number of durable subscriptions currently active in this session";
	}

	public String getName() {
		return NAME;
	}

	public String getUnit() {
		return "durable subscriptions";
	}

	// *** package interface ***
	static final String NAME = "DurableSubscriptionCount";

	DurableSubscriptionCounter(Object lock) {
		super(lock);
	}
}
