/*
 * Base for count statistics: a long counter whose reads and serialization hold the shared lock
 * from StatisticBase. Its updates call touch to stamp the start and last sample times.
 */
package oracle.j2ee.ra.jms.generic.stats;

import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.management.j2ee.statistics.CountStatistic;

public abstract class Counter extends StatisticBase
implements CountStatistic
{
	// *** implements CountStatistic ***
	public long getCount()
	{
		synchronized (lock) {
			return count;
		}
	}

	// *** package interface ***
	Counter(Object lock) {
		super(lock);
	}

	public void setCount(final long v) {
		final long oldCount = count;
		count = v;
		// Setting zero over zero leaves the timestamps alone, so resetting an untouched counter
		// keeps start and last at -1. For example, 0 to 0 skips touch, while 3 to 0 touches.
		if (oldCount != 0 || count != 0) {
			touch();
		}
	}

	public void increment() {
        count += 1;
        touch();
	}

	public void decrement() {
        count -= 1;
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

	// *** statistics.StatisticBase ***
	StringBuffer out(StringBuffer sb, int indent) {
		StatsUtils.indent(sb, indent).append(getName()).append(": ").append(getCount());
		return super.out(sb).append("\n");
	}

	// *** PRIVATE DATA ***
	private long count;
}
