/*
 * Leaves a prepared XA send in doubt on the broker, then recovers and commits it through the
 * adapter. A provider XA session sends inside a branch, prepares it and closes its connection
 * without committing. The adapter is given activation specs naming an XA and a plain queue factory
 * and must return one recovery resource, which lists the branch and commits it so the message is
 * delivered.
 */
package oracle.j2ee.ra.jms.generic;

import static oracle.j2ee.ra.jms.generic.LocalTransactionTest.consumer;
import static oracle.j2ee.ra.jms.generic.LocalTransactionTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.jms.Queue;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueSession;
import javax.resource.spi.ActivationSpec;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.apache.activemq.ActiveMQXAConnectionFactory;
import org.apache.geronimo.transaction.manager.XidFactoryImpl;
import org.junit.Test;

import example.Host;

public class RecoveryTest
{
  private static JMSActivationSpec spec(String factory) throws Exception
  {
    // Only the factory's JNDI name is set; recovery needs nothing else from the spec.
    JMSActivationSpec spec = new JMSActivationSpec();
    spec.setConnectionFactoryJndiName("java:comp/resource/" + Host.RP + "/" + factory);
    return spec;
  }

  @Test
  public void recoveryWrapperListsAndCommitsATransactionLeftInDoubt() throws Exception
  {
    try (Host host = new Host("recovery", true))
    {
      JMSResourceAdapter ra = host.startAdapter();
      Queue q = host.bindQueue("recq");

      // a provider XA session prepares a send and goes away
      XAQueueConnection xc = new ActiveMQXAConnectionFactory(host.brokerUrl()).createXAQueueConnection();
      XAQueueSession xs = xc.createXAQueueSession();
      Xid xid = new XidFactoryImpl().createXid();
      xs.getXAResource().start(xid, XAResource.TMNOFLAGS);
      xs.getQueueSession().createSender(q).send(xs.createTextMessage("in doubt"));
      xs.getXAResource().end(xid, XAResource.TMSUCCESS);
      // XA_OK from prepare means the branch now waits for a decision, and closing the connection
      // leaves it in doubt.
      assertEquals(XAResource.XA_OK, xs.getXAResource().prepare(xid));
      xc.close();

      XAResource[] resources = ra.getXAResources(
        new ActivationSpec[] {spec("XAQueueConnectionFactory"), spec("QueueConnectionFactory")});
      // Two specs give one resource: only the XA factory yields a recovery resource.
      assertEquals(1, resources.length);
      assertTrue(resources[0] instanceof RecoveryWrapper);
      Xid[] xids = resources[0].recover(XAResource.TMSTARTRSCAN);
      assertEquals(1, xids.length);
      // Compared by global transaction ID, since the recovered Xid is a different object from the
      // one created here.
      assertArrayEquals(xid.getGlobalTransactionId(), xids[0].getGlobalTransactionId());
      // A two-phase commit (false) fits the branch, which is already prepared.
      resources[0].commit(xids[0], false);
      assertEquals("in doubt", text(consumer(host, q)));

      // With null specs the adapter returns an empty array.
      assertEquals(0, ra.getXAResources(null).length);
    }
  }
}
