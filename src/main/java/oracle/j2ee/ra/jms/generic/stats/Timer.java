/*
 * Base for time statistics: setTime records one sample in milliseconds. Each sample updates the
 * maximum, minimum, running total and count, then stamps the time via touch. Getters and
 * serialization read the values under the shared lock.
 */
package oracle.j2ee.ra.jms.generic.stats;

import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.management.j2ee.statistics.TimeStatistic;

abstract public class Timer extends StatisticBase
implements TimeStatistic
{
	// *** implements TimeStatistic ***
	public long getCount()
	{
		synchronized (lock) {
			return count;
		}
	}

	public long getMaxTime()
	{
		synchronized (lock) {
			return max;
		}
	}

	public long getMinTime()
	{
		synchronized (lock) {
			return min;
		}
	}

	public long getTotalTime()
	{
		synchronized (lock) {
			return total;
		}
	}

	// *** package interface ***
	Timer(Object lock) {
		super(lock);
	}

	public void setTime(long ms)
	{
		// A negative sample is dropped without being counted or touching the timestamps.
		if (ms < 0) {
			return;
		}

		// max starts at 0. For samples 5 then 3, max stays 5, min goes 5 then 3, total reaches 8
		// and count reaches 2.
		max = Math.max(max, ms);
		// the first sample sets the minimum, since min starts at 0
		min = (count == 0) ? ms : Math.min(min, ms);
		total += ms;
		++count;
		touch();
	}

	// *** serialization support ***
	private void writeObject(ObjectOutputStream out) 
		throws IOException
	{
		synchronized (lock) {
			out.defaultWriteObject();
		}
	}

	// *** diagnostic support ***
	StringBuffer out(StringBuffer sb, int indent) {
		// The name and timestamps print at the given depth, then four value lines one level
		// deeper.
		StatsUtils.indent(sb, indent++).append(getName());
		super.out(sb).append(":\n");
		StatsUtils.indent(sb, indent).append("count: ").append(getCount()).append("\n");
		StatsUtils.indent(sb, indent).append("max time: ").append(getMaxTime()).append("\n");
		StatsUtils.indent(sb, indent).append("min time: ").append(getMinTime()).append("\n");
		StatsUtils.indent(sb, indent).append("total time: ").append(getTotalTime()).append("\n");
		return sb;
	}

	// *** PRIVATE DATA ***
	private long count;
	private long max;
	private long min;
	private long total;
}
