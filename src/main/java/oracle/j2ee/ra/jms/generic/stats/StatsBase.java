/*
 * Base for every statistics container. getStatistic finds an entry by name with a linear scan,
 * returning null when none matches, and toString renders the container's out tree from indent
 * zero.
 */
package oracle.j2ee.ra.jms.generic.stats;

import java.io.Serializable;

import javax.management.j2ee.statistics.Statistic;
import javax.management.j2ee.statistics.Stats;

abstract public class StatsBase
implements Stats, Serializable
{
	// *** implements Stats ***
	final public Statistic getStatistic(String s) {
		Statistic arr [] = getStatistics();
		for (int i = 0; i < arr.length; ++i) {
			if (arr[i].getName().equals(s)) {
				return arr[i];
			}
		}
		return null;
	}

	// *** java.lang.Object ***
	final public String toString() {
		return out(new StringBuffer(), 0).toString();
	}

	StringBuffer out(StringBuffer sb, int indent) {
		Statistic arr [] = getStatistics();
		for (int i = 0; i < arr.length; ++i) {
			// Null entries are skipped, and each non-null entry must be a StatisticBase for the
			// cast.
			if (arr[i] != null) {
				((StatisticBase) arr[i]).out(sb, indent);
			}
		}
		return sb;
	}
}
