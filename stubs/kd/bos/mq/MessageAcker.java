// Platform stand-in: message queue acknowledgement.
package kd.bos.mq;

public interface MessageAcker {
	void ack(String messageId);

	void deny(String messageId);

	void discard(String messageId);
}
