/*
 * Common base for counters and timers: it keeps the first and last sample times, both -1 until the
 * first touch, and the lock every read of them uses. touch stamps the current time and sets start
 * only once. Subclasses render themselves through the abstract out and call the one-argument out
 * to append the timestamps.
 */
package oracle.j2ee.ra.jms.generic.stats;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.management.j2ee.statistics.Statistic;

abstract class StatisticBase implements Statistic, Serializable
{
	// *** implements Statistic ***
	final public long getStartTime()
	{
		synchronized (lock) {
			return start;
		}
	}

	final public long getLastSampleTime()
	{
		synchronized (lock) {
			return last;
		}
	}

	// *** package interface ***
	protected StatisticBase(Object lock) {
		this.lock = lock;
	}

	protected final void touch()
	{
		final long ms = System.currentTimeMillis();
		if (start == -1) {
			start = ms;
		}
		last = ms;
	}

	// *** serialization support ***
	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		lock = this;
	}

	// *** diagnostic support ***
	abstract StringBuffer out(StringBuffer sb, int indent);

	StringBuffer out(StringBuffer sb) {
		return sb
			.append(" (start=").append(getStartTime())
			.append(", last=").append(getLastSampleTime())
			.append(")");
	}

	// *** PRIVATE DATA ***
	protected transient Object lock;
	private long start = -1;
	private long last = -1;
}
