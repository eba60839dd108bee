/*
 * Queue-typed XA connection over CommonConnectionWrapper. Each method hands its arguments
 * unchanged to the matching inherited Impl method, which holds the logic, and the constructor
 * passes the managed connection and the underlying Connection to the superclass.
 */
package oracle.j2ee.ra.jms.generic;

import javax.jms.Connection;
import javax.jms.ConnectionConsumer;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueSession;
import javax.jms.ServerSessionPool;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueSession;
import javax.jms.XASession;

/**
 * JMS 1.1 XAQueueConnection interface
 */
public final class XAQueueConnectionWrapper extends CommonConnectionWrapper implements XAQueueConnection
{
	public XAQueueConnectionWrapper(ManagedConnectionImpl managedConnection, Connection con)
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
		return super.createConnectionConsumerImpl(
			queue,
			messageSelector,
			sessionPool,
			maxMessages);
	} // createConnectionConsumer


	public QueueSession createQueueSession(boolean transacted, int acknowledgeMode)
		throws JMSException
	{
		return super.createQueueSessionImpl(transacted, acknowledgeMode);
	}

	/**
	 * Both XA forms wrap the managed connection's XA session.
	 */
	public XAQueueSession createXAQueueSession() throws JMSException
	{
		// Makes the same call as createXASession. This compiles only because the declared return
		// type of createXASessionImpl is assignable to XAQueueSession, so both methods return the
		// same kind of session.
		return super.createXASessionImpl();
	}

	public XASession createXASession() throws JMSException
	{
		return super.createXASessionImpl();
	}
}
