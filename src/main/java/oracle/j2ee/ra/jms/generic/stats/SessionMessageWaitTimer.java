/*
 * A wait-time timer described as per-session; its name, unit and sampling come from
 * MessageWaitTimer and Timer.
 */
package oracle.j2ee.ra.jms.generic.stats;

public final class SessionMessageWaitTimer extends MessageWaitTimer
{
	// *** statistics.Statistic ***
	public String getDescription() {
		return "Wait time for messages received via this session";
	}

	// *** package interface ***
	SessionMessageWaitTimer(Object lock)
	{
		super(lock);
	}
}
