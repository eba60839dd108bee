/*
 * A message counter described as per-consumer; its name and unit come from MessageCounter.
 */
package oracle.j2ee.ra.jms.generic.stats;

public final class ConsumerMessageCounter extends MessageCounter
{
	// *** statistics.Statistic ***
	public String getDescription() {
		return "Number of messages received via this consumer";
	}

	// *** package interface ***
	ConsumerMessageCounter(Object lock)
	{
		super(lock);
	}
}
