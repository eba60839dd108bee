/*
 * Exposes the EIS metadata of one JMS connection by asking that connection's provider metadata
 * afresh on each call, so the answers follow whichever connection was passed in; the maximum
 * connection count and user name are fixed answers rather than read from the provider.
 */
package oracle.j2ee.ra.jms.generic;

import javax.jms.Connection;
import javax.resource.ResourceException;
import javax.resource.spi.ManagedConnectionMetaData;

/**
 * EIS metadata for a JMS connection.
 */
public final class ManagedConnectionMetaDataImpl implements ManagedConnectionMetaData
{
  public ManagedConnectionMetaDataImpl(Connection con)
  {
    m_jmsconn = con;
  }

  public synchronized String getEISProductName()
    throws ResourceException
  {
    // The provider name comes from the JMS ConnectionMetaData; doJMSOp runs the lookup and its
    // Object result is cast back to String.
    return (String) RAUtils.doJMSOp("getEISProductName", new JMSOp()
      {
        public Object run()
          throws Exception
        {
          return m_jmsconn.getMetaData().getJMSProviderName();
        }
      });
  }
  
  public synchronized String getEISProductVersion() 
    throws ResourceException
  { 
    return (String) RAUtils.doJMSOp("getEISProductVersion", new JMSOp()
      {
        public Object run()
          throws Exception
        {
          return m_jmsconn.getMetaData().getProviderVersion();
        }
      });
  }
    
  public synchronized int getMaxConnections()
    throws ResourceException
  {
    // Zero is the connector architecture's value for an unknown or unlimited number of
    // connections.
    return 0;
  }
    
  public synchronized String getUserName()
    throws ResourceException
  {
    // No user name is reported, even though the managed connection holds a password credential.
    return null;
  }

  private final Connection m_jmsconn;
}
