/*
 * Adapts a provider temporary queue so its lifetime is tracked by a connection wrapper: the
 * constructor records it, and delete removes it again.
 */
package oracle.j2ee.ra.jms.generic;

import javax.jms.JMSException;
import javax.jms.TemporaryQueue;

/**
 * Wrapper for a TemporaryQueue which registers it with the connection wrapper.
 */
final class TemporaryQueueWrapper extends AdminObjectQueueImpl implements TemporaryQueue {

    private final CommonConnectionWrapper m_cw;

    TemporaryQueueWrapper( final TemporaryQueue tq, final CommonConnectionWrapper cw ) {
        super(tq);
        m_cw = cw;
        m_cw.addTemporaryQueue(tq);
    }

    /**
     * The record is dropped only after the provider delete returns; if that throws, the queue
     * stays recorded.
     */
    public void delete() throws JMSException {
        TemporaryQueue tq = (TemporaryQueue) getRPQueue();
        tq.delete();
        m_cw.removeTemporaryQueue(tq);
    }

}
