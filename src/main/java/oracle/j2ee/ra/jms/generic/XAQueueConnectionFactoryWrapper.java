/*
 * Factory for queue and unified connections. Every create method logs its name and delegates to
 * the inherited localCreateConnection, choosing the type code by interface: JMSTYPE_QUEUE for the
 * queue forms and JMSTYPE_UNIFIED for the generic ones. The no-argument forms pass null for both
 * user and password. All eight methods are synchronized on the factory, so one instance creates
 * one connection at a time. Each typed form casts the result, which throws ClassCastException if
 * the returned connection lacks that interface.
 */
package oracle.j2ee.ra.jms.generic;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.XAConnection;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueConnectionFactory;
import javax.resource.spi.ConnectionManager;

public final class XAQueueConnectionFactoryWrapper extends CommonFactoryWrapper implements XAQueueConnectionFactory
{
	public XAQueueConnectionFactoryWrapper(CommonManagedConnectionFactoryImpl aManagedConnectionFactory, ConnectionManager cm)
	{
		super(aManagedConnectionFactory, cm);
	}

	/** @see javax.jms.XAQueueConnectionFactory#createXAQueueConnection */
	public synchronized XAQueueConnection createXAQueueConnection() throws JMSException
	{
		debug("createXAQueueConnection()");
		// Queue methods pass JMSTYPE_QUEUE; the managed factory makes it JMSTYPE_XAQUEUE.
		return (XAQueueConnection) localCreateConnection(null, null, JMStype.JMSTYPE_QUEUE);
	}

	/** @see javax.jms.XAQueueConnectionFactory#createXAQueueConnection(String,String) */
	public synchronized XAQueueConnection createXAQueueConnection(String userName, String password) throws JMSException
	{
		debug("createXAQueueConnection(u,p)");
		return (XAQueueConnection) localCreateConnection(userName, password, JMStype.JMSTYPE_QUEUE);
	}

	/** @see javax.jms.QueueConnectionFactory#createQueueConnection */
	public synchronized QueueConnection createQueueConnection() throws JMSException
	{
		debug("createQueueConnection()");
		// Passes the same type code as createXAQueueConnection, so a plain queue connection comes
		// down the same path; only the cast applied to the result differs.
		return (QueueConnection) localCreateConnection(null, null, JMStype.JMSTYPE_QUEUE);
	}

	/** @see javax.jms.QueueConnectionFactory#createQueueConnection(String,String) */
	public synchronized QueueConnection createQueueConnection(String userName, String password) throws JMSException
	{
		debug("createQueueConnection(u,p)");
		return (QueueConnection) localCreateConnection(userName, password, JMStype.JMSTYPE_QUEUE);
	}

	/** @see javax.jms.XAConnectionFactory#createXAConnection */
	public synchronized XAConnection createXAConnection() throws JMSException
	{
		debug("createXAConnection()");
		// Generic XA requests use JMSTYPE_UNIFIED even on a queue factory, so this factory also
		// hands out the same unified connections as XAConnectionFactoryWrapper.
		return (XAConnection) localCreateConnection(null, null, JMStype.JMSTYPE_UNIFIED);
	}

	/** @see javax.jms.XAConnectionFactory#createXAConnection(String,String) */
	public synchronized XAConnection createXAConnection(String userName, String password) throws JMSException
	{
		debug("createXAConnection(u,p)");
		return (XAConnection) localCreateConnection(userName, password, JMStype.JMSTYPE_UNIFIED);
	}

	/** @see javax.jms.ConnectionFactory#createConnection */
	public synchronized Connection createConnection() throws JMSException
	{
		debug("createConnection()");
		return localCreateConnection(null, null, JMStype.JMSTYPE_UNIFIED);
	}

	/** @see javax.jms.ConnectionFactory#createConnection(String, String) */
	public synchronized Connection createConnection(String userName, String password) throws JMSException
	{
		debug("createConnection(u,p)");
		return localCreateConnection(userName, password, JMStype.JMSTYPE_UNIFIED);
	}

}
