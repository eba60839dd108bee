/*
 * A pending-message counter described as covering a session's uncommitted sent and received
 * messages.
 */
package oracle.j2ee.ra.jms.generic.stats;

public final class SessionPendingMessageCounter extends PendingMessageCounter
{
	// *** statistics.Statistic ***
	public String getDescription() {
		return "Number of uncommitted messages sent/received via this session";
	}

	// *** package interface ***
	SessionPendingMessageCounter(Object lock)
	{
		super(lock);
	}
}
