/*
 * Common base for producer and consumer statistics. The expired-message count is always null and
 * is final, so subclasses cannot supply one.
 */
package oracle.j2ee.ra.jms.generic.stats;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.JMSEndpointStats;

abstract public class EndpointStats extends StatsBase implements JMSEndpointStats
{
	// *** implements JMSEndpointStats ***
	public final CountStatistic getExpiredMessageCount()
	{
		return null;
	}
}
