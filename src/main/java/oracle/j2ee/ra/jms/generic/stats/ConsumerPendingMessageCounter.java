/*
 * A pending-message counter described as counting a consumer's uncommitted received messages; its
 * name and unit come from PendingMessageCounter.
 */
package oracle.j2ee.ra.jms.generic.stats;

public final class ConsumerPendingMessageCounter extends PendingMessageCounter
{
	// *** statistics.Statistic ***
	public String getDescription() {
		return "Number of uncommitted messages received via this consumer";
	}

	// *** package interface ***
	ConsumerPendingMessageCounter(Object lock)
	{
		super(lock);
	}
}
