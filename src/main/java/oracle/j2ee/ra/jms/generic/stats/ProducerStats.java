/*
 * Groups a producer's message count and pending count with its destination string, both built on
 * the lock passed in. It keeps no wait timer, so getMessageWaitTime returns null. names and
 * statistics each hold two entries in the same order.
 */
package oracle.j2ee.ra.jms.generic.stats;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.JMSProducerStats;
import javax.management.j2ee.statistics.Statistic;
import javax.management.j2ee.statistics.TimeStatistic;

public final class ProducerStats extends EndpointStats
implements JMSProducerStats
{
	// *** implements JMSProducerStats ***
	public String getDestination()
	{
		return destination;
	}

	public CountStatistic getMessageCount()
	{
		return messageCount;
	}

	public TimeStatistic getMessageWaitTime()
	{
		return null;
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
	public ProducerStats(String destination, Object lock)
	{
		this.destination = destination;
		this.messageCount = new ProducerMessageCounter(lock);
		this.pendingMessageCount = new ProducerPendingMessageCounter(lock);
		// This order matches names. The inherited text output prints from this array.
		this.statistics = new Statistic []{
			messageCount, pendingMessageCount
		};
	}

	// *** statistics.StatsBase ***
	StringBuffer out(StringBuffer sb, int indent) {
		// Prints the header at the given depth, then the two counters one level deeper via
		// StatsBase.out.
		StatsUtils.indent(sb, indent++).append("Producer:\n");
		return super.out(sb, indent);
	}

	// *** PRIVATE DATA ***
	private static final String names [] = {
		"MessageCount", "PendingMessageCount"
	};
	private final String destination;
	public final Counter messageCount;
	public final Counter pendingMessageCount;
	private final Statistic statistics [];
}
