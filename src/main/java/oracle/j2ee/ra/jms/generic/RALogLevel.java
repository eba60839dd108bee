package oracle.j2ee.ra.jms.generic;

import java.util.logging.Level;

/**
 * This class converts configured level names into java.util.logging Levels and holds the adapter's
 * level constants.
 */
class RALogLevel {
  
  // Convert a level string to java.util.logging.Level object. 
  // Besides the names defined in java.util.logging.Level, this
  // accepts the adapter's own level names and maps them to the
  // corresponding LVL_XXX constants of this class.
  static Level string2level(String lvlstr) {
    // Null input and unrecognized names both return null, so a caller cannot distinguish a missing
    // value from an invalid one.
    if (lvlstr == null) return null;
    
    // The adapter's category names are checked before the standard names. All four resolve to the
    // same object as Level.FINE, so after conversion "ConnectionPool" cannot be told apart from
    // "FINE".
    if (lvlstr.equalsIgnoreCase("ConnectionPool")) 
      return LVL_CPOOL;
    if (lvlstr.equalsIgnoreCase("ConnectionOps")) 
      return LVL_CONOPS;
    if (lvlstr.equalsIgnoreCase("TransactionalOps")) 
      return LVL_TXOPS;
    if (lvlstr.equalsIgnoreCase("ListenerThreads")) 
      return LVL_LTHREADS;
    
    // Handle the Levels defined in java.util.logging.Level
    if (lvlstr.equalsIgnoreCase(Level.INFO.getName())) 
      return Level.INFO;
    // Matching is case-insensitive, so "config" and "CONFIG" both return Level.CONFIG.
    if (lvlstr.equalsIgnoreCase(Level.CONFIG.getName())) 
      return Level.CONFIG;
    if (lvlstr.equalsIgnoreCase(Level.FINE.getName())) 
      return Level.FINE;
    if (lvlstr.equalsIgnoreCase(Level.FINER.getName())) 
      return Level.FINER;
    if (lvlstr.equalsIgnoreCase(Level.FINEST.getName())) 
      return Level.FINEST;
    if (lvlstr.equalsIgnoreCase(Level.SEVERE.getName())) 
      return Level.SEVERE;
    if (lvlstr.equalsIgnoreCase(Level.WARNING.getName())) 
      return Level.WARNING;
    // Only the names tested above are accepted. "ALL" and numeric strings such as "500" fall
    // through to null.
    if (lvlstr.equalsIgnoreCase(Level.OFF.getName())) 
      return Level.OFF;
    
    // Unrecognized level string
    return null;
    
  }
  
  // Used for lifecycle events
  static final Level LVL_LIFECYCLE = Level.FINE;
  // Used for reporting of configuration values
  static final Level LVL_CONFIG = Level.CONFIG;
  // Used for tracing code entry points
  static final Level LVL_MAJOR_FUNC = Level.FINE;
  // Used for reporting exceptions from catch clauses
  static final Level LVL_EXCEPTION = Level.FINE;
  // Level used for reporting status of Listener Threads.
  static final Level LVL_LTHREADS = Level.FINE;      
  // Level used for reporting status of Connection Pool.
  static final Level LVL_CPOOL = Level.FINE;      
  // Level used for reporting status of Connection Operations.
  static final Level LVL_CONOPS = Level.FINE;      
  // Level used for reporting status of Transactional Operations.
  static final Level LVL_TXOPS = Level.FINE;      
  // Used for tracing methods called by code entry points, or 
  // other miscellaneous times when we want to see what is happening.
  static final Level LVL_MINOR_FUNC = Level.FINER;
  // Levels below LVL_MINOR_FUNC should be marked as DEBUG logging
  static final Level LVL_DEBUG = Level.FINEST;
}
