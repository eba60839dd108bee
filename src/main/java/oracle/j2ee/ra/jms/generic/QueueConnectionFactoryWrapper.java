/*
 * Connection factory for queue and unified JMS connections that sends all four creation methods to
 * localCreateConnection. Each method is synchronized on the factory, so concurrent callers create
 * connections one at a time. Methods without credentials pass null for the user name and password,
 * leaving the choice of credentials to localCreateConnection.
 */
package oracle.j2ee.ra.jms.generic;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.resource.spi.ConnectionManager;

public final class QueueConnectionFactoryWrapper extends CommonFactoryWrapper implements QueueConnectionFactory
{
	public QueueConnectionFactoryWrapper(CommonManagedConnectionFactoryImpl aManagedConnectionFactory, ConnectionManager cm)
	{
		super(aManagedConnectionFactory, cm);
	}

	/** @see javax.jms.QueueConnectionFactory#createQueueConnection */
	public synchronized QueueConnection createQueueConnection() throws JMSException
	{
		debug("createQueueConnection()");
		// Queue methods pass JMSTYPE_QUEUE and generic methods JMSTYPE_UNIFIED. This cast relies on
		// localCreateConnection returning a QueueConnection when given JMSTYPE_QUEUE.
		return (QueueConnection) localCreateConnection(null, null, JMStype.JMSTYPE_QUEUE);
	}

	/** @see javax.jms.QueueConnectionFactory#createQueueConnection(String,String) */
	public synchronized QueueConnection createQueueConnection(String userName, String password) throws JMSException
	{
		debug("createQueueConnection(u,p)");
		// The caller's credentials go through unchanged, and the same queue-type cast rule applies
		// as in the no-argument form.
		return (QueueConnection) localCreateConnection(userName, password, JMStype.JMSTYPE_QUEUE);
	}

	/** @see javax.jms.ConnectionFactory#createConnection */
	public synchronized Connection createConnection() throws JMSException
	{
		debug("createConnection()");
		// Unified requests return the general Connection type, so no cast is needed.
		return localCreateConnection(null, null, JMStype.JMSTYPE_UNIFIED);
	}

	/** @see javax.jms.ConnectionFactory#createConnection(String, String) */
	public synchronized Connection createConnection(String userName, String password) throws JMSException
	{
		debug("createConnection(u,p)");
		// Same as createConnection(), but with the caller's credentials passed on.
		return localCreateConnection(userName, password, JMStype.JMSTYPE_UNIFIED);
	}
    
}
