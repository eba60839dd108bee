package oracle.j2ee.ra.jms.generic;

/**
 * A JMS operation whose exceptions are left to the caller to handle.
 */
interface JMSOp {
    /**
     * Returns the operation's result. Any exception passes straight to the caller.
     */
    Object run() throws Exception;
}
