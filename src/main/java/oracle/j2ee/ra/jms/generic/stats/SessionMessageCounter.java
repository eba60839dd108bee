/*
 * A message counter described as covering messages both sent and received through one session.
 */
package oracle.j2ee.ra.jms.generic.stats;

public final class SessionMessageCounter extends MessageCounter
{
	// *** statistics.Statistic ***
	public String getDescription() {
		return "Number of messages sent/received via this session";
	}

	// *** package interface ***
	SessionMessageCounter(Object lock)
	{
		super(lock);
	}
}
