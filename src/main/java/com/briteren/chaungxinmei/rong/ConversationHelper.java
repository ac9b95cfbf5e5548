/*
 * Static wrappers over the IM client's conversation calls for muting, pinning, clearing and
 * removing. Each call passes a null callback, so results are not reported back to the caller.
 */
package com.briteren.chaungxinmei.rong;

import android.content.Context;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

/**
 * The conversation settings of the group info screen, kept by the IM client.
 */
public class ConversationHelper {

    /**
     * true selects DO_NOT_DISTURB and false selects NOTIFY for the one conversation named by type
     * and target id.
     */
    public static void setDoNotDisturb(Context context, Conversation.ConversationType type, String targetId, boolean on) {
        RongIM.getInstance().setConversationNotificationStatus(type, targetId, on
                ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
                : Conversation.ConversationNotificationStatus.NOTIFY, null);
    }

    public static void setTop(Context context, Conversation.ConversationType type, String targetId, boolean top) {
        // The same type and target id pair names the conversation; top true pins it and false
        // unpins it.
        RongIM.getInstance().setConversationToTop(type, targetId, top, null);
    }

    public static void clearMessages(Context context, Conversation.ConversationType type, String targetId) {
        RongIM.getInstance().clearMessages(type, targetId, null);
    }

    public static void removeConversation(Conversation.ConversationType type, String targetId) {
        RongIM.getInstance().removeConversation(type, targetId, null);
    }
}
