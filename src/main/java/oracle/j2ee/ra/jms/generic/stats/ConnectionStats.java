/*
 * Records one connection's sessions and its transactional flag, and renders them as an indented
 * text tree. The session set and the flag are guarded by this object's monitor. getSessions copies
 * the set under that monitor so callers can walk the array without it. Output prints a header,
 * then the flag and each session one level deeper.
 */
package oracle.j2ee.ra.jms.generic.stats;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Set;

import javax.management.j2ee.statistics.JMSConnectionStats;
import javax.management.j2ee.statistics.JMSSessionStats;

public final class ConnectionStats extends DegenerateStats
implements JMSConnectionStats
{
	// *** implements JMSConnectionStats ***
	public JMSSessionStats [] getSessions() {
		Object arr [];
		synchronized (this) {
			arr = sessions.toArray();
		}
		JMSSessionStats darr [] = new JMSSessionStats [arr.length];
		for (int i = 0; i < arr.length; i++) {
			darr[i] = (JMSSessionStats) arr[i];
		}
		return darr;
	}

	public synchronized boolean isTransactional() {
		return transactional;
	}

	// *** package interface ***
	public synchronized void add(JMSSessionStats stats) {
		sessions.add(stats);
	}

	public synchronized void remove(JMSSessionStats stats) {
		sessions.remove(stats);
	}

	public synchronized void setTrans(boolean b) {
		transactional = b;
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
		// indent++ writes the header at the given depth and then raises the depth by one. With
		// indent 0 the header has no prefix, and the flag and session lines get four spaces.
		StatsUtils.indent(sb, indent++).append("Connection:\n");
		StatsUtils.indent(sb, indent).append("isTransactional: ").append(isTransactional()).append("\n");
		JMSSessionStats sess [] = getSessions();
		for (int i = 0; i < sess.length; ++i) {
			((SessionStats) sess[i]).out(sb, indent);
		}
		return sb;
	}

	// *** PRIVATE DATA ***
	private final Set sessions = new HashSet();
	private boolean transactional = false;
}
