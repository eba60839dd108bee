/*
 * A wait-time timer described as per-consumer; its name, unit and sampling come from
 * MessageWaitTimer and Timer.
 */
package oracle.j2ee.ra.jms.generic.stats;

public final class ConsumerMessageWaitTimer extends MessageWaitTimer
{
	// *** statistics.Statistic ***
	public String getDescription() {
		return "Wait time of messages received via this consumer";
	}

	// *** package interface ***
	ConsumerMessageWaitTimer(Object lock)
	{
		super(lock);
	}
}
