/*
 * Stores a JMS connection type as an int bit mask: one kind bit (unified, queue or topic) plus an
 * optional XA flag. Each predicate tests bits of that one field, and toString turns the mask into
 * a label.
 */
package oracle.j2ee.ra.jms.generic;

import java.io.Serializable;

/**
 * Represents type of JMS connection.
 * Methods have package-level visibility.
 */

class JMStype  implements Serializable {
   JMStype() {
   }
   JMStype(int typ) {
      setType(typ) ;
   }
   /**
    * Both bits must be set; e.g. JMSTYPE_XAQUEUE is 16+2=18, so isXAQueue is true.
    */
   boolean isXAUnified() { return isXA()&&isUnified() ; } 
   boolean isXAQueue() { return isXA()&&isQueue() ; } 
   boolean isXATopic() { return isXA()&&isTopic() ; } 
  
   boolean isXA() { return (m_type&JMSTYPE_XA)!=0 ; } 
   boolean isQueue() { return (m_type&JMSTYPE_QUEUE)!=0 ; } 
   boolean isTopic() { return (m_type&JMSTYPE_TOPIC)!=0 ; } 
   boolean isUnified() { return (m_type&JMSTYPE_UNIFIED)!=0 ; } 

   void setType(int typ) { 
      m_type = typ ; 
   }
   int getType() { 
      return m_type ; 
   }
   public String toString() {
      String outstr = "" ;
      if ( isXA() ) outstr += "XA " ;
      // Queue wins over topic and unified when several kind bits are set; e.g. 18 gives "XA
      // Queue", while 0 gives "UNDEFINED".
      if ( isQueue() )  outstr += "Queue" ;  
      else if ( isTopic() ) outstr += "Topic" ;  
      else if ( isUnified() ) outstr += "Unified" ;  
      else outstr += "UNDEFINED" ;
      return outstr ;
   }

   private int m_type = 0 ;

   static final int JMSTYPE_UNDEFINED = 0 ;
   static final int JMSTYPE_UNIFIED = 1 ;
   static final int JMSTYPE_QUEUE = 2 ;
   static final int JMSTYPE_TOPIC = 4 ;

   /**
    * Each flag is a distinct power of two, so the sums below equal bitwise ORs.
    */
   static final int JMSTYPE_XA = 16 ;
   static final int JMSTYPE_LAZY_ENLISTABLE = 32 ;

   static final int JMSTYPE_XAUNIFIED = JMSTYPE_XA + JMSTYPE_UNIFIED ;
   static final int JMSTYPE_XAQUEUE = JMSTYPE_XA + JMSTYPE_QUEUE ;
   static final int JMSTYPE_XATOPIC = JMSTYPE_XA + JMSTYPE_TOPIC ;
}
