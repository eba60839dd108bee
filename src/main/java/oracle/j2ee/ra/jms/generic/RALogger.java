package oracle.j2ee.ra.jms.generic;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wraps a java.util.logging Logger and chooses a message key by level and by parameter count. The
 * name-related methods are synchronized, but the logging methods read m_logger without the lock.
 */
class RALogger
{
  static final String DEFAULT_LOGGER_NAME = "oracle.j2ee.ra.jms.generic";

  /**
   * Set by the constructor through createLogger, and Logger.getLogger never returns null, so this
   * is non-null once construction ends.
   */
  Logger               m_logger           = null;

  /**
   * Create a logger with the given name, or the default name when null.
   */

  RALogger( String loggerName )
  {
    // A null name always maps to the default package-level logger name.
    if ( loggerName == null )
      loggerName = DEFAULT_LOGGER_NAME;

    createLogger( loggerName );
  }

  /**
   * Create a default RALogger object.
   * 
   * @return a default RALogger object.
   */
  static RALogger getDefaultLogger()
  {
    return new RALogger( null );
  }

  /**
   * Set the current logger name.
   * 
   * @param loggerName
   *          logger name.
   */
  synchronized void setLoggerName( String loggerName )
  {
    if ( loggerName == null )
      loggerName = DEFAULT_LOGGER_NAME;

    // A logger is only looked up again when the name changes. The level set through setLogLevel
    // stays on the old Logger and is not carried over to the new one.
    if ( !loggerName.equals( getLoggerName() ) )
      createLogger( loggerName );
  }

  /**
   * Get the current logger name.
   * 
   * @return current logger name.
   */
  synchronized String getLoggerName()
  {
    return m_logger.getName();
  }

  /**
   * Set the current logger level, on the logger and on all of its handlers.
   */
  synchronized void setLogLevel( Level level )
  {
    // Handlers filter by their own level, so setting only the logger level would still hide finer
    // records. Only handlers attached directly to this logger are changed, not those inherited
    // from parents.
    m_logger.setLevel( level );
    Handler[] handlers = m_logger.getHandlers();

    for ( int i = 0; i < handlers.length; i++ )
      handlers[i].setLevel( level );
  }

  /**
   * Log a method enter message. This is done at the RALogLevel.LVL_MAJOR_FUNC level.
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * 
   * @param func
   *          The name of the method being called
   */

  void enterMajor( Object targetObj, String func )
  {
    // The (Object) cast is needed. With a bare null, Java picks the more specific Object[]
    // overload of enter, which would then fail on params.length.
    enter( RALogLevel.LVL_MAJOR_FUNC, targetObj, RAUtils.fold( func ), (Object) null );
  }

  /**
   * Log a method enter message (with the specified string output as a parameter). This is done at the
   * RALogLevel.LVL_MAJOR_FUNC level.
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * 
   * @param func
   *          The name of the method being called
   * 
   * @param msg
   *          The desired output message
   */

  void enterMajor( Object targetObj, String func, String msg )
  {
    // The message is joined into the method name, for example "open, queue=Q1". It is then logged
    // with no parameter under GJRA-2100.
    enterMajor( targetObj, func + ", " + msg );
  }

  /**
   * Log a method enter message (with the specified Object output being logged as a parameter). This is
   * done at the RALogLevel.LVL_MAJOR_FUNC level.
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * 
   * @param func
   *          The name of the method being called
   * 
   * @param param1
   *          The Object to be logged
   */

  void enterMajor( Object targetObj, String func, Object param1 )
  {
    enter( RALogLevel.LVL_MAJOR_FUNC, targetObj, RAUtils.fold( func ), param1 );
  }

  /**
   * Log a method enter message (with the specified Objects output being logged as parameters). This is
   * done at the RALogLevel.LVL_MAJOR_FUNC level.
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * 
   * @param func
   *          The name of the method being called
   * 
   * @param param1
   *          The Object to be logged
   * 
   * @param param2
   *          The Object to be logged
   */

  void enterMajor( Object targetObj, String func, Object param1, Object param2 )
  {
    // A two-element array always takes the GJRA-2102 branch of enter.
    enter( RALogLevel.LVL_MAJOR_FUNC, targetObj, RAUtils.fold( func ), new Object[] { param1, param2 } );
  }

  /**
   * Log a method exit message. This is done at the RALogLevel.LVL_MAJOR_FUNC level.
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * 
   * @param func
   *          The name of the method being called
   */

  void exitMajor( Object targetObj, String func )
  {
    // A null result selects the GJRA-2103 key, which has no parameter.
    exit( RALogLevel.LVL_MAJOR_FUNC, targetObj, RAUtils.fold( func ), null );
  }

  /**
   * Log a method exit message. This is done at the RALogLevel.LVL_MAJOR_FUNC level.
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * 
   * @param func
   *          The name of the method being called
   * 
   * @param result
   *          The result value to be output. Note that if the supplied result is a null a different log message is
   *          output.
   */

  void exitMajor( Object targetObj, String func, Object result )
  {
    exit( RALogLevel.LVL_MAJOR_FUNC, targetObj, RAUtils.fold( func ), result );
  }

  /**
   * Log a method enter message. This is done at the RALogLevel.LVL_MINOR_FUNC level. Minor functions tend to
   * be used throughout the code to trace threads of activity
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * 
   * @param func
   *          The name of the method being called
   * 
   */

  void enterMinor( Object targetObj, String func )
  {
    enter( RALogLevel.LVL_MINOR_FUNC, targetObj, RAUtils.fold( func ), (Object) null );
  }

  /**
   * Log a method enter message (with the specified string output as a parameter). This is done at the
   * RALogLevel.LVL_MINOR_FUNC level. Minor functions tend to be used throughout the code to trace threads of activity
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * 
   * @param func
   *          The name of the method being called
   * @param msg
   *          The desired output message
   */

  void enterMinor( Object targetObj, String func, String msg )
  {
    enterMinor( targetObj, func + ", " + msg );
  }

  /**
   * Log a method enter message (with the specified Object output being logged as a parameter). This is
   * done at the Level.FINEST level. Minor functions tend to be used throughout the code to trace threads
   * of activity
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * @param func
   *          The name of the method being called
   * @param param1
   *          The Object to be logged
   */

  void enterMinor( Object targetObj, String func, Object param1 )
  {
    // Logged at Level.FINEST directly rather than through a RALogLevel constant.
    enter( Level.FINEST, targetObj, RAUtils.fold( func ), param1 );
  }

  /**
   * Log a method enter message (with the specified Objects output being logged as parameters). This is
   * done at the Level.FINEST level. Minor functions tend to be used throughout the code to trace threads
   * of activity
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * @param func
   *          The name of the method being called
   * @param param1
   *          The Object to be logged
   * @param param2
   *          The Object to be logged
   */

  void enterMinor( Object targetObj, String func, Object param1, Object param2 )
  {
    enter( Level.FINEST, targetObj, RAUtils.fold( func ), new Object[] { param1, param2 } );
  }

  /**
   * Log a method exit message. This is done at the Level.FINEST level. Minor functions tend to
   * be used throughout the code to trace threads of activity
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * @param func
   *          The name of the method being called
   */

  void exitMinor( Object targetObj, String func )
  {
    exit( Level.FINEST, targetObj, RAUtils.fold( func ), null );
  }

  /**
   * Log a method exit message. This is done at the Level.FINEST level. Minor functions tend to
   * be used throughout the code to trace threads of activity
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * @param func
   *          The name of the method being called
   * @param result
   *          The result value to be output. Note that if the supplied result is a null a different log message is
   *          output.
   */

  void exitMinor( Object targetObj, String func, Object result )
  {
    exit( Level.FINEST, targetObj, RAUtils.fold( func ), result );
  }

  /**
   * Log an object creation message. This is done at the RALogLevel.LVL_LIFECYCLE level. This is to be used
   * as a short output for an instance of an Object being created
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * @param func
   *          The name of the method being called
   * @param param
   *          The Object to be logged
   */

  void createMsg( Object targetObj, String func, Object param )
  {
    // The key is resolved through the resource bundle if createLogger attached one. Otherwise the
    // key text itself is logged. targetObj must be non-null because getClass() is called on it.
    getInternalLogger().logp( RALogLevel.LVL_LIFECYCLE, targetObj.getClass().getName(), func, "GJRA-2113", param );
  }

  /**
   * Log an object destruction message. This is done at the RALogLevel.LVL_LIFECYCLE level. This is to be
   * used as a short output for an instance of an Object being destroyed
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * @param func
   *          The name of the method being called
   * @param param
   *          The Object to be logged
   */

  void destroyMsg( Object targetObj, String func, Object param )
  {
    getInternalLogger().logp( RALogLevel.LVL_LIFECYCLE, targetObj.getClass().getName(), func, "GJRA-2114", param );
  }

  /**
   * Log a configuration information message
   * 
   * @param msg
   *          The log message to be output
   */

  void config( String msg )
  {
    // msg is looked up in the bundle like any key, and text not found there is logged unchanged.
    getInternalLogger().log( RALogLevel.LVL_CONFIG, msg );
  }

  /**
   * Log a configuration message for a parameter being set, for example
   * "obj: Setting <RequestTimeout> to value <100>"
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * @param paramname
   *          The config name being set
   * @param paramvalue
   *          The value of the config value
   */
  void config( Object targetObj, String paramname, String paramvalue )
  {
    // The isLoggable guard skips building the string when LVL_CONFIG is disabled. A null
    // paramvalue is appended as "null".
    if ( getInternalLogger().isLoggable( RALogLevel.LVL_CONFIG ) )
      getInternalLogger().log(
          RALogLevel.LVL_CONFIG,
          targetObj.toString() + ": Setting <" + paramname + "> to value <" + paramvalue + ">" );
  }

  /**
   * Output the supplied message at the Warning level
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * @param func
   *          The name of the method being called
   * @param o1
   *          The warning message
   */

  void warn( Object targetObj, String func, Object o1 )
  {
    getInternalLogger().logp( Level.WARNING, targetObj.getClass().getName(), func, "GJRA-2105", o1 );
  }

  /**
   * Output the supplied message with the specified param values at the Warning level
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * @param func
   *          The name of the method being called
   * @param o1
   *          The warning message
   * @param o2
   *          The associated exception or message parameter
   */

  void warn( Object targetObj, String func, Object o1, Object o2 )
  {
    // o2 is passed as a format parameter, not as the record's Throwable, so no stack trace is
    // attached even when it is an exception.
    getInternalLogger().logp( Level.WARNING, targetObj.getClass().getName(), func, "GJRA-2106", new Object[] { o1, o2 } );
  }

  /**
   * Indicate that an exception is being thrown.
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * @param func
   *          The name of the method being called
   * @param ex
   *          The Exception which is being thrown
   */

  void throwing( Object targetObj, String func, Exception ex )
  {
    // Logger.throwing always logs at Level.FINER, independent of any RALogLevel value.
    getInternalLogger().throwing( targetObj.getClass().getName(), func, ex );
  }

  /**
   * Log the supplied string with return debug level characteristics This is done at the RALogLevel.LVL_DEBUG
   * level.
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * @param func
   *          The name of the method being called
   * @param o1
   *          The Object being output
   * 
   */

  void debug( Object targetObj, String func, Object o1 )
  {
    // The keys follow the parameter count, not the level: one value uses GJRA-2105, two use 2106,
    // three 2107 and four 2108. warn and the other debug families reuse the same keys.
    getInternalLogger().logp( RALogLevel.LVL_DEBUG, targetObj.getClass().getName(), func, "GJRA-2105", o1 );
  }

  /**
   * Log the supplied string with return parameters and debug level logging characteristics This is done at
   * the RALogLevel.LVL_DEBUG level.
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * @param func
   *          The name of the method being called
   * @param o1
   *          The first output Object
   * @param o2
   *          The second output Object
   * 
   */

  void debug( Object targetObj, String func, Object o1, Object o2 )
  {
    getInternalLogger().logp( RALogLevel.LVL_DEBUG, targetObj.getClass().getName(), func, "GJRA-2106", new Object[] { o1, o2 } );
  }

  /**
   * Log the supplied string with return parameters and debug level logging characteristics This is done at
   * the RALogLevel.LVL_DEBUG level.
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * @param func
   *          The name of the method being called
   * @param o1
   *          The first output Object
   * @param o2
   *          The second output Object
   * @param o3
   *          The third output object
   * 
   */

  void debug( Object targetObj, String func, Object o1, Object o2, Object o3 )
  {
    getInternalLogger().logp( RALogLevel.LVL_DEBUG, targetObj.getClass().getName(), func, "GJRA-2107",
        new Object[] { o1, o2, o3 } );
  }

  /**
   * Log the supplied string with return parameters and debug level logging characteristics This is done at
   * the RALogLevel.LVL_DEBUG level.
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * @param func
   *          The name of the method being called
   * @param o1
   *          The first output Object
   * @param o2
   *          The second output Object
   * @param o3
   *          The third output object
   * @param o4
   *          The fourth output object
   * 
   */

  void debug( Object targetObj, String func, Object o1, Object o2, Object o3, Object o4 )
  {
    getInternalLogger().logp( RALogLevel.LVL_DEBUG, targetObj.getClass().getName(), func, "GJRA-2108",
        new Object[] { o1, o2, o3, o4 } );
  }

  /**
   * msg is used directly as the key or text, and thrown is attached as the record's Throwable so
   * handlers can print its stack trace.
   */
  void exdebug( Object targetObj, String func, String msg, Throwable thrown )
  {
    getInternalLogger().logp( RALogLevel.LVL_EXCEPTION, targetObj.getClass().getName(), func, msg, thrown );
  }

  /**
   * Log the supplied string with return debug level characteristics This is done at the RALogLevel.LVL_LTHREADS
   * level.
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * @param func
   *          The name of the method being called
   * @param o1
   *          The Object being output
   * 
   */
  void ltdebug( Object targetObj, String func, Object o1 )
  {
    getInternalLogger().logp( RALogLevel.LVL_LTHREADS, targetObj.getClass().getName(), func, "GJRA-2105", o1 );
  }

  /**
   * Log the supplied string with return parameters and debug level logging characteristics This is done at
   * the RALogLevel.LVL_LTHREADS level.
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * @param func
   *          The name of the method being called
   * @param o1
   *          The first output Object
   * @param o2
   *          The second output Object
   * 
   */
  void ltdebug( Object targetObj, String func, Object o1, Object o2 )
  {
    getInternalLogger().logp( RALogLevel.LVL_LTHREADS, targetObj.getClass().getName(), func, "GJRA-2106",
        new Object[] { o1, o2 } );
  }

  /**
   * Log the supplied string with debug level logging characteristics This is done at the RALogLevel.LVL_CPOOL
   * level.
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * @param func
   *          The name of the method being called
   * @param o1
   *          The Object being output
   * 
   */
  void cpooldebug( Object targetObj, String func, Object o1 )
  {
    getInternalLogger().logp( RALogLevel.LVL_CPOOL, targetObj.getClass().getName(), func, "GJRA-2105", o1 );
  }

  /**
   * Log the supplied string with return parameters and debug level logging characteristics This is done at
   * the RALogLevel.LVL_CPOOL level.
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * @param func
   *          The name of the method being called
   * @param o1
   *          The first output Object
   * @param o2
   *          The second output Object
   * 
   */
  void cpooldebug( Object targetObj, String func, Object o1, Object o2 )
  {
    getInternalLogger().logp( RALogLevel.LVL_CPOOL, targetObj.getClass().getName(), func, "GJRA-2106",
        new Object[] { o1, o2 } );
  }

  /**
   * Log the supplied string with return parameters and debug level logging characteristics This is done at
   * the RALogLevel.LVL_CPOOL level.
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * @param func
   *          The name of the method being called
   * @param o1
   *          The first output Object
   * @param o2
   *          The second output Object
   * @param o3
   *          The third output object
   * 
   */

  void cpooldebug( Object targetObj, String func, Object o1, Object o2, Object o3 )
  {
    getInternalLogger().logp( RALogLevel.LVL_CPOOL, targetObj.getClass().getName(), func, "GJRA-2107",
        new Object[] { o1, o2, o3 } );
  }

  /**
   * Log the supplied string with debug level logging characteristics This is done at the RALogLevel.LVL_CONOPS
   * level.
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * @param func
   *          The name of the method being called
   * @param o1
   *          The Object being output
   * 
   */
  void condebug( Object targetObj, String func, Object o1 )
  {
    getInternalLogger().logp( RALogLevel.LVL_CONOPS, targetObj.getClass().getName(), func, "GJRA-2105", o1 );
  }

  /**
   * Log the supplied string with return parameters and debug level logging characteristics This is done at
   * the RALogLevel.LVL_CONOPS level.
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * @param func
   *          The name of the method being called
   * @param o1
   *          The first output Object
   * @param o2
   *          The second output Object
   * 
   */
  void condebug( Object targetObj, String func, Object o1, Object o2 )
  {
    getInternalLogger().logp( RALogLevel.LVL_CONOPS, targetObj.getClass().getName(), func, "GJRA-2106",
        new Object[] { o1, o2 } );
  }

  /**
   * Log the supplied string with return parameters and debug level logging characteristics This is done at
   * the RALogLevel.LVL_CONOPS level.
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * @param func
   *          The name of the method being called
   * @param o1
   *          The first output Object
   * @param o2
   *          The second output Object
   * @param o3
   *          The third output object
   * 
   */

  void condebug( Object targetObj, String func, Object o1, Object o2, Object o3 )
  {
    getInternalLogger().logp( RALogLevel.LVL_CONOPS, targetObj.getClass().getName(), func, "GJRA-2107",
        new Object[] { o1, o2, o3 } );
  }

  /**
   * Log the supplied string with debug level logging characteristics This is done at the RALogLevel.LVL_TXOPS
   * level.
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * @param func
   *          The name of the method being called
   * 
   */
  void txdebug( Object targetObj, String func )
  {
    // Delegates with a null value. That value is still logged as a parameter under GJRA-2109,
    // unlike enter and exit, which switch keys on null.
    txdebug( targetObj, func, null );
  }

  /**
   * Log the supplied string with debug level logging characteristics This is done at the RALogLevel.LVL_TXOPS
   * level.
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * @param func
   *          The name of the method being called
   * @param o1
   *          The Object being output
   * 
   */
  void txdebug( Object targetObj, String func, Object o1 )
  {
    getInternalLogger().logp( RALogLevel.LVL_TXOPS, targetObj.getClass().getName(), func, "GJRA-2109", o1 );
  }

  /**
   * Log the supplied string with return parameters and debug level logging characteristics This is done at
   * the RALogLevel.LVL_TXOPS level.
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * @param func
   *          The name of the method being called
   * @param o1
   *          The first output Object
   * @param o2
   *          The second output Object
   * 
   */
  void txdebug( Object targetObj, String func, Object o1, Object o2 )
  {
    getInternalLogger().logp( RALogLevel.LVL_TXOPS, targetObj.getClass().getName(), func, "GJRA-2110",
        new Object[] { o1, o2 } );
  }

  /**
   * Log the supplied string with return parameters and debug level logging characteristics This is done at
   * the RALogLevel.LVL_TXOPS level.
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * @param func
   *          The name of the method being called
   * @param o1
   *          The first output Object
   * @param o2
   *          The second output Object
   * @param o3
   *          The third output object
   * 
   */

  void txdebug( Object targetObj, String func, Object o1, Object o2, Object o3 )
  {
    getInternalLogger().logp( RALogLevel.LVL_TXOPS, targetObj.getClass().getName(), func, "GJRA-2111",
        new Object[] { o1, o2, o3 } );
  }

  /**
   * Log the supplied string with return parameters and debug level logging characteristics This is done at
   * the RALogLevel.LVL_TXOPS level.
   * 
   * @param targetObj
   *          The class in which the logging occurred
   * @param func
   *          The name of the method being called
   * @param o1
   *          The first output Object
   * @param o2
   *          The second output Object
   * @param o3
   *          The third output object
   * @param o4
   *          The fourth output object
   * 
   */

  void txdebug( Object targetObj, String func, Object o1, Object o2, Object o3, Object o4 )
  {
    getInternalLogger().logp( RALogLevel.LVL_TXOPS, targetObj.getClass().getName(), func, "GJRA-2112",
        new Object[] { o1, o2, o3, o4 } );
  }

  // Private Methods

  // The following private methods choose the message key according to
  // whether parameters or results are present, so that the final format
  // of the logged messages is handled in one place.

  private void enter( Level lvl, Object targetObj, String func, Object param )
  {
    // If RAUtils.isNull judges the parameter null, the key without a parameter is used, so no
    // empty placeholder is printed.
    if ( RAUtils.isNull( param ) )
      getInternalLogger().logp( lvl, targetObj.getClass().getName(), func, "GJRA-2100" );
    else
      getInternalLogger().logp( lvl, targetObj.getClass().getName(), func, "GJRA-2101", param );
  }

  private void enter( Level lvl, Object targetObj, String func, Object[] params )
  {
    // Only two-element arrays use GJRA-2102. Any other length falls back to the first element, so
    // an empty array would throw ArrayIndexOutOfBoundsException.
    if ( params.length == 2 )
      getInternalLogger().logp( lvl, targetObj.getClass().getName(), func, "GJRA-2102", params );
    else
      enter( lvl, targetObj, func, params[0] );
  }

  private void exit( Level lvl, Object targetObj, String func, Object res )
  {
    if ( RAUtils.isNull( res ) )
      getInternalLogger().logp( lvl, targetObj.getClass().getName(), func, "GJRA-2103" );
    else
      getInternalLogger().logp( lvl, targetObj.getClass().getName(), func, "GJRA-2104", res );
  }

  private void createLogger( String loggerName )
  {
    try
    {
      // Logger.getLogger throws MissingResourceException when the bundle cannot be found. It
      // throws IllegalArgumentException when a logger of this name already has a different bundle.
      // Either way the fallback below runs, and records then show raw keys unless that logger
      // already carries a bundle.
      m_logger = Logger.getLogger( loggerName, "oracle.j2ee.ra.jms.generic.RAErrorMessages" );
    }
    catch ( Exception ex )
    {
      // Fall back to a logger without the message bundle
      m_logger = Logger.getLogger( loggerName );

    }
  }

  /**
   * Return the logger currently in use.
   * 
   * @return the current logger
   */

  private Logger getInternalLogger()
  {
    return m_logger;
  }
}
