package oracle.j2ee.ra.jms.generic;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.jms.JMSException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

/**
 * Base class of the adapter's objects. It carries the JMS type, logs through an RALogger, keeps
 * its children as weak references, closes them with itself and publishes itself as a ModelMBean.
 * Once close has begun isClosed() holds, so preClose, the children and localClose all run on a
 * closed object.
 */
abstract class raObject extends JMStype implements RALog
{
  raObject()
  {
  }

  raObject(int type)
  {
    super(type);
  }

  /**
   * Takes the parent's type and remembers the parent; attaching to it is left to the caller.
   */
  raObject(raObject parent)
  {
    super(parent.getType());
    m_parent = parent;
  }

  // ////////////////////////////////////////////////////////////////////////
  // Logging
  // ////////////////////////////////////////////////////////////////////////

  /**
   * The parent's logger, else the default logger; the choice is kept.
   */
  public RALogger getLogger()
  {
    if ( m_logger == null )
    {
      raObject parent = getParent();
      if ( parent != null )
        m_logger = parent.getLogger();
      if ( m_logger == null )
        m_logger = RALogger.getDefaultLogger();
    }
    return m_logger;
  }

  public void enterMajor( String key )
  {
    getLogger().enterMajor( this, key );
  }

  public void enterMajor( String key, String str1 )
  {
    getLogger().enterMajor( this, key, str1 );
  }

  public void enterMajor( String key, Object object1 )
  {
    getLogger().enterMajor( this, key, object1 );
  }

  public void enterMajor( String key, Object object1, Object object2 )
  {
    getLogger().enterMajor( this, key, object1, object2 );
  }

  public void exitMajor( String key )
  {
    getLogger().exitMajor( this, key );
  }

  public void exitMajor( String key, Object object1 )
  {
    getLogger().exitMajor( this, key, object1 );
  }

  public void enterMinor( String key )
  {
    getLogger().enterMinor( this, key );
  }

  public void enterMinor( String key, String str1 )
  {
    getLogger().enterMinor( this, key, str1 );
  }

  public void enterMinor( String key, Object object1 )
  {
    getLogger().enterMinor( this, key, object1 );
  }

  public void enterMinor( String key, Object object1, Object object2 )
  {
    getLogger().enterMinor( this, key, object1, object2 );
  }

  public void exitMinor( String key )
  {
    getLogger().exitMinor( this, key );
  }

  public void exitMinor( String key, Object object1 )
  {
    getLogger().exitMinor( this, key, object1 );
  }

  public void createMsg( String key, Object object1 )
  {
    getLogger().createMsg( this, key, object1 );
  }

  public void destroyMsg( String key, Object object1 )
  {
    getLogger().destroyMsg( this, key, object1 );
  }

  public void config( String key )
  {
    getLogger().config( key );
  }

  public void config( String key, String str1 )
  {
    getLogger().config( this, key, str1 );
  }

  public void throwing( String key, Exception ex )
  {
    getLogger().throwing( this, key, ex );
  }

  public void warn( String key, Object object1 )
  {
    getLogger().warn( this, key, object1 );
  }

  public void warn( String key, Object object1, Object object2 )
  {
    getLogger().warn( this, key, object1, object2 );
  }

  public void ltdebug( String key, Object object1 )
  {
    getLogger().ltdebug( this, key, object1 );
  }

  public void ltdebug( String key, Object object1, Object object2 )
  {
    getLogger().ltdebug( this, key, object1, object2 );
  }

  public void cpooldebug( String key, Object object1 )
  {
    getLogger().cpooldebug( this, key, object1 );
  }

  public void cpooldebug( String key, Object object1, Object object2 )
  {
    getLogger().cpooldebug( this, key, object1, object2 );
  }

  public void cpooldebug( String key, Object object1, Object object2, Object object3 )
  {
    getLogger().cpooldebug( this, key, object1, object2, object3 );
  }

  public void condebug( String key, Object object1 )
  {
    getLogger().condebug( this, key, object1 );
  }

  public void condebug( String key, Object object1, Object object2 )
  {
    getLogger().condebug( this, key, object1, object2 );
  }

  public void condebug( String key, Object object1, Object object2, Object object3 )
  {
    getLogger().condebug( this, key, object1, object2, object3 );
  }

  public void txdebug( String key )
  {
    getLogger().txdebug( this, key );
  }

  public void txdebug( String key, Object object1 )
  {
    getLogger().txdebug( this, key, object1 );
  }

  public void txdebug( String key, Object object1, Object object2 )
  {
    getLogger().txdebug( this, key, object1, object2 );
  }

  public void txdebug( String key, Object object1, Object object2, Object object3 )
  {
    getLogger().txdebug( this, key, object1, object2, object3 );
  }

  public void txdebug( String key, Object object1, Object object2, Object object3, Object object4 )
  {
    getLogger().txdebug( this, key, object1, object2, object3, object4 );
  }

  public void debug( String key )
  {
    getLogger().debug( this, key, "" );
  }

  public void debug( String key, Object object1 )
  {
    getLogger().debug( this, key, object1 );
  }

  public void debug( String key, Object object1, Object object2 )
  {
    getLogger().debug( this, key, object1, object2 );
  }

  public void debug( String key, Object object1, Object object2, Object object3 )
  {
    getLogger().debug( this, key, object1, object2, object3 );
  }

  public void debug( String key, Object object1, Object object2, Object object3, Object object4 )
  {
    getLogger().debug( this, key, object1, object2, object3, object4 );
  }

  public void exdebug( String func, String msg, Throwable thrown )
  {
    getLogger().exdebug( this, func, msg, thrown );
  }

  // ////////////////////////////////////////////////////////////////////////
  // The tree of objects
  // ////////////////////////////////////////////////////////////////////////

  raObject getParent()
  {
    return m_parent;
  }

  /**
   * Records the child, which then belongs to this object's adapter. A child without a parent of
   * its own takes this object as parent. When JMX is on for the child, it registers its MBean.
   */
  synchronized void attach( raObject child ) throws JMSException
  {
    syncChildren();
    if ( child.getParent() == null )
      child.m_parent = this;
    child.m_adapter = getAdapter();
    m_children.add( new WeakReference( child ) );
    if ( child.getUseJMX() )
      child.registerMBean();
  }

  /**
   * The number of children not yet collected.
   */
  synchronized int children()
  {
    syncChildren();
    return m_children.size();
  }

  /**
   * Any child not yet collected, or null.
   */
  synchronized raObject anyChild()
  {
    syncChildren();
    return m_children.isEmpty() ? null : (raObject) ( (WeakReference) m_children.get( 0 ) ).get();
  }

  /**
   * The children not yet collected, as a copy.
   */
  synchronized Iterator getChildren()
  {
    List live = new ArrayList();
    for ( Iterator iter = m_children.iterator(); iter.hasNext(); )
    {
      Object child = ( (WeakReference) iter.next() ).get();
      if ( child == null )
        iter.remove();
      else
        live.add( child );
    }
    return live.iterator();
  }

  /**
   * Drops the references to collected children.
   */
  synchronized void syncChildren()
  {
    for ( Iterator iter = m_children.iterator(); iter.hasNext(); )
    {
      if ( ( (WeakReference) iter.next() ).get() == null )
        iter.remove();
    }
  }

  /**
   * Closes every child through its own close() and forgets it; the MBean of a child whose close
   * does not remove it (a session's children) goes with it. The children are closed outside this
   * object's lock; a child that fails to close does not keep the others open, and the first
   * failure is thrown at the end.
   */
  void closeAll() throws JMSException
  {
    Iterator iter;
    synchronized ( this )
    {
      iter = getChildren();
      m_children.clear();
    }
    JMSException failure = null;
    while ( iter.hasNext() )
    {
      raObject child = (raObject) iter.next();
      try
      {
        child.close();
      }
      catch ( JMSException je )
      {
        throwing( "closeAll", je );
        if ( failure == null )
          failure = je;
      }
      child.unregisterMBean();
    }
    if ( failure != null )
      throw failure;
  }

  // ////////////////////////////////////////////////////////////////////////
  // Lifecycle
  // ////////////////////////////////////////////////////////////////////////

  /**
   * preClose, then the children, then localClose, which runs even when the others failed; a
   * second close does nothing.
   */
  public void close() throws JMSException
  {
    synchronized ( this )
    {
      if ( m_closed )
        return;
      m_closed = true;
    }
    enterMajor( "close" );
    try
    {
      preClose();
      closeAll();
    }
    finally
    {
      try
      {
        localClose();
      }
      finally
      {
        unregisterMBean();
        exitMajor( "close" );
      }
    }
  }

  protected void preClose() throws JMSException
  {
  }

  protected void localClose() throws JMSException
  {
  }

  boolean isClosed()
  {
    return m_closed;
  }

  boolean isOpen()
  {
    return !m_closed;
  }

  /**
   * A javax.jms.IllegalStateException (GJRA-2004) once this object is closed.
   */
  protected void checkClosed( String func ) throws javax.jms.IllegalStateException
  {
    RAUtils.assertJMSClosed( this, func );
  }

  /**
   * A javax.resource.spi.IllegalStateException (GJRA-2004) once this object or its adapter is
   * closed.
   */
  protected void checkRAClosed( String func ) throws javax.resource.spi.IllegalStateException
  {
    RAUtils.assertRAClosed( this, func, javax.resource.spi.IllegalStateException.class );
  }

  /**
   * The adapter this object belongs to: itself, the one its parents or the object it was attached
   * to belong to, or null.
   */
  JMSResourceAdapter getAdapter()
  {
    if ( this instanceof JMSResourceAdapter )
      return (JMSResourceAdapter) this;
    if ( m_adapter == null && getParent() != null )
      return getParent().getAdapter();
    return m_adapter;
  }

  /**
   * True once this object, or the adapter it belongs to, is closed. Uses the field, not
   * isClosed(), which a session child refuses.
   */
  final boolean isRAClosed()
  {
    JMSResourceAdapter ra = getAdapter();
    return m_closed || ( ra != null && ( (raObject) ra ).m_closed );
  }

  /**
   * A short name unique to this instance.
   */
  String getID()
  {
    return m_id;
  }

  boolean isClient()
  {
    raObject parent = getParent();
    return ( parent != null ) ? parent.isClient() : false;
  }

  // ////////////////////////////////////////////////////////////////////////
  // JMX
  // ////////////////////////////////////////////////////////////////////////

  protected boolean getUseJMX()
  {
    raObject parent = getParent();
    return ( parent != null ) ? parent.getUseJMX() : false;
  }

  protected String getTypeName()
  {
    return shortName( getClass() );
  }

  private static String shortName( Class cls )
  {
    String name = cls.getName();
    return name.substring( name.lastIndexOf( '.' ) + 1 );
  }

  protected String getJMXType()
  {
    raObject parent = getParent();
    return ( parent != null ) ? parent.getJMXType() : JMSResourceAdapter.JMX_TYPE;
  }

  protected GJMSRAModelMBeanProvider createBeanProvider()
  {
    return new GJMSRAModelMBeanProvider( this );
  }

  Stats getJMSStats()
  {
    return null;
  }

  /**
   * Registers this object's ModelMBean and keeps its name; a failure is logged, not thrown.
   */
  void registerMBean()
  {
    if ( !getUseJMX() || m_objectName != null )
      return;
    try
    {
      m_objectName = JMXSupport.registerMBean( createBeanProvider(), ":type=" + getJMXType() + ",name="
          + getTypeName() + ",id=" + getID() );
    }
    catch ( Exception ex )
    {
      throwing( "registerMBean", ex );
    }
  }

  final void unregisterMBean()
  {
    ObjectName name = m_objectName;
    m_objectName = null;
    if ( name == null )
      return;
    try
    {
      JMXSupport.unregisterMBean( name );
    }
    catch ( Exception ex )
    {
      throwing( "unregisterMBean", ex );
    }
  }

  final ObjectName getObjectName()
  {
    return m_objectName;
  }

  /**
   * The ObjectName of the nearest ancestor that has an MBean, else that of the adapter this object
   * belongs to (a managed connection has none, so its handles show the adapter).
   */
  ObjectName getParentObjectName()
  {
    for ( raObject parent = getParent(); parent != null; parent = parent.getParent() )
    {
      if ( parent.m_objectName != null )
        return parent.m_objectName;
    }
    JMSResourceAdapter ra = getAdapter();
    return ( ra != null && ra != this ) ? ( (raObject) ra ).m_objectName : null;
  }

  protected ObjectName[] getChildrenObjectNames()
  {
    List names = new ArrayList();
    for ( Iterator iter = getChildren(); iter.hasNext(); )
    {
      ObjectName name = ( (raObject) iter.next() ).m_objectName;
      if ( name != null )
        names.add( name );
    }
    return (ObjectName[]) names.toArray( new ObjectName[names.size()] );
  }

  protected ObjectName[] queryMBean( String query )
  {
    try
    {
      Set names = JMXSupport.queryMBean( query );
      return (ObjectName[]) names.toArray( new ObjectName[names.size()] );
    }
    catch ( Exception ex )
    {
      throwing( "queryMBean", ex );
      return new ObjectName[0];
    }
  }

  // ////////////////////////////////////////////////////////////////////////
  // Data Members
  // ////////////////////////////////////////////////////////////////////////

  protected transient RALogger m_logger = null;

  /**
   * WeakReferences to the children, so a child dropped without close can still be collected.
   */
  transient List m_children = new ArrayList();

  private transient raObject m_parent = null;
  private transient JMSResourceAdapter m_adapter = null;
  private transient volatile boolean m_closed = false;
  private transient ObjectName m_objectName = null;
  private final String m_id = shortName( getClass() ) + "#" + nextID();

  private static int s_counter = 0;

  private static synchronized int nextID()
  {
    return ++s_counter;
  }
}
