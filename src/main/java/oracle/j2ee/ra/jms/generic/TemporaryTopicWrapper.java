/*
 * Adapts a provider temporary topic so its lifetime is tracked by a connection wrapper: the
 * constructor records it, and delete removes it.
 */
package oracle.j2ee.ra.jms.generic;

import javax.jms.JMSException;
import javax.jms.TemporaryTopic;

final class TemporaryTopicWrapper extends AdminObjectTopicImpl implements TemporaryTopic {

    private final CommonConnectionWrapper m_cw;

    TemporaryTopicWrapper( final TemporaryTopic tt, final CommonConnectionWrapper cw ) {
        super(tt);
        m_cw = cw;
        m_cw.addTemporaryTopic(tt);
    }

    /**
     * The record is dropped only after the provider delete returns; if that throws, the topic
     * stays recorded.
     */
    public void delete() throws JMSException {
        TemporaryTopic tt = (TemporaryTopic) getRPTopic();
        tt.delete();
        m_cw.removeTemporaryTopic(tt);
    }

}
