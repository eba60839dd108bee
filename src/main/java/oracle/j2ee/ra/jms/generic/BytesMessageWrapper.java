/*
 * Bytes message that forwards every body read and write to the provider's BytesMessage held by
 * MessageWrapper. Each method is synchronized on the wrapper, so calls through the same wrapper
 * are serialized, but the stream position and read or write mode live in the provider message. A
 * reset therefore affects all later reads through this wrapper. Exceptions from the provider pass
 * through unchanged.
 */
package oracle.j2ee.ra.jms.generic;

import javax.jms.BytesMessage;
import javax.jms.JMSException;

/** Wraps a bytes message obtained from the resource provider.
  */
public final class BytesMessageWrapper
       extends MessageWrapper
       implements BytesMessage
{
    /**
     * The provider message is stored by MessageWrapper; unwrap later casts it back to
     * BytesMessage.
     */
    public BytesMessageWrapper(BytesMessage rpMessage)
    {
        super(rpMessage);
    }

    //----------------------------------------------------
    // methods defined by BytesMessage.

    public synchronized void writeObject(Object value)
      throws JMSException
    {
        // The value goes to the provider unchanged, so which object types are accepted depends on
        // the provider.
        unwrap().writeObject(value);
    }

    public synchronized void writeInt(int value)
      throws JMSException
    {
        unwrap().writeInt(value);
    }

    public synchronized int readInt()
      throws JMSException
    {
        return(unwrap().readInt());
    }

    public synchronized void reset()
      throws JMSException
    {
        // Under JMS, reset makes the body read-only and moves the stream back to its start, so it
        // must come between writing and reading.
        unwrap().reset();
    }

    public synchronized String readUTF()
      throws JMSException
    {
        return(unwrap().readUTF());
    }

    public synchronized long readLong()
      throws JMSException
    {
        return(unwrap().readLong());
    }

    public synchronized byte readByte()
      throws JMSException
    {
        return(unwrap().readByte());
    }

    public synchronized short readShort()
      throws JMSException
    {
        return(unwrap().readShort());
    }

    public synchronized void writeUTF(String value)
      throws JMSException
    {
        unwrap().writeUTF(value);
    }

    public synchronized void writeLong(long value)
      throws JMSException
    {
        unwrap().writeLong(value);
    }

    public synchronized void writeByte(byte value)
      throws JMSException
    {
        unwrap().writeByte(value);
    }

    public synchronized void writeShort(short value)
      throws JMSException
    {
        unwrap().writeShort(value);
    }

    public synchronized int readBytes(byte[] value, int length)
      throws JMSException
    {
        // Under JMS, this returns the number of bytes read, or -1 once the stream is exhausted;
        // length must not exceed the array size.
        return(unwrap().readBytes(value, length));
    }

    public synchronized int readBytes(byte[] value)
      throws JMSException
    {
        return(unwrap().readBytes(value));
    }

    public synchronized void writeBytes(byte[] value, int offset, int length)
      throws JMSException
    {
        // The offset and length are not checked here; range errors come from the provider or the
        // array access.
        unwrap().writeBytes(value, offset, length);
    }

    public synchronized void writeBytes(byte[] value)
      throws JMSException
    {
        unwrap().writeBytes(value);
    }

    public synchronized void writeFloat(float value)
      throws JMSException
    {
        unwrap().writeFloat(value);
    }

    public synchronized float readFloat()
      throws JMSException
    {
        return(unwrap().readFloat());
    }

    public synchronized void writeChar(char value)
      throws JMSException
    {
        unwrap().writeChar(value);
    }

    public synchronized char readChar()
      throws JMSException
    {
        return(unwrap().readChar());
    }

    public synchronized boolean readBoolean()
      throws JMSException
    {
        return(unwrap().readBoolean());
    }

    public synchronized int readUnsignedByte()
      throws JMSException
    {
        return(unwrap().readUnsignedByte());
    }

    public synchronized int readUnsignedShort()
      throws JMSException
    {
        return(unwrap().readUnsignedShort());
    }

    public synchronized double readDouble()
      throws JMSException
    {
        return(unwrap().readDouble());
    }

    public synchronized long getBodyLength()
      throws JMSException
    {
        // Under JMS, the body length is only readable in read-only mode, that is after reset or on
        // a received message.
        return(unwrap().getBodyLength());
    }

    public synchronized void writeBoolean(boolean value)
      throws JMSException
    {
        unwrap().writeBoolean(value);
    }

    public synchronized void writeDouble(double value)
      throws JMSException
    {
        unwrap().writeDouble(value);
    }

    private BytesMessage unwrap()
    {
        // The cast relies on MessageWrapper still holding the BytesMessage given to the
        // constructor, and it runs again on every call.
        return((BytesMessage)super.unwrapmsg());
    }

}
