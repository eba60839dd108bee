/*
 * Stats base for containers with no statistics of their own. Both arrays are shared empty
 * constants, so getStatistic always returns null and the inherited statistic loop prints nothing.
 */
package oracle.j2ee.ra.jms.generic.stats;

import javax.management.j2ee.statistics.Statistic;

abstract class DegenerateStats extends StatsBase
{
	// *** statistics.Stats ***
	public final String [] getStatisticNames() {
		return names;
	}

	public final Statistic [] getStatistics() {
		return statistics;
	}

	// *** PRIVATE DATA ***
	private static final String names [] = new String []{};
	private static final Statistic statistics [] = new Statistic []{};
}
