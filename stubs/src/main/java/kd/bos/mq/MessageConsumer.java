// Stand-in for the host platform's message queue consumer.
package kd.bos.mq;

public interface MessageConsumer {
    void onMessage(Object message, String messageId, boolean retryFlag, MessageAcker acker);
}
