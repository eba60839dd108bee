/*
 * Holds the details of one connection request: user name, password, connection factory, connection
 * manager and connection type. Sharing code reads these through the synchronized getters. Equality
 * and hashing use only the user name, password and a per-instance id.
 */
package oracle.j2ee.ra.jms.generic;

import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;

public final class ConnectionRequestInfoImpl implements ConnectionRequestInfo {

    public ConnectionRequestInfoImpl(Object connFactory, ConnectionManager cm, String user, String pwd, int contype) {
	// The id comes from a static counter bumped on every construction. Two infos built with the
	// same user and password still get different ids, also when built at the same time.
	synchronized (ConnectionRequestInfoImpl.class) {
	    this.m_infoID = ++m_counter;
	}
	this.m_userName = user;
	this.m_password = pwd;
	this.m_connFactory = connFactory;
	this.m_cm = cm;
	this.m_connectionType = new JMStype(contype);
    }

    /**
     * Besides equal user name and password (as judged by RAUtils.isEqual), the ids must match.
     * Each construction takes a new counter value, so two separately built infos compare unequal
     * until the int counter wraps around.
     */
    public synchronized boolean equals(Object obj) {
	if (obj != null && obj instanceof ConnectionRequestInfoImpl) {
	    ConnectionRequestInfoImpl other = (ConnectionRequestInfoImpl) obj;
	    return RAUtils.isEqual(this.m_userName, other.m_userName) && RAUtils.isEqual(this.m_password, other.m_password) && this.m_infoID == other.m_infoID;

	} else {
	    return false;
	}
    }

    /**
     * Joins user name, password and id into one string, with null written as "null". For example,
     * user "u", password "p" and id 7 give "up7".
     */
    public synchronized int hashCode() {
	String result = "" + this.m_userName + this.m_password + this.m_infoID;
	return result.hashCode();
    }

    protected synchronized Object getFactory() {
	return this.m_connFactory;
    }

    protected synchronized ConnectionManager getConnectionManager() {
	return this.m_cm;
    }

    protected synchronized JMStype getConnectionType() {
	return this.m_connectionType;
    }

    protected synchronized String getUser() {
	return this.m_userName;
    }

    synchronized String getPassword() {
	return this.m_password;
    }

    private int m_infoID = 0;
    /**
     * Shared by all instances, and read and bumped only inside the constructor's class lock.
     */
    private static int m_counter = 0;
    private final String m_userName;
    private final String m_password;
    private final Object m_connFactory;
    private final JMStype m_connectionType;
    private final ConnectionManager m_cm;
}
