/*
 * A pending-message counter described as counting a producer's uncommitted sent messages; its name
 * and unit come from PendingMessageCounter.
 */
package oracle.j2ee.ra.jms.generic.stats;

public final class ProducerPendingMessageCounter extends PendingMessageCounter
{
	// *** statistics.Statistic ***
	public String getDescription() {
		return "Number of uncommitted messages sent via this producer";
	}

	// *** package interface ***
	ProducerPendingMessageCounter(Object lock)
	{
		super(lock);
	}
}
