/*
 * Holds one session's four statistics and the sets of consumer and producer statistics beneath it.
 * The four statistics are built on the lock object given to the constructor, and that same object
 * guards the consumer and producer array snapshots. clearPending resets the session's pending
 * count and then each consumer's and producer's. Text output prints the session header, then its
 * own statistics, consumers and producers one level deeper. After deserialization, the lock
 * becomes the session object itself.
 */
package oracle.j2ee.ra.jms.generic.stats;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.JMSConsumerStats;
import javax.management.j2ee.statistics.JMSProducerStats;
import javax.management.j2ee.statistics.JMSSessionStats;
import javax.management.j2ee.statistics.Statistic;
import javax.management.j2ee.statistics.TimeStatistic;

public final class SessionStats extends StatsBase
implements JMSSessionStats
{
	// *** implements JMSSessionStats ***
	public JMSConsumerStats [] getConsumers() {
		Object [] arr;
		// The set is copied under the shared lock so the cast loop runs on a private array.
		synchronized (lock) {
			arr = consumers.toArray();
		}
		JMSConsumerStats darr [] = new JMSConsumerStats [arr.length];
		for (int i = 0; i < arr.length; i++) {
			darr[i] = (JMSConsumerStats) arr[i];
		}
		return darr;
	}

	public CountStatistic getDurableSubscriptionCount() {
		return durableSubscriptionCount;
	}

	/**
	 * No expired-message statistic is kept, so callers receive null.
	 */
	public CountStatistic getExpiredMessageCount() {
		return null;
	}

	public CountStatistic getMessageCount() {
		return messageCount;
	}

	public TimeStatistic getMessageWaitTime() {
		return messageWaitTime;
	}

	public CountStatistic getPendingMessageCount() {
		return pendingMessageCount;
	}

	public JMSProducerStats [] getProducers() {
		Object [] arr;
		synchronized (lock) {
			arr = producers.toArray();
		}
		JMSProducerStats darr [] = new JMSProducerStats [arr.length];
		for (int i = 0; i < arr.length; i++) {
			darr[i] = (JMSProducerStats) arr[i];
		}
		return darr;
	}

	// *** statistics.Stats ***
	public String [] getStatisticNames() {
		return names;
	}

	public Statistic [] getStatistics() {
		return statistics;
	}

	// *** package interface ***
	public SessionStats(Object lock) {
		// Each statistic gets the caller's lock. Counter reads and serialization therefore
		// synchronize on the same object as the consumer and producer snapshots.
		this.durableSubscriptionCount = new DurableSubscriptionCounter(lock);
		this.messageCount = new SessionMessageCounter(lock);
		this.messageWaitTime = new SessionMessageWaitTimer(lock);
		this.pendingMessageCount = new SessionPendingMessageCounter(lock);
		this.statistics = new Statistic []{
			durableSubscriptionCount, messageCount, messageWaitTime, pendingMessageCount
		};
		this.lock = lock;
	}

	public void addConsumer(ConsumerStats cstats) {
		consumers.add(cstats);
	}

	public void addProducer(ProducerStats pstats) {
		producers.add(pstats);
	}

	public void removeConsumer(ConsumerStats cstats) {
		consumers.remove(cstats);
	}

	public void removeProducer(ProducerStats pstats) {
		producers.remove(pstats);
	}

	/**
	 * Zeroes the session's pending count, then each consumer's and producer's. Through
	 * Counter.setCount, counters already at zero keep their timestamps untouched.
	 */
	public void clearPending() {
		pendingMessageCount.setCount(0);
		for (Iterator i = consumers.iterator(); i.hasNext();) {
			((ConsumerStats) i.next()).pendingMessageCount.setCount(0);
		}
		for (Iterator i = producers.iterator(); i.hasNext();) {
			((ProducerStats) i.next()).pendingMessageCount.setCount(0);
		}
	}
    
	// *** serialization support ***
	private void writeObject(ObjectOutputStream out)
		throws IOException
	{
		synchronized (lock) {
			out.defaultWriteObject();
		}
	}

	/**
	 * The lock is transient and comes back null, so pointing it at this object gives the snapshot
	 * getters a monitor again. The restored counters each lock on themselves instead.
	 */
	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		lock = this;
	}

	// *** statistics.StatsBase ***
	StringBuffer out(StringBuffer sb, int indent) {
		// The header prints at the given depth. Own statistics, consumers and producers all print
		// one level deeper, in that order.
		StatsUtils.indent(sb, indent++).append("Session:\n");
		super.out(sb, indent);
		JMSConsumerStats cons [] = getConsumers();
		for (int i = 0; i < cons.length; ++i) {
			((ConsumerStats) cons[i]).out(sb, indent);
		}
		JMSProducerStats prod [] = getProducers();
		for (int i = 0; i < prod.length; ++i) {
			((ProducerStats) prod[i]).out(sb, indent);
		}
		return sb;
	}

	// *** PRIVATE DATA ***
	private transient Object lock;
	/**
	 * Same order as the statistics array built in the constructor.
	 */
	private static final String names [] = {
		"DurableSubscriptionCount",
		"MessageCount",
		"MessageWaitTime",
		"PendingMessageCount"
	};
	public final Counter durableSubscriptionCount;
	public final Counter messageCount;
	public final Timer messageWaitTime;
	public final Counter pendingMessageCount;
	private final Statistic statistics [];

	/**
	 * These sets hold ConsumerStats and ProducerStats; clearPending and out cast their entries
	 * back to those types.
	 */
	private final Set consumers = new HashSet();
	private final Set producers = new HashSet();
}
