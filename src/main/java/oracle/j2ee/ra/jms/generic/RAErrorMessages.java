/*
 * Supplies the adapter's message texts as a ListResourceBundle keyed by "GJRA-nnnn" codes. Each
 * value is a java.text.MessageFormat pattern whose {0}-style placeholders RAErrors fills in later.
 * The ResourceBundle machinery reads the table through getContents. A static check that runs while
 * the class initializes rejects a table that holds the same key twice.
 */
package oracle.j2ee.ra.jms.generic;

import java.util.HashMap;
import java.util.ListResourceBundle;
import java.util.Map;

public final class RAErrorMessages extends ListResourceBundle {
  
  /**
   * Kept public and argument-free because ResourceBundle.getBundle creates class-based bundles
   * reflectively through such a constructor; removing it or narrowing its access makes the bundle
   * unloadable.
   */
  public RAErrorMessages() {
  }
  
  /**
   * Returns the contents of this <code>ResourceBundle</code>.
   *
   * <p>
   * The content is a 2-dimensional array of Object. Each <code>Object[]</code>
   * is a pair containing a <code>String</code> key and 
   * an <code>Object</code> value.
   *
   * @return the contents of this <code>ResourceBundle</code>.
   */
  public Object[][] getContents() {
    // Returns the shared static array itself, not a copy; ListResourceBundle reads it lazily to
    // build its own lookup table, so callers must not alter the rows.
    return s_contents;
  }
  
  /**
   * Each row is {key, pattern}. Patterns follow MessageFormat rules: a single quote opens a quoted
   * section, so a literal apostrophe must be written twice, as in GJRA-1101, where appserver''s is
   * rendered as appserver's. Double quotes have no special meaning and appear as typed. RAErrors
   * holds the named constants for these keys.
   */
  private final static Object[][] s_contents = {
    // Error messages
    { "GJRA-1000", 
      "[CONFIGURATION ERROR] Required configuration property {0}: Not defined"
    },
    { "GJRA-1002", 
      "\"{0}\" and \"{1}\": At most one of these conflicting properties " +
      "can be defined."
    },
    { "GJRA-1003", 
      "Error occurred when attempting to create a JMS connection: {0}."
    },
    { "GJRA-1004", 
      "Error occurred when attempting to close object {0}: {1}."
    },
    { "GJRA-1005", 
      "Method {0}: Not Supported in this release."
    },
    { "GJRA-1006", 
      "[CONFIGURATION ERROR] Invalid value: \"{0}\" " +
      "specified for configuration property: \"{1}\"."
    },
    { "GJRA-1100", 
      "[JCA ERROR] Invalid Endpoint Factory: {0}."
    },
    { "GJRA-1101", 
      "[JCA ERROR] Unable to create a Timer from appserver''s boot context."
    },
    { "GJRA-1102", 
      "[CONFIGURATION ERROR] When config property \"lookupMethod\" is " +
      "set to \"resourceProvider\", config property \"resourceProviderName\" " + 
      "must be specified."
    },
    { "GJRA-1200", 
      "[JCA ERROR] Resource adapter not set for Managed Connection Factory" 
    },
    { "GJRA-1201", 
      "[JCA ERROR] Invalid ConnectionRequestInfo instance: {0}."
    },
    { "GJRA-1202", 
      "[CONFIGURATION ERROR] Must define a value either" +
      " for property \"{0}\" or property \"{1}\""
    },
    { "GJRA-1203", 
      "[CONFIGURATION ERROR] Managed Connection Factory configured as " +
      "QueueConnectionFactory, but config parameters result in " +
      "obtaining connection factory: {0}."
    },
    { "GJRA-1204", 
      "[CONFIGURATION ERROR] Managed Connection Factory configured as " +
      "TopicConnectionFactory, but config parameters result in " +
      "obtaining connection factory: {0}."
    },
    { "GJRA-1205", 
      "[CONFIGURATION ERROR] Managed Connection Factory configured as " +
      "XAConnectionFactory, but config parameters result in " +
      "obtaining connection factory: {0}."
    },
    { "GJRA-1300", 
      "Connection Association is not supported in this release."
    },
    { "GJRA-1301", 
      "Connection Sharing is not supported in this release."
    },
    { "GJRA-1302",
      "Error occured when attempting to set a JMS exception listener."
    },
    { "GJRA-1303",
      "Managed Connection Factory:{0}, from which this Managed Connection was"+
      " retrieved from was defined to produce a non-XA enabled factory,"+
      " but attempt was made to use this Managed Connection in a global"+
      " transaction. Please create a connection from a XA enabled"+
      " Managed Connection Factory in order for it to participate in a"+
      " global transaction."
    },
    { "GJRA-1304",
      "Session to close is already closed."
    },
    { "GJRA-1400", 
      "[JCA ERROR] getReference() called before a prior setReference()"
    },
    { "GJRA-1500", 
      "Attempt to start global transaction while local transaction {0} is active."
    },
    { "GJRA-1501", 
      "Attempt to start transaction while transaction {0} is active."
    },
    { "GJRA-1502", 
      "Cannot obtain XAResource from JMS session: {0}."
    },
    { "GJRA-1700", 
      "Cannot call commit on a XA capable JMS session."
    },
    { "GJRA-1701", 
      "Cannot call rollback on a XA capable JMS session."
    },
    { "GJRA-1800", 
      "[CONFIGURATION ERROR] {0}: Invalid value for property destinationType. " +
      "Must be \"javax.jms.Queue\" or \"javax.jms.Topic\"" 
    },
    { "GJRA-1801", 
      "[CONFIGURATION ERROR] {0}: Invalid value for property acknowledgeMode. " +
      "Must be \"Auto-acknowledge\" or \"Dups-ok-acknowledge\"." 
    },
    { "GJRA-1802", 
      "[CONFIGURATION ERROR] {0}: Invalid value for property SubscriptionDurability. " +
      "Must be \"Durable\" or \"NonDurable\"." 
    },
    { "GJRA-1803", 
      "[CONFIGURATION ERROR] {0}: Invalid value for property TransactionTimeout. " +
      "Must be positive Long value (milliseconds)." 
    },
    { "GJRA-1804", 
      "[CONFIGURATION ERROR] {0}: Invalid value for property MaxDeliveryCnt. " +
      "Must be positive Integer value." 
    },
    { "GJRA-1805", 
      "[CONFIGURATION ERROR] {0}: Invalid value for property ListenerThreadMaxIdleDuration. " +
      "Must be positive Long value (milliseconds)." 
    },
    { "GJRA-1806", 
      "[CONFIGURATION ERROR] {0}: Invalid value for property ListenerThreadMinBusyDuration. " +
      "Must be positive Long value (milliseconds)." 
    },
    { "GJRA-1807", 
      "[CONFIGURATION ERROR] {0}: Invalid value for property ListenerThreadMaxPollInterval. " +
      "Must be positive Long value (milliseconds)." 
    },
    { "GJRA-1900", 
      "Error when attempting a create a Worker thread " +
      " for endpoint: {0}."
    },
    { "GJRA-2000", 
      "Object of type {0} is null"
    },
    { "GJRA-2003", 
      "JMS Domain mismatch, expect type \"{0}\", Got type \"{1}\"."
    },
    { "GJRA-2004", 
      "Object {0} is already closed."
    },
    // Trace and debug messages
    { "GJRA-2100", 
      "ENTRY "
    },
    { "GJRA-2101", 
      "ENTRY {0}."
    },
    { "GJRA-2102", 
      "ENTRY {0}, {1}."
    },
    { "GJRA-2103", 
      "RETURN."
    },
    { "GJRA-2104", 
      "RETURN {0}."
    },
    { "GJRA-2105", 
      "DEBUG {0}."
    },
    { "GJRA-2106", 
      "DEBUG {0}, {1}."
    },
    { "GJRA-2107", 
      "DEBUG {0}, {1}, {2}."
    },
    { "GJRA-2108", 
      "DEBUG {0}, {1}, {2}, {3}."
    },
    { "GJRA-2109", 
      "TXDEBUG {0}."
    },
    { "GJRA-2110", 
      "TXDEBUG {0}, {1}."
    },
    { "GJRA-2111", 
      "TXDEBUG {0}, {1}, {2}."
    },
    { "GJRA-2112", 
      "TXDEBUG {0}, {1}, {2}, {3}."
    },
    { "GJRA-2113", 
      "CREATED {0}."
    },
    { "GJRA-2114", 
      "DESTROYED {0}."
    },
    { "GJRA-2200", 
      "Could not attach child raObject to parent raObject: {0}"
    },
    { "GJRA-2300", 
      "[CONFIGURATION ERROR] Endpoint defined with transaction attribute " +
      "\"Required\" must be configured to use a XA capable JMS connection " +
      "factory. Please check value of configuration property {0}."
    },
    { "GJRA-2301", 
      "Unable to successfully deliver a message after \"MaxDeliveryCnt\"" +
      " attempts. Please verify that the onMessage() method of the MDB " +
      "does not throw a RuntimeException."
    },
    { "GJRA-2400", 
      "[CONFIGURATION ERROR] Invalid Destination \"{0}\" : {1}. Please " +
      "verify configuration of adminobject or the lookup string."
    },
  }; // s_contents
  
  // Checks the s_contents array for duplicate keys. A duplicate key is
  // reported on System.err and aborts class initialization with a
  // RuntimeException.
  static {
    // This block must stay below the s_contents declaration, because static initializers run in
    // textual order; placed earlier, it would see s_contents as null and fail with
    // NullPointerException. The map exists only for this check and is dropped when the block ends.
    Map map = new HashMap();
    // Every row is visited in order; if rows 0 and 5 both used "GJRA-1000", row 5 would find the
    // key already mapped and reach the failure below, which quotes both texts.
    for (int i = 0; i < s_contents.length; i++) {
      // The casts hold because every key and value in the table is a String literal; a non-String
      // entry would end initialization with ClassCastException instead.
      String k = (String)s_contents[i][0];
      String v = (String)s_contents[i][1];
      if (map.containsKey(k)) {
        String msg = 
          "duplicate key \"" + k + "\" -> \"" + map.get(k) + "\", cannot map to \"" + v + "\"";
        System.err.println(msg);
        // An exception escaping a static initializer is rethrown by the JVM as
        // ExceptionInInitializerError, and later attempts to use the class fail with
        // NoClassDefFoundError.
        throw new RuntimeException(msg);
      }
      // Only reached for a first occurrence, so the map keeps the earliest pattern for each key,
      // which is the one a later duplicate's message reports as the existing mapping.
      map.put(k,v);
    }
  }
  
}
