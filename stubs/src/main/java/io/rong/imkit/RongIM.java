// Stands in for RongCloud IMKit 2.x io.rong.imkit.RongIM: an in-memory IM. A chat token is "<userId>:<anything>";
// each user has their own conversations. A sent message is delivered, unread, to the target user (under the sender's
// id) or to every member of the target group; the backend stand-in sets the groups' members, as the app's server
// does with RongCloud.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RongIM {
    private static final RongIM instance = new RongIM();
    private static final Map<String, Map<String, Conversation>> stores = new HashMap<>();
    private static final Map<String, UserInfo> users = new HashMap<>();
    private static final Map<String, Group> groups = new HashMap<>();
    private static final Map<String, List<String>> members = new ConcurrentHashMap<>();
    private static final Map<Conversation.ConversationType, List<IPluginModule>> plugins =
            new EnumMap<>(Conversation.ConversationType.class);
    private static final List<Runnable> watchers = new ArrayList<>();
    private static String userId;
    private static ConversationBehaviorListener conversationBehaviorListener;
    private static ConversationListBehaviorListener conversationListBehaviorListener;
    private IGroupMembersProvider groupMembersProvider;

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType type, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType type, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);

        boolean onConversationClick(Context context, View view, UIConversation conversation);
    }

    public interface IGroupMembersProvider {
        void getGroupMembers(String groupId, IGroupMemberCallback callback);
    }

    public interface IGroupMemberCallback {
        void onGetGroupMembersResult(List<UserInfo> members);
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        int colon = token == null ? -1 : token.indexOf(':');
        // Results arrive at once, on the calling thread, whereas the SDK reaches its server and
        // answers later. A token with no colon, or one that starts with a colon, goes to
        // onTokenIncorrect.
        if (colon <= 0) {
            callback.onTokenIncorrect();
            return;
        }
        userId = token.substring(0, colon);
        changed();
        callback.onSuccess(userId);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    public static ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    /** One user is connected at a time here: others' messages wait in the store, so nothing reaches the listener. */
    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
    }

    /** The app's server sets who belongs to a group; messages sent to the group reach them. */
    public static void setGroupMembers(String groupId, List<?> userIds) {
        List<String> ids = new ArrayList<>();
        for (Object id : userIds) {
            ids.add(String.valueOf(id));
        }
        members.put(groupId, ids);
    }

    /** Forgets every user's conversations and the cached user and group info, so that each test starts with none. */
    public static void reset() {
        stores.clear();
        users.clear();
        groups.clear();
    }

    public static void registerPlugins(Conversation.ConversationType type, IPluginModule... modules) {
        plugins.put(type, Arrays.asList(modules));
    }

    public static List<IPluginModule> getPlugins(Conversation.ConversationType type) {
        return plugins.containsKey(type) ? plugins.get(type) : Collections.<IPluginModule>emptyList();
    }

    /** Runs (on) or stops running (off) the given refresh after each change to users, groups or conversations. */
    public static void watch(Runnable refresh, boolean on) {
        if (on) {
            watchers.add(refresh);
        } else {
            watchers.remove(refresh);
        }
    }

    private static void changed() {
        for (Runnable watcher : new ArrayList<>(watchers)) {
            watcher.run();
        }
    }

    public String getCurrentUserId() {
        return userId;
    }

    /**
     * Only CONNECTED or DISCONNECTED come from here, driven by connect and logout; the SDK also
     * reports states such as CONNECTING and NETWORK_UNAVAILABLE.
     */
    public RongIMClient.ConnectionStatus getCurrentConnectionStatus() {
        return userId == null ? RongIMClient.ConnectionStatus.DISCONNECTED : RongIMClient.ConnectionStatus.CONNECTED;
    }

    public void logout() {
        userId = null;
        changed();
    }

    public void setGroupMembersProvider(IGroupMembersProvider provider) {
        groupMembersProvider = provider;
    }

    public IGroupMembersProvider getGroupMembersProvider() {
        return groupMembersProvider;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        users.put(userInfo.getUserId(), userInfo);
        changed();
    }

    public UserInfo getUserInfo(String id) {
        return users.get(id);
    }

    public void refreshGroupInfoCache(Group group) {
        groups.put(group.getId(), group);
        changed();
    }

    public Group getGroupInfo(String id) {
        return groups.get(id);
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /** The current user's conversations, pinned first, then the latest first; empty when not connected. */
    public List<Conversation> getConversationList() {
        List<Conversation> list = userId == null ? new ArrayList<Conversation>() : new ArrayList<>(store().values());
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                if (a.isTop() != b.isTop()) {
                    return a.isTop() ? -1 : 1;
                }
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        return list;
    }

    public void getConversation(Conversation.ConversationType type, String targetId,
                                RongIMClient.ResultCallback<Conversation> callback) {
        if (connected(callback)) {
            callback.onSuccess(store().get(key(type, targetId)));
        }
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
            RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        if (connected(callback)) {
            Conversation conversation = store().get(key(type, targetId));
            callback.onSuccess(conversation == null ? Conversation.ConversationNotificationStatus.NOTIFY
                    : conversation.getNotificationStatus());
        }
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
            Conversation.ConversationNotificationStatus status,
            RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        if (connected(callback)) {
            conversation(type, targetId).setNotificationStatus(status);
            changed();
            if (callback != null) {
                callback.onSuccess(status);
            }
        }
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean top,
                                     RongIMClient.ResultCallback<Boolean> callback) {
        if (connected(callback)) {
            conversation(type, targetId).setTop(top);
            changed();
            if (callback != null) {
                callback.onSuccess(true);
            }
        }
    }

    public void removeConversation(Conversation.ConversationType type, String targetId,
                                   RongIMClient.ResultCallback<Boolean> callback) {
        if (connected(callback)) {
            boolean removed = store().remove(key(type, targetId)) != null;
            changed();
            if (callback != null) {
                callback.onSuccess(removed);
            }
        }
    }

    public void clearMessages(Conversation.ConversationType type, String targetId,
                              RongIMClient.ResultCallback<Boolean> callback) {
        if (connected(callback)) {
            Conversation conversation = store().get(key(type, targetId));
            if (conversation != null) {
                conversation.getMessages().clear();
            }
            changed();
            if (callback != null) {
                callback.onSuccess(true);
            }
        }
    }

    /** Stores a message from the current user in their own conversation only. */
    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus status,
                                      MessageContent content, RongIMClient.ResultCallback<Message> callback) {
        if (connected(callback)) {
            Message message = new Message(type, targetId, userId, content, status);
            conversation(type, targetId).addMessage(message);
            changed();
            if (callback != null) {
                callback.onSuccess(message);
            }
        }
    }

    /** Stores a message from the current user and delivers it, unread, to the other user or the group's members. */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
        // When no user is connected the message is dropped and nothing is reported, since there is
        // no callback; the SDK's sendMessage takes a Message and reports the outcome through
        // callbacks.
        if (connected(null)) {
            insertOutgoingMessage(type, targetId, Message.SentStatus.SENT, content, null);
            boolean group = type == Conversation.ConversationType.GROUP;
            // A group whose members were never set gets only the sender's own copy, whereas
            // RongCloud delivers to the group's members on its server.
            List<String> to = !group ? Collections.singletonList(targetId)
                    : members.containsKey(targetId) ? members.get(targetId) : Collections.<String>emptyList();
            for (String id : to) {
                if (!id.equals(userId)) {
                    Conversation conversation = conversation(id, type, group ? targetId : userId);
                    conversation.addMessage(new Message(type, conversation.getTargetId(), userId, content, Message.SentStatus.SENT));
                    conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
                }
            }
        }
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          RongIMClient.ResultCallback<Boolean> callback) {
        if (connected(callback)) {
            Conversation conversation = store().get(key(type, targetId));
            if (conversation != null) {
                conversation.setUnreadMessageCount(0);
            }
            changed();
            if (callback != null) {
                callback.onSuccess(true);
            }
        }
    }

    public List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        Conversation conversation = userId == null ? null : store().get(key(type, targetId));
        return conversation == null ? new ArrayList<Message>() : new ArrayList<>(conversation.getMessages());
    }

    /**
     * Every result callback in this class runs synchronously before the method returns, whereas
     * the SDK delivers results asynchronously; with no user connected, a non-null callback gets
     * IPC_DISCONNECT through onError.
     */
    private boolean connected(RongIMClient.ResultCallback<?> callback) {
        if (userId == null && callback != null) {
            callback.onError(RongIMClient.ErrorCode.IPC_DISCONNECT);
        }
        return userId != null;
    }

    private Map<String, Conversation> store() {
        return store(userId);
    }

    private static Map<String, Conversation> store(String owner) {
        if (!stores.containsKey(owner)) {
            stores.put(owner, new LinkedHashMap<String, Conversation>());
        }
        return stores.get(owner);
    }

    private Conversation conversation(Conversation.ConversationType type, String targetId) {
        return conversation(userId, type, targetId);
    }

    private static Conversation conversation(String owner, Conversation.ConversationType type, String targetId) {
        Conversation conversation = store(owner).get(key(type, targetId));
        if (conversation == null) {
            conversation = new Conversation(type, targetId);
            store(owner).put(key(type, targetId), conversation);
        }
        return conversation;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + "/" + targetId;
    }
}
