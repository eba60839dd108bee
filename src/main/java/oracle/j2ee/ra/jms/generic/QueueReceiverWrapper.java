package oracle.j2ee.ra.jms.generic;

import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;

//
// |-- CommonConsumerWrapper (abs)
//     |--- QueueReceiverWrapper (abs)
//         |--- PlainReceiverWrapper
//         |--- SelectorReceiverWrapper
//
abstract
class QueueReceiverWrapper extends CommonConsumerWrapper implements QueueReceiver  {
  
  // JMS signature defined at javax.jms.QueueReceiver
  // -----------------------------------------------------
  /**
   * Gets the <code>Queue</code> associated with this queue receiver.
   *
   * @return the queue for this queue receiver
   *
   * @exception JMSException if the JMS provider fails to get the queue for 
   *                         this queue receiver
   *                         due to some internal error.
   */
  public Queue getQueue()
    throws JMSException {
    // javax.jms.QueueReceiver methods
    synchronized (raSession) {
      // checkOpen runs under the session lock, so a concurrent close on the same session cannot
      // slip in between the check and the return.
      checkOpen("getQueue");
      return this.raQueue;
    }
  }
  
  // Package Private
  // -----------------------------
  static
  QueueReceiverWrapper createReceiver(SessionWrapper raSession, 
                                      AdminObjectQueueImpl raQueue)
    throws JMSException {
    // No selector: the receiver gets every message on the queue.
    return new PlainReceiverWrapper(raSession, raQueue);
  }
  
  static
  QueueReceiverWrapper createReceiver(SessionWrapper raSession, 
                                      AdminObjectQueueImpl raQueue, 
                                      String messageSelector)
    throws JMSException {
    // The selector is passed to the provider unchanged, and evaluating it is left to the provider.
    return new SelectorReceiverWrapper(raSession,  raQueue, messageSelector);
  }
  
  // implement CommonConsumerWrapper abstract methods
  final
  MessageConsumer  getMessageConsumer() {
    // This is null after nullifyMessageConsumer() until associate() runs again, so callers must
    // allow for null.
    return rpQueueReceiver;
  }
  
  final
  void nullifyMessageConsumer() {
    rpQueueReceiver = null;
  }
  
  // associate() and nullifyMessageConsumer() should be called only
  // in the ctor() or with the this/sessionWrap lock held.
  abstract
  MessageConsumer associate() throws JMSException;
  
  // Private
  // -----------------------------
  private static final class PlainReceiverWrapper extends QueueReceiverWrapper {
    PlainReceiverWrapper(SessionWrapper raSession, 
                         AdminObjectQueueImpl raQueue )
      throws JMSException {
      super(raSession, raQueue);
      // The provider receiver is created here, so a wrapper returned by createReceiver() already
      // has a live rpQueueReceiver. A provider failure propagates out of the factory and no
      // wrapper is returned.
      associate();  
    }
    
    final
    MessageConsumer associate() throws JMSException {
      QueueSession rp_session = (QueueSession)raSession.getRPSession();
      QueueReceiver result = rp_session.createReceiver(raQueue.getRPQueue());
      rpQueueReceiver = result;
      return result;
    }
  }
  
  private static final class SelectorReceiverWrapper extends QueueReceiverWrapper {
    private final String messageSelector;
    
    SelectorReceiverWrapper(SessionWrapper raSession,  
                            AdminObjectQueueImpl raQueue, 
                            String messageSelector)
      throws JMSException {
      super(raSession, raQueue);
      // This must be assigned before associate() is called, because associate() reads it. Calling
      // associate() first would create the receiver with a null selector.
      this.messageSelector = messageSelector;
      associate();  
    }
    
    final
    MessageConsumer associate() throws JMSException {
      QueueSession rp_session = (QueueSession)raSession.getRPSession();
      QueueReceiver result = rp_session.createReceiver(raQueue.getRPQueue(),
                                                       messageSelector);
      rpQueueReceiver = result;
      return result;
    }
  }
  
  // QueueReceiverWrapper should ALWAYS be created through one of the
  // createReceiver() factory methods above.
  private QueueReceiverWrapper(SessionWrapper raSession, AdminObjectQueueImpl raQueue)
    throws JMSException {
    // The super constructor gets only the destination name. raQueue is kept here so that
    // getQueue() returns the adapter's queue object, not the provider's.
    super(raSession, RAUtils.getDestName(raQueue));
    this.raQueue = raQueue;
  }
  
  // the resource provider's queue receiver wrapped by this object
  volatile QueueReceiver rpQueueReceiver;  
  final AdminObjectQueueImpl raQueue; 
  
}
