/*
 * Adapts a provider StreamMessage: every read, write and reset call is forwarded, under this
 * wrapper's monitor, to the provider message obtained from the inherited unwrapmsg() and cast to
 * StreamMessage. Stream position, conversion between written and read types, and end-of-stream
 * handling all stay with the provider. The constructor accepts only a StreamMessage, which is what
 * lets the private unwrap cast succeed. The locking serializes calls on one wrapper; it does not
 * cover other references to the same provider message.
 */
package oracle.j2ee.ra.jms.generic;

import javax.jms.JMSException;
import javax.jms.StreamMessage;

public final class StreamMessageWrapper extends MessageWrapper implements
                StreamMessage {

    /**
     * The parameter type guarantees that the message handed to MessageWrapper is a StreamMessage.
     */
    public StreamMessageWrapper( final StreamMessage message ) {
        super(message);
    }

    /**
     * {@inheritDoc}.
     */
    public synchronized void writeObject( final Object value )
            throws JMSException {
        unwrap().writeObject(value);
    }

    /**
     * {@inheritDoc}.
     */
    public synchronized Object readObject() throws JMSException {
        // Whatever the provider returns is passed back as is; read values are not wrapped by this
        // adapter.
        return unwrap().readObject();
    }

    /**
     * {@inheritDoc}.
     */
    public synchronized void writeInt( final int value ) throws JMSException {
        unwrap().writeInt(value);
    }

    /**
     * {@inheritDoc}.
     */
    public synchronized int readInt() throws JMSException {
        return unwrap().readInt();
    }

    /**
     * {@inheritDoc}.
     */
    public synchronized void reset() throws JMSException {
        // Under the JMS StreamMessage contract, reset makes the body read-only and repositions the
        // stream to its start, so it belongs between the writes and the reads.
        unwrap().reset();
    }

    /**
     * {@inheritDoc}.
     */
    public synchronized long readLong() throws JMSException {
        return unwrap().readLong();
    }

    /**
     * {@inheritDoc}.
     */
    public synchronized byte readByte() throws JMSException {
        return unwrap().readByte();
    }

    /**
     * {@inheritDoc}.
     */
    public synchronized short readShort() throws JMSException {
        return unwrap().readShort();
    }

    /**
     * {@inheritDoc}.
     */
    public synchronized void writeLong( final long value ) throws JMSException {
        unwrap().writeLong(value);
    }

    /**
     * {@inheritDoc}.
     */
    public synchronized void writeByte( final byte value ) throws JMSException {
        unwrap().writeByte(value);
    }

    /**
     * {@inheritDoc}.
     */
    public synchronized void writeShort( final short value ) throws JMSException {
        unwrap().writeShort(value);
    }

    /**
     * {@inheritDoc}.
     */
    public synchronized int readBytes( final byte[] value ) throws JMSException {
        // Returns the provider's count of bytes read into value, which under the JMS contract is
        // -1 when the current field has no more bytes.
        return unwrap().readBytes(value);
    }

    /**
     * {@inheritDoc}.
     */
    public synchronized void writeBytes( final byte[] value, final int offset, final int length )
            throws JMSException {
        // Offset and length are not checked here; any out-of-range failure comes from the
        // provider.
        unwrap().writeBytes(value, offset, length);
    }

    /**
     * {@inheritDoc}.
     */
    public synchronized void writeBytes( final byte[] value ) throws JMSException {
        unwrap().writeBytes(value);
    }

    /**
     * {@inheritDoc}.
     */
    public synchronized void writeFloat( final float value ) throws JMSException {
        unwrap().writeFloat(value);
    }

    /**
     * {@inheritDoc}.
     */
    public synchronized float readFloat() throws JMSException {
        return unwrap().readFloat();
    }

    /**
     * {@inheritDoc}.
     */
    public synchronized void writeChar( final char value ) throws JMSException {
        unwrap().writeChar(value);
    }

    /**
     * {@inheritDoc}.
     */
    public synchronized char readChar() throws JMSException {
        return unwrap().readChar();
    }

    /**
     * {@inheritDoc}.
     */
    public synchronized boolean readBoolean() throws JMSException {
        return unwrap().readBoolean();
    }

    /**
     * {@inheritDoc}.
     */
    public synchronized double readDouble() throws JMSException {
        return unwrap().readDouble();
    }

    /**
     * {@inheritDoc}.
     */
    public synchronized String readString() throws JMSException {
        return unwrap().readString();
    }

    /**
     * {@inheritDoc}.
     */
    public synchronized void writeBoolean( final boolean value )
            throws JMSException {
        unwrap().writeBoolean(value);
    }

    /**
     * {@inheritDoc}.
     */
    public synchronized void writeDouble( final double value ) throws JMSException {
        unwrap().writeDouble(value);
    }

    /**
     * {@inheritDoc}.
     */
    public synchronized void writeString( final String value ) throws JMSException {
        unwrap().writeString(value);
    }

    /**
     * Private unwrapping of the resource provider message. The supertype
     * unwrapper is type-specific, so cast the result.
     */
    private StreamMessage unwrap() {
        // The cast relies on the constructor having received a StreamMessage.
        return (StreamMessage) super.unwrapmsg();
    }

}
