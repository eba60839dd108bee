/*
 * Appends four spaces per indent level; zero or a negative amount appends nothing.
 */
package oracle.j2ee.ra.jms.generic.stats;

final class StatsUtils
{
	// *** package interface ***
	static StringBuffer indent(StringBuffer sb, int amount) {
		for (int i = 0; i < amount; ++i) {
			sb.append("    ");
		}
		return sb;
	}
}
