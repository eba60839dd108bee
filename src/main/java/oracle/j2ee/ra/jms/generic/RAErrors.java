/*
 * Maps symbolic names to the GJRA message keys and turns a key plus up to four arguments into
 * finished text. Each getMessage overload fetches the pattern from one bundle, loaded once when
 * the class initializes, and hands it to MessageFormat. Callers pick the overload whose argument
 * count matches the placeholders in the key's pattern.
 */
package oracle.j2ee.ra.jms.generic;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Message keys of the <code>RAErrorMessages</code> bundle and helpers
 * to look up and format those messages.
 */
public final class RAErrors {
  /**
   * Keys GJRA-1000 through GJRA-1900 name configuration, connection, transaction and endpoint
   * failures; the lookup in getMessage throws MissingResourceException for any key that has no row
   * in the bundle.
   */
  static final String MISSING_REQUIRED_PROPERTY="GJRA-1000";
  static final String CONFLICTING_PROPERTIES="GJRA-1002";
  static final String JMS_CONN_CREATE_ERROR="GJRA-1003";
  static final String CLOSE_ERROR="GJRA-1004";
  static final String METHOD_NOT_SUPPORTED="GJRA-1005";
  static final String INVALID_CONFIG_VALUE="GJRA-1006";
  static final String INVALID_ENDPOINT_FACTORY="GJRA-1100";
  static final String CREATE_TIMER_ERROR="GJRA-1101";
  static final String MISSING_RP_NAME="GJRA-1102";
  static final String ADAPTER_NOT_SET="GJRA-1200";
  static final String INVALID_REQUEST_INFO="GJRA-1201";
  static final String MISSING_EITHER_PROPERTY="GJRA-1202";
  static final String FACTORY_NOT_QCF="GJRA-1203";
  static final String FACTORY_NOT_TCF="GJRA-1204";
  static final String FACTORY_NOT_XACF="GJRA-1205";
  static final String ASSOCIATION_NOT_SUPPORTED="GJRA-1300";
  static final String CONNSHARING_NOT_SUPPORTED="GJRA-1301";
  static final String SET_EXLISTENER_ERROR="GJRA-1302";
  static final String NO_XA_SUPPORT="GJRA-1303";
  static final String SESSION_ALREADY_CLOSED="GJRA-1304";
  static final String GET_REFERENCE_B4_SET="GJRA-1400";
  static final String START_GLOBAL_TX_WHEN_LOCAL="GJRA-1500";
  static final String START_TX_WHEN_INTX="GJRA-1501";
  static final String CANNOT_GET_XARESOURCE="GJRA-1502";
  static final String CREATE_XASESSION_NOT_SUPPORTED="GJRA-1600";
  static final String MULTI_SESSION_NOT_SUPPORTED="GJRA-1601";
  static final String JMS_METHOD_TYPE_MISMATCH="GJRA-1602";
  static final String CANNOT_COMMIT_XA_SESSION="GJRA-1700";
  static final String CANNOT_ROLLBACK_XA_SESSION="GJRA-1701";  
  static final String BAD_DESTINATION_TYPE="GJRA-1800";  
  static final String BAD_ACK_MODE="GJRA-1801";  
  static final String BAD_DURABILITY="GJRA-1802";  
  static final String BAD_TXN_TIMEOUT="GJRA-1803";  
  static final String BAD_MAX_DELIVERY_CNT="GJRA-1804";  
  static final String BAD_MAX_LT_IDLE_DURATION="GJRA-1805";
  static final String BAD_MIN_LT_BUSY_DURATION="GJRA-1806";
  static final String BAD_MAX_LT_POLL_INTERVAL="GJRA-1807";
  static final String ERROR_CREATING_WORKER="GJRA-1900";
  static final String OBJECT_IS_NULL="GJRA-2000";  
  static final String JMS_DOMAIN_MISMATCH="GJRA-2003";  
  static final String OBJECT_CLOSED="GJRA-2004";  
  /**
   * The numeric suffix on these trace and debug keys equals the number of placeholders in their
   * pattern; for example, ENTRY_MSG_2 is "ENTRY {0}, {1}.". The suffix therefore tells which
   * getMessage overload supplies every value.
   */
  static final String ENTRY_MSG_0="GJRA-2100";
  static final String ENTRY_MSG_1="GJRA-2101";
  static final String ENTRY_MSG_2="GJRA-2102";
  static final String EXIT_MSG_0="GJRA-2103";
  static final String EXIT_MSG_1="GJRA-2104";
  static final String DBG_MSG_1="GJRA-2105";
  static final String DBG_MSG_2="GJRA-2106";
  static final String DBG_MSG_3="GJRA-2107";
  static final String DBG_MSG_4="GJRA-2108";
  static final String TX_MSG_1="GJRA-2109";
  static final String TX_MSG_2="GJRA-2110";
  static final String TX_MSG_3="GJRA-2111";
  static final String TX_MSG_4="GJRA-2112";
  static final String CREATE_MSG="GJRA-2113";
  static final String DESTROY_MSG="GJRA-2114";
  static final String ATTACH_ERROR="GJRA-2200";
  static final String INVALID_OPERATION="GJRA-2201";  
  static final String INVALID_UNLOCK="GJRA-2202";  
  static final String INVALID_COUNT="GJRA-2203";  
  static final String CMT_ENDPOINT_NOT_XA="GJRA-2300";  
  static final String EXCEEDED_MAX_DELIVERY_CNT="GJRA-2301";  
  static final String INVALID_DESTINATION="GJRA-2400";  
  
  /**
   * Private constructor: the class holds only constants and static helpers.
   */
  private RAErrors() {}
  
  // Helper methods to look up a message in the resource bundle
  // and format it. There are five incarnations of getMessage,
  // taking zero to four message arguments.
  
  static String getMessage(String key) {
    // Even with no arguments the pattern still goes through MessageFormat, so doubled quotes
    // collapse: appserver''s in GJRA-1101 becomes appserver's. A placeholder left without a value
    // is emitted literally, as {0}.
    return MessageFormat.format(s_bundle.getString(key), new Object[0]);
  }

  static String getMessage(String key, Object arg0) {
    // For example, getMessage(OBJECT_CLOSED, "Session") yields "Object Session is already closed.".
    return MessageFormat.format(s_bundle.getString(key), arg0);
  }
  
  static String getMessage(String key, Object arg0, Object arg1) {
    // Example: getMessage(CONFLICTING_PROPERTIES, "a", "b") yields "a" and "b": At most one of
    // these conflicting properties can be defined.
    return MessageFormat.format(s_bundle.getString(key), arg0, arg1);
    
  }
  static String getMessage(String key, 
                           Object arg0, 
                           Object arg1, 
                           Object arg2) {
    return MessageFormat.format(s_bundle.getString(key), arg0, arg1, arg2);
    
  }
  static String getMessage(String key, 
                           Object arg0, 
                           Object arg1, 
                           Object arg2, 
                           Object arg3) {
    // Number arguments are formatted with the default locale's number format, so DBG_MSG_4 with 1,
    // 2, 3 and 1000 gives "DEBUG 1, 2, 3, 1,000." under an English locale.
    return MessageFormat.format(s_bundle.getString(key), arg0, arg1, arg2, arg3);
    
  }
  
  /**
   * Resolved once, at class initialization, against the default locale. The base name must match
   * the package and class name of RAErrorMessages.
   */
  private static final ResourceBundle s_bundle =
    ResourceBundle.getBundle("oracle.j2ee.ra.jms.generic.RAErrorMessages");
}
