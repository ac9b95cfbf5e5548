// Stands in for RongCloud IMLib 2.x io.rong.imlib.model.Message.
package io.rong.imlib.model;

public class Message {

    public enum SentStatus {
        SENT, READ
    }

    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String senderUserId;
    private final MessageContent content;
    private final SentStatus sentStatus;
    private static long lastTime;
    /**
     * Stamped from the local clock when the object is built; the library's Message instead carries
     * a sent time the SDK sets through setSentTime.
     */
    private final long sentTime = nextTime();

    public Message(Conversation.ConversationType conversationType, String targetId, String senderUserId,
                   MessageContent content, SentStatus sentStatus) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.content = content;
        this.sentStatus = sentStatus;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    // Strictly increasing, so that two messages sent in one millisecond keep their order.
    private static synchronized long nextTime() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    public long getSentTime() {
        return sentTime;
    }
}
