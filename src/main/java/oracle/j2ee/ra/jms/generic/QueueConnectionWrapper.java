/*
 * Adds the QueueConnection methods to CommonConnectionWrapper. Both queue-specific methods pass
 * their arguments unchanged to the shared implementations in the superclass, which do the actual
 * work.
 */
package oracle.j2ee.ra.jms.generic;

import javax.jms.Connection;
import javax.jms.ConnectionConsumer;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.ServerSessionPool;

/**
 * JMS 1.1 QueueConnection interface
 */
public final class QueueConnectionWrapper extends CommonConnectionWrapper implements QueueConnection
{
	public QueueConnectionWrapper(ManagedConnectionImpl managedConnection, Connection con)
	{
		super(managedConnection, con);
	}
	

	public ConnectionConsumer createConnectionConsumer(
		Queue queue,
		String messageSelector,
		ServerSessionPool sessionPool,
		int maxMessages)
		throws JMSException
	{
		// The queue is passed to the shared code as the destination; messageSelector, sessionPool
		// and maxMessages are not checked here.
		return super.createConnectionConsumerImpl(
			queue,
			messageSelector,
			sessionPool,
			maxMessages);
	} // createConnectionConsumer


	public QueueSession createQueueSession(boolean transacted, int acknowledgeMode)
		throws JMSException
	{
		// The transacted and acknowledgeMode values are checked, if at all, by the shared session
		// creation code.
		return super.createQueueSessionImpl(transacted, acknowledgeMode);
	}
}
