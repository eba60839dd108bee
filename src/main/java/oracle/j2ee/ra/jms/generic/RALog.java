/*
 * Declares logging operations that each take a message key followed by zero to four values. They
 * are grouped into entry and exit tracing at two depths, object creation and destruction,
 * configuration reports, thrown exceptions and warnings. Separate debug streams cover listener
 * threads, connection pooling, connection operations and transactions.
 */
package oracle.j2ee.ra.jms.generic;

import javax.resource.ResourceException;

interface RALog {
  
  // Returns the underlying RALogger.
  RALogger getLogger() throws ResourceException;

  /**
   * The enter overloads take at most two values and the exit overloads at most one, matching the
   * placeholder counts of ENTRY_MSG_0..2 and EXIT_MSG_0..1 in RAErrors.
   */
  void  enterMajor(String key);
  void  enterMajor(String key, String str1);
  void  enterMajor(String key, Object object1);
  void  enterMajor(String key, Object object1, Object object2);

  void  exitMajor(String key);
  void  exitMajor(String key, Object object1);

  void  enterMinor(String key);
  void  enterMinor(String key, String str1);
  void  enterMinor(String key, Object object1);
  void  enterMinor(String key, Object object1, Object object2);

  void  exitMinor(String key);
  void  exitMinor(String key, Object object1);

  void  createMsg(String key, Object object1);
  void  destroyMsg(String key, Object object1);

  void  config(String key);
  void  config(String key, String str1);
  
  /**
   * Apart from getLogger, no method here declares a checked exception, so callers need no
   * exception handling around logging calls.
   */
  void  throwing(String key, Exception ex);
  
  void  warn(String key, Object object1);
  void  warn(String key, Object object1, Object object2);


  void  ltdebug(String key, Object object1);
  void  ltdebug(String key, Object object1, Object object2);

  void  cpooldebug(String key, Object object1);
  void  cpooldebug(String key, Object object1, Object object2);
  void  cpooldebug(String key, Object object1, Object object2, Object object3);

  void  condebug(String key, Object object1);
  void  condebug(String key, Object object1, Object object2);
  void  condebug(String key, Object object1, Object object2, Object object3);

  void  txdebug(String key, Object object1);
  void  txdebug(String key, Object object1, Object object2);
  void  txdebug(String key, Object object1, Object object2, Object object3);
  void  txdebug(String key, 
                Object object1, 
                Object object2, 
                Object object3, 
                Object object4);

  void  debug(String key, Object object1);
  void  debug(String key, Object object1, Object object2);
  void  debug(String key, Object object1, Object object2, Object object3);
  void  debug(String key, 
              Object object1, 
              Object object2, 
              Object object3, 
              Object object4);

}
