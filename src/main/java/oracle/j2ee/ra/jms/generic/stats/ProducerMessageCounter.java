/*
 * A message counter described as counting one producer's sent messages; its name and unit come
 * from MessageCounter.
 */
package oracle.j2ee.ra.jms.generic.stats;

public final class ProducerMessageCounter extends MessageCounter
{
	// *** statistics.Statistic ***
	public String getDescription() {
		return "Number of messages sent via this producer";
	}

	// *** package interface ***
	ProducerMessageCounter(Object lock)
	{
		super(lock);
	}
}
