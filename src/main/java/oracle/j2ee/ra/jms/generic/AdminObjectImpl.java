/*
 * Base for administered JMS objects that also act as a JNDI Context, so that a lookup through the
 * object itself yields a resolved copy. A string lookup clones this object, fills in the JNDI name
 * if none is set, and forces the real destination to be resolved through
 * RAUtils.lookupUsingResourceProvider before returning the clone. The list and listBindings
 * methods answer with empty enumerations, and the other Context operations throw
 * OperationNotSupportedException. The resolved destination is cached in a transient field, so a
 * deserialized instance resolves it again on first use. The resource provider name and JNDI name
 * must be set before the first getAdminObject call unless a destination was passed to the
 * constructor.
 */
package oracle.j2ee.ra.jms.generic;

import java.util.Hashtable;
import java.util.NoSuchElementException;

import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.resource.ResourceException;

public abstract class AdminObjectImpl extends JMStype implements Context
{
    public AdminObjectImpl(int myType)
    {
        super(myType);
    }

    /**
     * An already resolved provider destination is cached up front, so getAdminObject returns it
     * without consulting the resource provider or the names.
     */
    protected AdminObjectImpl(int myType, Destination rpDestination)
    {
        this(myType);

        m_realObject = rpDestination;
    }

    //-------------------
    // Public Interface

    public void setResourceProviderName(String value)
    {
        debug("setResourceProviderName: " + value);
        // Changing either name after the destination has been resolved has no effect on this
        // instance, because getAdminObject only looks up while the cached destination is null.
        m_resProviderName = value;
    }

    public String getResourceProviderName()
    {
        return m_resProviderName;
    }
    
    public void setJndiName(String value)
    {
        debug("setJndiName: " + value);
        m_jndiName = value;
    }
    
    public String    getJndiName()
    {
        return m_jndiName;
    }

    //----------------------------------
    // Unsupported method, but necessary to provide Context behavior

    public synchronized NamingEnumeration list(Name name)
            throws NamingException
    {
        // Any name, including a null or unknown one, yields an empty enumeration instead of an
        // error.
        return (new EmptyNamingEnumerationImpl());
    }

    public synchronized NamingEnumeration list(String name)
            throws NamingException
    {
        return (new EmptyNamingEnumerationImpl());
    }


    public synchronized Object lookup(Name name)
            throws NamingException
    {
        // Only the String form of lookup is supported; a Name must be converted to a string by the
        // caller.
        throw new OperationNotSupportedException();
    }


    public synchronized Object lookup(String contextName)
            throws NamingException
    {
        debug("TOLD to lookup: " + contextName);
        try
        {
            // The lookup works on a clone, so resolving and naming the result does not alter the
            // instance the lookup was called on.
            AdminObjectImpl aobj = (AdminObjectImpl) clone();
            // A JNDI name already set wins over the requested one; for example, an object named
            // jms/Q looked up as foo still resolves jms/Q, and foo appears only in an error
            // message.
            if (RAUtils.isNull(aobj.getJndiName()))
            {
                aobj.setJndiName(contextName);
            }

            //  This call will populate the aobj.
            aobj.getAdminObject();
            return aobj;
        }
        catch (Exception ex)
        {
            // Any failure, including a JMSException from resolution or a ClassCastException, is
            // reported as a NamingException with message GJRA-2400 and keeps the original as its
            // cause.
            NamingException nex;
            nex = new NamingException(RAErrors.getMessage("GJRA-2400", contextName, ex.toString()));
            nex.initCause(ex);
            throw nex;
        }
    }

    //----------------------------------
    // Unsupported method, but necessary to provide Context behavior

    public synchronized void close()
            throws NamingException
    {
        throw new OperationNotSupportedException();
    }

    /**
     * From here on, every binding, renaming, naming and environment operation is unsupported and
     * throws.
     */
    public synchronized void rename(Name oldName, Name newName)
            throws NamingException
    {
        throw new OperationNotSupportedException();
    }

    public synchronized void rename(String oldName, String newName)
            throws NamingException
    {
        throw new OperationNotSupportedException();
    }


    public synchronized Object addToEnvironment(String propName, Object propVal)
            throws NamingException
    {
        throw new OperationNotSupportedException();
    }

    public synchronized void bind(String name, Object obj)
            throws NamingException
    {
        throw new OperationNotSupportedException();
    }

    public synchronized void bind(Name name, Object obj)
            throws NamingException
    {
        throw new OperationNotSupportedException();
    }

    public synchronized Name composeName(Name name, Name prefix)
            throws NamingException
    {
        throw new OperationNotSupportedException();
    }

    public synchronized String composeName(String name, String prefix)
            throws NamingException
    {
        throw new OperationNotSupportedException();
    }

    public synchronized Context createSubcontext(Name name)
            throws NamingException
    {
        throw new OperationNotSupportedException();
    }

    public synchronized Context createSubcontext(String name)
            throws NamingException
    {
        throw new OperationNotSupportedException();
    }

    public synchronized void destroySubcontext(String name)
            throws NamingException
    {
        throw new OperationNotSupportedException();
    }

    public synchronized void destroySubcontext(Name name)
            throws NamingException
    {
        throw new OperationNotSupportedException();
    }

    public synchronized Hashtable getEnvironment()
            throws NamingException
    {
        throw new OperationNotSupportedException();
    }

    public synchronized String getNameInNamespace()
            throws NamingException
    {
        throw new OperationNotSupportedException();
    }

    public synchronized NameParser getNameParser(String name)
            throws NamingException
    {
        throw new OperationNotSupportedException();
    }

    public synchronized NameParser getNameParser(Name name)
            throws NamingException
    {
        throw new OperationNotSupportedException();
    }

    public synchronized NamingEnumeration listBindings(String name)
            throws NamingException
    {
        // Like list, listBindings ignores the name and never reports any entries.
        return (new EmptyNamingEnumerationImpl());
    }

    public synchronized NamingEnumeration listBindings(Name name)
            throws NamingException
    {
        return (new EmptyNamingEnumerationImpl());
    }

    public synchronized Object lookupLink(Name name)
            throws NamingException
    {
        throw new OperationNotSupportedException();
    }

    public synchronized Object lookupLink(String name)
            throws NamingException
    {
        throw new OperationNotSupportedException();
    }

    public synchronized void rebind(Name name, Object obj)
            throws NamingException
    {
        throw new OperationNotSupportedException();
    }

    public synchronized void rebind(String name, Object obj)
            throws NamingException
    {
        throw new OperationNotSupportedException();
    }

    public synchronized Object removeFromEnvironment(String propName)
            throws NamingException
    {
        throw new OperationNotSupportedException();
    }

    public synchronized void unbind(Name name)
            throws NamingException
    {
        throw new OperationNotSupportedException();
    }

    public synchronized void unbind(String name)
            throws NamingException
    {
        throw new OperationNotSupportedException();
    }

    //----------------------------------

    /** Returns the resource provider's destination, looking it up through
     * the resource provider on first use.
     */
    protected Destination getAdminObject()
      throws JMSException
    {
        debug("getAdminObject");
        // Only the first successful call performs a lookup; if the provider returns null, the
        // field stays null and the next call looks up again.
        if (m_realObject == null)
        {
            try
            {
                // A provider object that is not a Destination raises ClassCastException here,
                // which is not turned into a JMSException.
                m_realObject = (Destination) RAUtils.lookupUsingResourceProvider("getAdminObject", m_resProviderName, m_jndiName);
            }
            catch (ResourceException re)
            {
                // The ResourceException becomes an InvalidDestinationException carrying its
                // message and its linked exception, but the ResourceException itself is not
                // linked.
                JMSException je = new InvalidDestinationException(re.getMessage());
                je.setLinkedException(re.getLinkedException());
                throw je;
            }
        }
        return m_realObject;
    }

    private void debug(String message)
    {
    }

    /**
     * Inner, non-static class, so each enumeration holds a reference to the AdminObjectImpl that
     * created it; both the NamingEnumeration and the Enumeration methods report no elements.
     */
    public class EmptyNamingEnumerationImpl implements NamingEnumeration
    {

        /**
         * Determines whether there are more objects available from the enumeration
         *
         *  @return    always false, the enumeration is empty
         */
        public boolean hasMore()
                throws NamingException
        {
            return false;
        }

        /**
         * Always fails, the enumeration has no elements.
         *
         *  @return    never returns
         */
        public Object next()
                throws NamingException
        {
            throw new NoSuchElementException("Empty Enumeration has no elements");
        }

        /**
         * Closes the enumeration.  Nothing to release.
         */
        public void close()
                throws NamingException
        {
        }

        public boolean hasMoreElements()
        {
            return false;
        }

        public Object nextElement()
                throws NoSuchElementException
        {
            throw new NoSuchElementException("Empty Enumeration has no elements");
        }
    } //-------------------------------------------------

    /**
     * Together with m_jndiName, this names the destination that getAdminObject asks the resource
     * provider for; both stay null until set.
     */
    private String m_resProviderName = null;

    private String m_jndiName = null;

    //  resolved lazily from the resource provider.
    private transient Destination m_realObject = null;
}
