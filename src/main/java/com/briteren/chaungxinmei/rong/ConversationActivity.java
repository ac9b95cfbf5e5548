package com.briteren.chaungxinmei.rong;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.GroupMListEntity;
import com.briteren.chaungxinmei.entity.GroupMemberEntity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.message.GroupInfoActivity;
import com.briteren.chaungxinmei.rong.RongBeans.TripleStringFlagBean;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import rx.Subscriber;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.mention.IMentionedInputListener;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 会话界面，会话类型是私聊、群聊
 */

public class ConversationActivity extends BaseActivity {

    /**
     * Stored in initView and read in initData, so initView has to run first.
     */
    private Intent intent;

    /**
     * For a private chat this holds the other user's id; for a group it is the group id, sent as
     * gc_id and passed as "id"/"gid" to other screens.
     */
    private String targetId;

    private Conversation.ConversationType conversationType;

    private TitleBarHolder headerViews;

    private ConversationFragment conversationFragment;

    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();

    /**
     * Chat members other than the current user, refilled by loadGroupMembers. The provider returns
     * this list, so it stays empty until that response arrives.
     */
    private List<UserInfo> groupMembers = new ArrayList<>();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_conversation);

        intent = getIntent();

        headerViews = new TitleBarHolder(getWindow().getDecorView());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        targetId = intent.getData().getQueryParameter("targetId");

        // Locale.US keeps the upper-casing independent of the device locale. A segment that
        // matches no type name makes valueOf throw.
        conversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.US));

        showConversation(conversationType, targetId);

        // Reconnects with the cached chat_token only when the status value equals 2.
        if (RongIM.getInstance().getCurrentConnectionStatus().getValue() == 2) {
            connectChat(prefs.getString("chat_token", ""));
        }

        loadCurrentUserInfo();

        // Only group chats show the group icon and load group data; private chats load the peer's
        // profile; any other type loads neither.
        if (conversationType.equals(Conversation.ConversationType.GROUP)) {
            headerViews.groupImage.setVisibility(View.VISIBLE);
            loadGroupInfo();
            loadGroupMembers();
        } else if (conversationType.equals(Conversation.ConversationType.PRIVATE)) {
            loadPrivateChatInfo();
        }
    }


    @Override
    protected void bindListeners() {
        headerViews.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keyboard is hidden while the focused view still exists, before the activity
                // finishes.
                hideKeyboard();
                finish();
            }
        });

        headerViews.groupImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConversationActivity.this, GroupInfoActivity.class);
                intent.putExtra("id", targetId);
                startActivity(intent);
            }
        });

        // These are global RongIM registrations; onDestroy resets each of them to null.
        RongIM.setConversationBehaviorListener(new ConversationBehaviorHandler());

        RongIM.getInstance().setGroupMembersProvider(new RongIM.IGroupMembersProvider() {

            @Override
            public void getGroupMembers(String s, RongIM.IGroupMemberCallback iGroupMemberCallback) {
                // Outside group chats the callback is never called.
                if (conversationType.equals(Conversation.ConversationType.GROUP)) {
                    iGroupMemberCallback.onGetGroupMembersResult(groupMembers);
                }
            }
        });

        RongMentionManager.getInstance().setMentionedInputListener(new IMentionedInputListener() {
            @Override
            public boolean onMentionedInput(Conversation.ConversationType conversationType, String s) {
                return false;
            }
        });
    }


    private void showConversation(Conversation.ConversationType conversationType, String targerId) {
        conversationFragment = new ConversationFragment();
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(conversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", targerId)
                .build();
        conversationFragment.setUri(uri);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_conversation, conversationFragment);
        // Allowing state loss lets the commit go through even after the activity state has been
        // saved, at the cost of the transaction possibly not being restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 建立与融云服务器的连接
     */
    private void connectChat(final String token) {
        // Token and connection errors are only logged; the chat screen is not closed.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            @Override
            public void onTokenIncorrect() {
                Log.e("TAG", "onTokenIncorrect:连接失败，需要重新获取 Token");
            }

            @Override
            public void onSuccess(String userId) {
                handleConnected(userId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e("TAG", "errCode=" + errorCode);
            }

            public void handleConnected(String userid) {

            }
        });
    }

    /**
     * Delivered on the main thread, so it can update the title views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupSetEvent(TripleStringFlagBean event) {
        // Only marked events act. The first string picks the action: for "nickname", second "Team"
        // and third "12" give the title "Team(12)"; "kick" and "add" both refetch group info to
        // refresh the member count.
        if (event.isMarked()) {
            if (event.getFirst().equals("nickname")) {
                headerViews.titleText.setText(event.getSecond() + "(" + event.getThird() + ")");
            }
            if (event.getFirst().equals("kick")) {
                loadGroupInfo();
            }
            if (event.getFirst().equals("add")) {
                loadGroupInfo();
            }
        }
    }

    /**
     * 获取当前用户信息，并将名字和头像信息缓存起来
     */
    private void loadCurrentUserInfo() {
        // Type "1" asks getUserOrGroup for a user profile; loadGroupInfo uses "2" for a group.
        final String userId = prefs.getString("user_id", "");
        RetrofitClient.getInstance().createService(ApiService.class)
                .getUserOrGroup(userId, "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    public void handleResponse(BaseResponse response) {
                        // Code "1" means success. The untyped data comes back from Gson as a
                        // LinkedTreeMap, hence the cast and map lookups.
                        if (response.getCode().equals("1")) {
                            LinkedTreeMap map = (LinkedTreeMap) response.getData();
                            UserInfo userInfo = new UserInfo(userId, (String) map.get("name"),
                                    Uri.parse((String) map.get("img")));
                            // Caches the current user's name and avatar so RongIM can show them on
                            // the user's own messages.
                            RongIM.getInstance().refreshUserInfoCache(userInfo);
                        }
                    }
                });
    }

    /**
     * 私聊时的信息：对方的头像和昵称
     */
    private void loadPrivateChatInfo() {
        RetrofitClient.getInstance().createService(ApiService.class)
                .getUserOrGroup(targetId, "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            LinkedTreeMap map = (LinkedTreeMap) response.getData();
                            String title = getResources().getString(R.string.tv_service) +
                                    ":" + (String) map.get("name");

                            UserInfo userInfo = new UserInfo(targetId, (String) map.get("name"),
                                    Uri.parse((String) map.get("img")));
                            RongIM.getInstance().refreshUserInfoCache(userInfo);
                            // Private chats show the peer's plain name as the title.
                            headerViews.titleText.setText((CharSequence) map.get("name"));
                        }
                    }
                });
    }

    /**
     * 群聊天时顶部标题的信息：群名称和群成员人数
     */
    private void loadGroupInfo() {
        RetrofitClient.getInstance().createService(ApiService.class)
                .getUserOrGroup(targetId, "2")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            LinkedTreeMap map = (LinkedTreeMap) response.getData();

                            // Gson reads untyped JSON numbers as Double, so 12 arrives as "12.0";
                            // dropping the last two characters leaves "12". The value must have at
                            // least two characters.
                            String members = map.get("totalNum").toString().substring(0, map.get("totalNum").toString().length() - 2);
                            // The title uses full-width parentheses, e.g. "Team（12）". The same
                            // string is cached as the group's name in RongIM.
                            String title = map.get("name").toString() + "（" + members + "）";
                            headerViews.titleText.setText(title);
                            RongIM.getInstance().refreshGroupInfoCache(new Group(targetId, title,
                                    Uri.parse(map.get("img").toString())));
                        }
                    }
                });
    }

    /**
     * 群聊时加载组内成员
     */
    private void loadGroupMembers() {
        Map<String, String> options = new HashMap<>();
        // Authenticated request: the user id and token come from prefs, and gc_id selects the
        // group.
        options.put("user_id", prefs.getString("user_id", ""));
        options.put("token", prefs.getString("user_token", ""));
        options.put("gc_id", targetId);
        RetrofitClient.getInstance().createService(ApiService.class)
                .getGroupUserList(options)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {

                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            // Serializes the untyped map back to JSON and parses it into
                            // GroupMListEntity to get typed manager and user lists.
                            GroupMListEntity list = gson.fromJson(gson.toJson((LinkedTreeMap) response.getData()), GroupMListEntity.class);
                            // Clearing first keeps a repeated load from duplicating members.
                            groupMembers.clear();
                            for (int i = 0; i < list.getManagers().size(); i++) {
                                // The id is turned into a string so it can be compared with the
                                // stored user_id; the current user is left out of the member list
                                // but still appears in the chat.
                                if (!("" + list.getManagers().get(i).getUser_id()).equals(prefs.getString("user_id", ""))) {
                                    UserInfo userInfo = new UserInfo("" + list.getManagers().get(i).getUser_id(),
                                            list.getManagers().get(i).getNickname(), Uri.parse(list.getManagers().get(i).getHeadimg()));
                                    // Each listed member is cached so their name and avatar show
                                    // on messages.
                                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                                    groupMembers.add(userInfo);
                                }
                            }
                            for (int i = 0; i < list.getUsers().size(); i++) {
                                if (!("" + list.getUsers().get(i).getUser_id()).equals(prefs.getString("user_id", ""))) {
                                    UserInfo userInfo = new UserInfo("" + list.getUsers().get(i).getUser_id(),
                                            list.getUsers().get(i).getNickname(), Uri.parse(list.getUsers().get(i).getHeadimg()));
                                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                                    groupMembers.add(userInfo);
                                }
                            }
                        } else {
                            // A failed member request hides the group info icon.
                            headerViews.groupImage.setVisibility(View.GONE);
                        }
                    }
                });
    }


    /**
     * 查询红包状态，并跳转到抢红包或红包详情界面
     */
    private void checkRedPacket(final String id) {
        // Sends the user, token, group and packet ids. The caller shows the loading indicator, and
        // the response paths below hide it.
        Map<String, String> options = new HashMap<>();
        options.put("user_id", prefs.getString("user_id", ""));
        options.put("token", prefs.getString("user_token", ""));
        options.put("gc_id", targetId);
        options.put("rp_id", id);
        RetrofitClient.getInstance().createService(ApiService.class)
                .isRedPacketOpened(options)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {

                            LinkedTreeMap map = (LinkedTreeMap) response.getData();
                            // Example: isOpen "0" with hasLeft "1" opens the grab screen with gid
                            // and rid. isOpen "0" with any other hasLeft, or any isOpen other than
                            // "0", opens the detail screen with just the packet id.
                            if (((String) map.get("isOpen")).equals("0")) {
                                if (((String) map.get("hasLeft")).equals("1")) {
                                    Intent intent = new Intent(ConversationActivity.this, MRPGrabActivity.class);
                                    intent.putExtra("gid", targetId);
                                    intent.putExtra("rid", id);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(ConversationActivity.this, MRPDetailActivity.class);
                                    intent.putExtra("id", id);
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(ConversationActivity.this, MRPDetailActivity.class);
                                intent.putExtra("id", id);
                                startActivity(intent);
                            }
                        } else {
                            // Error code "02000" shows the message and then opens the login
                            // screen; any other failure only shows the message.
                            if (response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(ConversationActivity.this, LoginActivity.class));
                            } else {
                                showToast(response.getErrorMsg());
                            }
                        }
                        // Runs after every server response, success or failure, so the indicator
                        // shown on click is hidden; onError hides it too.
                        hideLoading();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Resets the global RongIM hooks to null before this activity goes away.
        RongIM.setOnReceiveMessageListener(null);
        RongIM.setConversationBehaviorListener(null);
        RongIM.getInstance().setGroupMembersProvider(null);
        RongMentionManager.getInstance().setMentionedInputListener(null);
        super.onDestroy();
    }

    /**
     * 自定义的消息点击监听器，处理位置消息和红包消息的点击
     */
    private class ConversationBehaviorHandler implements RongIM.ConversationBehaviorListener {

        @Override
        public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
            return false;
        }

        @Override
        public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
            return false;
        }

        /**
         * Returns true only for location and red packet messages, which are handled here; every
         * other message returns false.
         */
        @Override
        public boolean onMessageClick(Context context, View view, Message message) {
            boolean result = false;
            MessageContent messageContent = message.getContent();
            if (messageContent instanceof LocationMessage) {
                LocationMessage locationMessage = (LocationMessage) messageContent;
                // The preview screen gets the point-of-interest text and coordinates, with source
                // "preview".
                Intent intent = new Intent(ConversationActivity.this, MLocationPreviewActivity.class);
                intent.putExtra("source", "preview");
                intent.putExtra("position", locationMessage.getPoi());
                intent.putExtra("latitude", locationMessage.getLat());
                intent.putExtra("longitude", locationMessage.getLng());
                startActivity(intent);
                result = true;
            } else if (messageContent instanceof RedPacketMessage) {
                final RedPacketMessage redPacketMessage = (RedPacketMessage) messageContent;

                checkRedPacket(redPacketMessage.getR_id());
                // Results are observed on the main thread and arrive after this method returns, so
                // the indicator is shown before the response hides it.
                showLoading();
                result = true;
            }
            return result;
        }

        @Override
        public boolean onMessageLinkClick(Context context, String s) {
            return false;
        }

        @Override
        public boolean onMessageLongClick(Context context, View view, Message message) {
            return false;
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        // Hides the keyboard only when the input method is active and some view has focus, since
        // the window token comes from that view.
        if (imm.isActive() && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }


}
