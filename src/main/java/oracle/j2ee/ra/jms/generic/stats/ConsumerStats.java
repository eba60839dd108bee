/*
 * Groups a consumer's message count, wait time and pending count with the origin string it was
 * created for. All three statistics are built on the lock object passed to the constructor. The
 * statistics array and the names array list the same three entries in the same order. getStatistic
 * in StatsBase finds an entry by each statistic's own name.
 */
package oracle.j2ee.ra.jms.generic.stats;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.JMSConsumerStats;
import javax.management.j2ee.statistics.Statistic;
import javax.management.j2ee.statistics.TimeStatistic;

public final class ConsumerStats extends EndpointStats
implements JMSConsumerStats
{
	// *** implements JMSConsumerStats ***
	public String getOrigin()
	{
		return origin;
	}

	public CountStatistic getMessageCount()
	{
		return messageCount;
	}

	public TimeStatistic getMessageWaitTime()
	{
		return messageWaitTime;
	}

	public CountStatistic getPendingMessageCount()
	{
		return pendingMessageCount;
	}

	// *** statistics.Stats ***
	public String [] getStatisticNames()
	{
		return names;
	}

	public Statistic [] getStatistics()
	{
		return statistics;
	}

	// *** package interface ***
	public ConsumerStats(String origin, Object lock)
	{
		this.origin = origin;
		this.messageCount = new ConsumerMessageCounter(lock);
		this.messageWaitTime = new ConsumerMessageWaitTimer(lock);
		this.pendingMessageCount = new ConsumerPendingMessageCounter(lock);
		// This order matches names, so the two arrays line up entry by entry. The inherited text
		// output walks this array.
		this.statistics = new Statistic []{
			messageCount, messageWaitTime, pendingMessageCount
		};
	}

	// *** statistics.StatsBase ***
	StringBuffer out(StringBuffer sb, int indent) {
		// Prints the header at the given depth, then the three statistics one level deeper through
		// StatsBase.out.
		StatsUtils.indent(sb, indent++).append("Consumer:\n");
		return super.out(sb, indent);
	}

	// *** PRIVATE DATA ***
	private static final String names [] = {
		"MessageCount", "MessageWaitTime", "PendingMessageCount"
	};
	private final String origin;
	public final Counter messageCount;
	public final Timer messageWaitTime;
	public final Counter pendingMessageCount;
	private final Statistic statistics [];
}
