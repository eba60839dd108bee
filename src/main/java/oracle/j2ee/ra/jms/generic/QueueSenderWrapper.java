package oracle.j2ee.ra.jms.generic;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

//
// |-- CommonProducerWrapper
//     |--- QueueSenderWrapper
//
final
class QueueSenderWrapper extends CommonProducerWrapper implements QueueSender {
  
  // JMS signature defined at javax.jms.QueueSender
  // -----------------------------------------------------
  /**
   * Gets the queue associated with this <code>QueueSender</code>.
   *
   * @return this sender's queue
   *
   * @exception JMSException if JMS fails to get due to internal error.
   */
  public Destination getDestination()
    throws JMSException {
    // javax.jms.MessageProducer methods
    synchronized(raSession) {
      checkOpen("getDestination");
      // This returns the adapter-level queue given to the constructor, not the provider's queue.
      // It is null for a sender built without a queue.
      return this.raQueue;
    }
  }
  
  /**
   * Gets the <code>Queue</code> associated with this queue sender.
   *
   * @return the queue for this queue sender
   *
   * @exception JMSException if JMS fails to get due to internal error.
   */
  public Queue getQueue()
    throws JMSException {
    // javax.jms.QueueSender methods
    synchronized(raSession) {
      checkOpen("getQueue");
      return this.raQueue;
    }
  }
  
  public void send(Queue queue, Message message)
    throws JMSException {
    // javax.jms.QueueSender methods
    synchronized(raSession) {
      // The whole send, including the stats update, holds the session lock, so it does not
      // interleave with other operations on the same session.
      prepareForSend();
      
      // The caller's queue and message are unwrapped so that the provider receives its own
      // objects.
      rpQueueSender.send(RAUtils.getRPQueue(queue), unwrapMessage(message));
      // This is reached only if the provider send did not throw, so failed sends are not counted.
      updateProducerStats();
    }
  }
  
  public void send(Queue queue, 
                   Message message, 
                   int deliveryMode, 
                   int priority, 
                   long timeToLive)
    throws JMSException {
    // javax.jms.QueueSender methods
    synchronized(raSession) {
      prepareForSend();
      
      rpQueueSender.send(RAUtils.getRPQueue(queue),
                         unwrapMessage(message), 
                         deliveryMode, 
                         priority, 
                         timeToLive);
      updateProducerStats();
    }
  }
  
  // Package Private
  // -----------------------------
  /**
   * Constructor for Queue setting case
   */
  QueueSenderWrapper(SessionWrapper raSession, AdminObjectQueueImpl raQueue) 
    throws JMSException {
    // In this class, rpQueueSender is assigned only by associate().
    super(raSession, RAUtils.getDestName(raQueue));
    this.raQueue = raQueue;
  }
  
  // -----------------------
  // implement CommonProducerWrapper 
  // -----------------------
  MessageProducer getMessageProducer() {
    return rpQueueSender;
  }
  
  void nullifyMessageProducer() {
    rpQueueSender = null;
  }
  
  MessageProducer associate() throws JMSException {
    QueueSession rp_session = (QueueSession)raSession.getRPSession();
    // A null raQueue yields a JMS unidentified sender, which can then send only through
    // send(Queue, ...) overloads that name the destination on each call.
    rpQueueSender =  rp_session.createSender(raQueue == null?
                                             null:raQueue.getRPQueue());
    return rpQueueSender;
  }
  
  // Private
  // -----------------------------
  // the resource provider's queue sender wrapped by this object
  private QueueSender rpQueueSender;  
  private final AdminObjectQueueImpl raQueue; 
}
