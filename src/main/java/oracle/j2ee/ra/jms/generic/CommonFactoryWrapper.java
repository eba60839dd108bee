package oracle.j2ee.ra.jms.generic;

import java.io.Serializable;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.resource.Referenceable;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;

/**
 * Base of the connection factories handed to applications. Every connection is asked of the
 * connection manager with a request info naming this factory, the credentials and the connection
 * type code; the managed connection factory adds the XA bit for its XA kinds.
 */
public abstract class CommonFactoryWrapper extends raObject implements Serializable, Referenceable
{
    CommonFactoryWrapper(CommonManagedConnectionFactoryImpl cmcf, ConnectionManager cm)
    {
        super(cmcf);
        m_cmcf = cmcf;
        m_cm = cm;
    }

    public void setReference(Reference ref)
    {
        m_reference = ref;
    }

    public Reference getReference() throws NamingException
    {
        if (m_reference == null)
        {
            throw new NamingException(RAErrors.getMessage("GJRA-1400"));
        }
        return m_reference;
    }

    /**
     * The managed connection factory this factory was made by.
     */
    CommonManagedConnectionFactoryImpl getCMCF()
    {
        return m_cmcf;
    }

    /**
     * A ResourceException from the connection manager becomes a JMSException that links it.
     */
    Connection localCreateConnection(String user, String password, int type) throws JMSException
    {
        enterMajor("localCreateConnection");
        try
        {
            return (Connection) m_cm.allocateConnection(m_cmcf,
                new ConnectionRequestInfoImpl(this, m_cm, user, password, type));
        }
        catch (ResourceException re)
        {
            RAUtils.toJMSException(this, re.toString(), re);
            return null;
        }
        finally
        {
            exitMajor("localCreateConnection");
        }
    }

    private final CommonManagedConnectionFactoryImpl m_cmcf;
    private final ConnectionManager m_cm;
    private Reference m_reference;
}
