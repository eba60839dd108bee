/*
 * Model MBean provider for a session; the package constructor uses the default locale, then
 * records the session as m_baseObject.
 */
package oracle.j2ee.ra.jms.generic;

import java.util.Locale;

public class SessionMBeanProvider extends GJMSRAModelMBeanProvider
{
  SessionMBeanProvider( SessionWrapper sess )
  {
    this( Locale.getDefault() );
    m_baseObject = sess;
  }

  public SessionMBeanProvider( Locale loc )
  {
    super( loc );
    initInfo();
  }

  private void initInfo()
  {

  }

}
