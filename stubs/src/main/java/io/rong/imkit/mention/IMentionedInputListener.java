// Stands in for RongCloud IMKit 2.x io.rong.imkit.mention.IMentionedInputListener.
package io.rong.imkit.mention;

import io.rong.imlib.model.Conversation;

public interface IMentionedInputListener {
    boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId);
}
