/*
 * Static helpers shared across the adapter, in three groups. The error helpers build an exception,
 * attach any cause both as its cause and (for JMS and connector exceptions) as its linked
 * exception, report it to the given adapter object through throwing(), and then throw it. doJMSOp
 * and doJCAOp run a JMSOp and turn whatever it throws into the exception type its caller's
 * interface allows. The remaining helpers check adapter state, look up JNDI names, convert between
 * provider destinations or messages and the adapter's wrappers, and pick or compare credentials.
 */
package oracle.j2ee.ra.jms.generic;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TransactionInProgressException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.InvalidPropertyException;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

/**
 * Static helpers of the adapter. Every to...Exception method throws; its return type only lets a
 * caller go on as if it had not returned.
 */
final class RAUtils
{
  /**
   * Not instantiable; every member is static.
   */
  private RAUtils()
  {
  }

  // ////////////////////////////////////////////////////////////////////////
  // Exceptions
  // ////////////////////////////////////////////////////////////////////////

  /**
   * Builds an exception of the given class with the message, keeping ex as cause and, for the
   * JMS and connector exceptions, as linked exception.
   */
  static Exception make( Class exClass, String msg, Exception ex )
  {
    Exception nex;
    try
    {
      // exClass needs a public constructor taking a single String.
      Constructor ctor = exClass.getConstructor( new Class[] { String.class } );
      nex = (Exception) ctor.newInstance( new Object[] { msg } );
    }
    catch ( Exception rex )
    {
      // Any reflection failure becomes an IllegalArgumentException naming the class: no such
      // constructor, an abstract class, or a constructor that throws. ex is not attached to it.
      throw new IllegalArgumentException( exClass + ": " + rex );
    }
    link( nex, ex );
    return nex;
  }

  /**
   * Sets the linked exception only when cause is an Exception; an Error becomes the cause alone.
   */
  private static void link( Throwable nex, Throwable cause )
  {
    if ( cause == null )
      return;
    if ( nex instanceof JMSException && cause instanceof Exception )
      ( (JMSException) nex ).setLinkedException( (Exception) cause );
    else if ( nex instanceof ResourceException && cause instanceof Exception )
      ( (ResourceException) nex ).setLinkedException( (Exception) cause );
    // initCause may be called only once per throwable, so it is skipped when a cause is already
    // present.
    if ( nex.getCause() == null )
      nex.initCause( cause );
  }

  /**
   * A null obj means nothing is reported. The returned value is ignored by every caller in this
   * class.
   */
  private static Throwable thrown( raObject obj, String msg, Exception ex )
  {
    if ( obj != null )
      obj.throwing( msg, ex );
    return ex;
  }

  static ResourceException toResourceException( raObject obj, String msg ) throws ResourceException
  {
    return toResourceException( obj, msg, null );
  }

  static ResourceException toResourceException( String msg, Throwable t ) throws ResourceException
  {
    return toResourceException( null, msg, t );
  }

  /**
   * For example, a t that is an Error becomes the cause but not the linked exception, because
   * link() takes only Exceptions as linked exceptions.
   */
  static ResourceException toResourceException( raObject obj, String msg, Throwable t ) throws ResourceException
  {
    ResourceException rex = new ResourceException( msg );
    link( rex, t );
    // The exception is reported before it is thrown, so obj sees the same message and the same
    // object the caller receives.
    thrown( obj, msg, rex );
    throw rex;
  }

  static NotSupportedException toNotSupportedException( raObject obj, String msg ) throws NotSupportedException
  {
    return toNotSupportedException( obj, msg, null );
  }

  static NotSupportedException toNotSupportedException( raObject obj, String msg, Exception ex )
      throws NotSupportedException
  {
    NotSupportedException nex = new NotSupportedException( msg );
    link( nex, ex );
    thrown( obj, msg, nex );
    throw nex;
  }

  static javax.resource.spi.IllegalStateException toIllegalStateException( raObject obj, String msg )
      throws javax.resource.spi.IllegalStateException
  {
    javax.resource.spi.IllegalStateException nex = new javax.resource.spi.IllegalStateException( msg );
    thrown( obj, msg, nex );
    throw nex;
  }

  static InvalidPropertyException toInvalidPropertyException( raObject obj, String msg )
      throws InvalidPropertyException
  {
    InvalidPropertyException nex = new InvalidPropertyException( msg );
    thrown( obj, msg, nex );
    throw nex;
  }

  static IllegalArgumentException toIllegalArgumentException( String msg )
  {
    return toIllegalArgumentException( null, msg );
  }

  /**
   * IllegalArgumentException is unchecked, so no throws clause is needed, but this method still
   * always throws.
   */
  static IllegalArgumentException toIllegalArgumentException( raObject obj, String msg )
  {
    IllegalArgumentException nex = new IllegalArgumentException( msg );
    thrown( obj, msg, nex );
    throw nex;
  }

  static JMSException toJMSException( raObject obj, String msg ) throws JMSException
  {
    return toJMSException( obj, msg, null );
  }

  static JMSException toJMSException( raObject obj, String msg, Exception ex ) throws JMSException
  {
    JMSException nex = new JMSException( msg );
    link( nex, ex );
    thrown( obj, msg, nex );
    throw nex;
  }

  static TransactionInProgressException toTransactionInProgressException( raObject obj, String msg )
      throws TransactionInProgressException
  {
    TransactionInProgressException nex = new TransactionInProgressException( msg );
    thrown( obj, msg, nex );
    throw nex;
  }

  // ////////////////////////////////////////////////////////////////////////
  // Operations
  // ////////////////////////////////////////////////////////////////////////

  /**
   * Runs a JMS operation for a connector caller: any exception becomes a ResourceException.
   */
  static Object doJMSOp( String func, JMSOp op ) throws ResourceException
  {
    return doJMSOp( null, func, op );
  }

  static Object doJMSOp( raObject obj, String func, JMSOp op ) throws ResourceException
  {
    try
    {
      // The result of run() is returned unchanged and is only typed as Object.
      return op.run();
    }
    catch ( ResourceException re )
    {
      // A ResourceException is rethrown as it is, not wrapped, so its own message and linked
      // exception survive.
      thrown( obj, func, re );
      throw re;
    }
    catch ( Exception ex )
    {
      // Every other Exception, runtime ones included, is wrapped; Errors are not caught. For
      // example, func "commit" and a failure whose toString() is "javax.jms.JMSException: boom"
      // give the message "commit: javax.jms.JMSException: boom".
      return toResourceException( obj, func + ": " + ex, ex );
    }
  }

  /**
   * Runs a connector operation for a JMS caller: any exception becomes a JMSException.
   */
  static Object doJCAOp( raObject obj, String func, JMSOp op ) throws JMSException
  {
    try
    {
      return op.run();
    }
    catch ( JMSException je )
    {
      thrown( obj, func, je );
      // A JMSException passes through unwrapped, in the same way doJMSOp keeps a
      // ResourceException.
      throw je;
    }
    catch ( Exception ex )
    {
      return toJMSException( obj, func + ": " + ex, ex );
    }
  }

  /**
   * Closes the object; a JMSException becomes a ResourceException (GJRA-1004).
   */
  static void close( raObject obj ) throws ResourceException
  {
    try
    {
      obj.close();
    }
    catch ( JMSException je )
    {
      // The message carries obj's id and the failure's text. Exceptions other than JMSException
      // propagate untranslated.
      toResourceException( obj, RAErrors.getMessage( "GJRA-1004", obj.getID(), je.toString() ), je );
    }
  }

  // ////////////////////////////////////////////////////////////////////////
  // Assertions
  // ////////////////////////////////////////////////////////////////////////

  /**
   * Throws exClass (GJRA-2004) once obj or the adapter it belongs to is closed.
   */
  static void assertRAClosed( raObject obj, String func, Class exClass )
      throws javax.resource.spi.IllegalStateException
  {
    if ( obj.isRAClosed() )
    {
      javax.resource.spi.IllegalStateException nex =
          (javax.resource.spi.IllegalStateException) make( exClass, RAErrors.getMessage( "GJRA-2004", obj.getID() ), null );
      thrown( obj, func, nex );
      throw nex;
    }
  }

  /**
   * Throws javax.jms.IllegalStateException (GJRA-2004) once obj is closed.
   */
  static void assertJMSClosed( raObject obj, String func ) throws javax.jms.IllegalStateException
  {
    // This checks isClosed(), not isRAClosed() as assertRAClosed does.
    if ( obj.isClosed() )
    {
      javax.jms.IllegalStateException nex = new javax.jms.IllegalStateException( RAErrors.getMessage( "GJRA-2004",
          obj.getID() ) );
      thrown( obj, func, nex );
      throw nex;
    }
  }

  static void assertQueue( raObject obj ) throws javax.jms.IllegalStateException
  {
    if ( !obj.isQueue() )
      domainMismatch( obj, "Queue" );
  }

  static void assertTopic( raObject obj ) throws javax.jms.IllegalStateException
  {
    if ( !obj.isTopic() )
      domainMismatch( obj, "Topic" );
  }

  static void assertUnified( raObject obj ) throws javax.jms.IllegalStateException
  {
    if ( !obj.isUnified() )
      domainMismatch( obj, "Unified" );
  }

  private static void domainMismatch( raObject obj, String expected ) throws javax.jms.IllegalStateException
  {
    // GJRA-2003 is given the expected domain name and obj's actual type wrapped in a JMStype.
    javax.jms.IllegalStateException nex = new javax.jms.IllegalStateException( RAErrors.getMessage( "GJRA-2003",
        expected, new JMStype( obj.getType() ) ) );
    // Reported under "assert" plus the domain, for example "assertQueue".
    thrown( obj, "assert" + expected, nex );
    throw nex;
  }

  // ////////////////////////////////////////////////////////////////////////
  // Lookups
  // ////////////////////////////////////////////////////////////////////////

  static Object lookupUsingResourceProvider( String func, String rpName, String name ) throws ResourceException
  {
    return lookupUsingResourceProvider( null, func, rpName, name );
  }

  /**
   * With a resource provider name, looks up java:comp/resource/rpName/name; without one, the
   * name as given. A NamingException becomes a ResourceException that carries it.
   */
  static Object lookupUsingResourceProvider( raObject obj, String func, String rpName, String name )
      throws ResourceException
  {
    // isNull treats an empty resource provider name as absent. For example, rpName "MyRP" and name
    // "QCF" give "java:comp/resource/MyRP/QCF", while rpName "" gives "QCF".
    String jndiName = isNull( rpName ) ? name : "java:comp/resource/" + rpName + "/" + name;
    try
    {
      // Each call builds a new default InitialContext from the environment.
      return new InitialContext().lookup( jndiName );
    }
    catch ( NamingException ne )
    {
      // The message includes the composed JNDI name, so a failure shows which of the two forms was
      // tried.
      return toResourceException( obj, func + ": " + jndiName + ": " + ne, ne );
    }
  }

  // ////////////////////////////////////////////////////////////////////////
  // Destinations and messages
  // ////////////////////////////////////////////////////////////////////////

  /**
   * The adapter queue for a provider queue; adapter queues and null pass through.
   */
  static AdminObjectQueueImpl getRAQueue( Queue q )
  {
    // Wrapping an adapter queue again returns the same object, so wrappers never nest.
    if ( q == null || q instanceof AdminObjectQueueImpl )
      return (AdminObjectQueueImpl) q;
    return new AdminObjectQueueImpl( q );
  }

  static AdminObjectTopicImpl getRATopic( Topic t )
  {
    if ( t == null || t instanceof AdminObjectTopicImpl )
      return (AdminObjectTopicImpl) t;
    return new AdminObjectTopicImpl( t );
  }

  static AdminObjectDestinationImpl getRADestination( Destination d )
  {
    if ( d == null || d instanceof AdminObjectDestinationImpl )
      return (AdminObjectDestinationImpl) d;
    // Queue is tested before Topic, so a destination implementing both is wrapped as a queue.
    if ( d instanceof Queue )
      return getRAQueue( (Queue) d );
    if ( d instanceof Topic )
      return getRATopic( (Topic) d );
    // A destination that is neither a Queue nor a Topic is wrapped with the unified type.
    return new AdminObjectDestinationImpl( JMStype.JMSTYPE_UNIFIED, d );
  }

  static AdminObjectQueueImpl getValidRAQueue( Queue q ) throws InvalidDestinationException
  {
    // nullDestination always throws, so a null is never passed on to getRAQueue.
    if ( q == null )
      nullDestination( "Queue" );
    return getRAQueue( q );
  }

  static AdminObjectTopicImpl getValidRATopic( Topic t ) throws InvalidDestinationException
  {
    if ( t == null )
      nullDestination( "Topic" );
    return getRATopic( t );
  }

  static AdminObjectDestinationImpl getValidRADestination( Destination d ) throws InvalidDestinationException
  {
    if ( d == null )
      nullDestination( "Destination" );
    return getRADestination( d );
  }

  private static void nullDestination( String type ) throws InvalidDestinationException
  {
    // GJRA-2000 names the kind of destination that was missing.
    throw new InvalidDestinationException( RAErrors.getMessage( "GJRA-2000", type ) );
  }

  /**
   * The provider queue behind an adapter queue; anything else passes through.
   */
  static Queue getRPQueue( Queue q ) throws JMSException
  {
    // null fails the instanceof test and is returned as null.
    return ( q instanceof AdminObjectQueueImpl ) ? ( (AdminObjectQueueImpl) q ).getRPQueue() : q;
  }

  static Topic getRPTopic( Topic t ) throws JMSException
  {
    return ( t instanceof AdminObjectTopicImpl ) ? ( (AdminObjectTopicImpl) t ).getRPTopic() : t;
  }

  static Destination getRPDestination( Destination d ) throws JMSException
  {
    return ( d instanceof AdminObjectDestinationImpl ) ? ( (AdminObjectDestinationImpl) d ).getRPDestination() : d;
  }

  /**
   * A provider destination as an adapter destination.
   */
  static Destination wrapDestination( Destination d )
  {
    return getRADestination( d );
  }

  /**
   * The queue or topic name, or null.
   */
  static String getDestName( Destination d ) throws JMSException
  {
    // The destination is unwrapped first, so the name is read from the provider object. A null or
    // unified destination gives null.
    Destination rp = getRPDestination( d );
    if ( rp instanceof Queue )
      return ( (Queue) rp ).getQueueName();
    if ( rp instanceof Topic )
      return ( (Topic) rp ).getTopicName();
    return null;
  }

  /**
   * The matching MessageWrapper for a provider message; null stays null.
   */
  static Message wrapMessage( Message m )
  {
    // The MessageWrapper test comes first, which keeps a message from being wrapped twice.
    if ( m == null || m instanceof MessageWrapper )
      return m;
    // The first matching subtype wins, in the order Text, Bytes, Map, Object, Stream.
    if ( m instanceof TextMessage )
      return new TextMessageWrapper( (TextMessage) m );
    if ( m instanceof BytesMessage )
      return new BytesMessageWrapper( (BytesMessage) m );
    if ( m instanceof MapMessage )
      return new MapMessageWrapper( (MapMessage) m );
    if ( m instanceof ObjectMessage )
      return new ObjectMessageWrapper( (ObjectMessage) m );
    if ( m instanceof StreamMessage )
      return new StreamMessageWrapper( (StreamMessage) m );
    // A plain Message, or any other subtype, gets the base wrapper.
    return new MessageWrapper( m );
  }

  // ////////////////////////////////////////////////////////////////////////
  // Credentials and values
  // ////////////////////////////////////////////////////////////////////////

  /**
   * The Subject's PasswordCredential for mcf, else one made from the request info's user and
   * password, else null.
   */
  static PasswordCredential getPasswordCredential( ManagedConnectionFactory mcf, Subject subject,
      ConnectionRequestInfo info )
  {
    if ( subject != null )
    {
      // The first credential in the set whose factory equals mcf is returned. mcf must be non-null
      // whenever a subject is given.
      Set creds = subject.getPrivateCredentials( PasswordCredential.class );
      for ( Iterator iter = creds.iterator(); iter.hasNext(); )
      {
        PasswordCredential pc = (PasswordCredential) iter.next();
        if ( mcf.equals( pc.getManagedConnectionFactory() ) )
          return pc;
      }
    }
    // A ConnectionRequestInfo of any other class yields no credential from this step.
    if ( info instanceof ConnectionRequestInfoImpl )
    {
      ConnectionRequestInfoImpl reqinfo = (ConnectionRequestInfoImpl) info;
      // Without a user name no credential is made, even if a password is set.
      if ( reqinfo.getUser() != null )
      {
        String pwd = reqinfo.getPassword();
        // A missing password becomes an empty char array.
        PasswordCredential pc = new PasswordCredential( reqinfo.getUser(), ( pwd == null ) ? new char[0]
            : pwd.toCharArray() );
        // The credential is tagged with mcf, so it matches by factory the way the Subject lookup
        // above does.
        pc.setManagedConnectionFactory( mcf );
        return pc;
      }
    }
    return null;
  }

  /**
   * Null-safe equality; PasswordCredentials are equal by user name and password.
   */
  static boolean isEqual( Object a, Object b )
  {
    // Identity covers the case where both values are null.
    if ( a == b )
      return true;
    if ( a == null || b == null )
      return false;
    // Two PasswordCredentials are compared by user name (null-safe, through this same method) and
    // by password content. Their factories are not compared.
    if ( a instanceof PasswordCredential && b instanceof PasswordCredential )
    {
      PasswordCredential pa = (PasswordCredential) a;
      PasswordCredential pb = (PasswordCredential) b;
      return isEqual( pa.getUserName(), pb.getUserName() ) && Arrays.equals( pa.getPassword(), pb.getPassword() );
    }
    return a.equals( b );
  }

  /**
   * True for null and for an empty string.
   */
  static boolean isNull( Object o )
  {
    return o == null || ( o instanceof String && ( (String) o ).length() == 0 );
  }

  /**
   * One key=value line per entry.
   */
  static String dumpMap( Map map )
  {
    // A null map throws NullPointerException. For example, a map holding a→1 and b→2 gives
    // "a=1\nb=2\n" in the map's iteration order, and an empty map gives "".
    StringBuffer sb = new StringBuffer();
    for ( Iterator iter = map.entrySet().iterator(); iter.hasNext(); )
    {
      Map.Entry e = (Map.Entry) iter.next();
      sb.append( e.getKey() ).append( '=' ).append( e.getValue() ).append( '\n' );
    }
    return sb.toString();
  }

  /**
   * The string with its line breaks folded to spaces.
   */
  static String fold( String s )
  {
    // "\r\n" is replaced first so a CRLF pair becomes one space, not two. For example, "a\r\nb"
    // gives "a b". A null input stays null.
    return ( s == null ) ? null : s.replace( "\r\n", " " ).replace( '\r', ' ' ).replace( '\n', ' ' );
  }
}
