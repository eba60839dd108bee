/*
 * Holds the set of connection statistics for one adapter and exposes it through the JMS statistics
 * interface, with no statistics of its own beyond the empty arrays it inherits. Connections are
 * added and removed under this object's monitor. Readers copy the set under the same monitor, so
 * casting and text output run on a private array without holding it.
 */
package oracle.j2ee.ra.jms.generic.stats;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Set;

import javax.management.j2ee.statistics.JMSConnectionStats;
import javax.management.j2ee.statistics.JMSStats;

public final class AdapterStats extends DegenerateStats implements JMSStats
{
	// *** implements JMSStats ***
	public JMSConnectionStats [] getConnections() {
		Object arr [];
		synchronized (this) {
			arr = connections.toArray();
		}
		// The copy is typed here outside the lock. Each entry must be a JMSConnectionStats for the
		// cast to succeed.
		JMSConnectionStats darr [] = new JMSConnectionStats [arr.length];
		for (int i = 0; i < arr.length; i++) {
			darr[i] = (JMSConnectionStats) arr[i];
		}
		return darr;
	}

	// *** package interface ***
	public synchronized void add(JMSConnectionStats stats) {
		connections.add(stats);
	}

	public synchronized void remove(JMSConnectionStats stats) {
		connections.remove(stats);
	}

	// *** serialization support ***
	private void writeObject(ObjectOutputStream out)
		throws IOException
	{
		synchronized (this) {
			out.defaultWriteObject();
		}
	}

	// *** statistics.StatsBase ***
	StringBuffer out(StringBuffer sb, int indent) {
		// Every connection prints at the same indent. Each entry must be a ConnectionStats for the
		// cast below.
		JMSConnectionStats cons [] = getConnections();
		for (int i = 0; i < cons.length; ++i) {
			((ConnectionStats) cons[i]).out(sb, indent);
		}
		return sb;
	}

	// *** PRIVATE DATA ***
	private final Set connections = new HashSet();
}
