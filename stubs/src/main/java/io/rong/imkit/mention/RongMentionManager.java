// Stands in for RongCloud IMKit 2.x io.rong.imkit.mention.RongMentionManager; ConversationFragment asks the
// listener when "@" is typed in a group.
package io.rong.imkit.mention;

public class RongMentionManager {
    private static final RongMentionManager instance = new RongMentionManager();
    private IMentionedInputListener listener;

    public static RongMentionManager getInstance() {
        return instance;
    }

    public void setMentionedInputListener(IMentionedInputListener listener) {
        this.listener = listener;
    }

    public IMentionedInputListener getMentionedInputListener() {
        return listener;
    }
}
