// Stand-in for the host platform's message queue acknowledgement.
package kd.bos.mq;

public interface MessageAcker {
    void ack(String messageId);

    void deny(String messageId);
}
