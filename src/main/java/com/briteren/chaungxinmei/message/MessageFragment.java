/*
 * Shows the message tab: a row for system messages with a new-message dot, and the chat library's
 * conversation list embedded below it, with tap and long-press handling. onCreateView registers
 * with EventBus, then builds views, loads data and wires listeners in that order, since each later
 * step uses fields set by the earlier ones. initData reconnects the chat client when needed, puts
 * the conversation list fragment in place and asks the API whether new system messages exist. A
 * long press opens a popup for pinning or deleting a conversation, dimming the host window until
 * it closes. A marked "quit" event drops the stored list fragment.
 */
package com.briteren.chaungxinmei.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.main.BaseFragment;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.rong.RongBeans;
import com.google.gson.internal.LinkedTreeMap;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageFragment extends BaseFragment {
    private TitleBarHolder titleBar;
    /**
     * Shared preferences supply the back-button flag, chat token, user id and user token; they are
     * read in the constructor, so they are available before any view exists.
     */
    private SharedPreferences prefs;
    /**
     * Set only after the list fragment has been committed into the container, and cleared again on
     * a "quit" event.
     */
    private ConversationListFragment conversationFragment;
    /**
     * Recreated on every long press; the pin and delete handlers dismiss whichever popup was built
     * last.
     */
    private PopupWindow handlePopup;
    private RelativeLayout messageLayout;
    private ImageView promptImage;
    private TextView messageContent;
    private TextView messageTime;

    public MessageFragment() {
        prefs = PrefsManager.getInstance().getPreferences();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        // The guard avoids registering twice when the view is recreated, since EventBus rejects a
        // second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews(view);
        initData();
        initListeners();
        return view;
    }

    private void initViews(View view) {
        titleBar = new TitleBarHolder(view);

        // 系统消息、最后一条回复内容以及时间
        messageLayout = view.findViewById(R.id.rl_message);
        promptImage = view.findViewById(R.id.img_message_prompt);
        messageContent = view.findViewById(R.id.tv_message_content);
        messageTime = view.findViewById(R.id.tv_message_time);
    }

    private void initData() {
        // The back button appears only while the stored "message" value equals "message"; pressing
        // it resets that value to empty before closing the host activity.
        if (prefs.getString("message", "").equals("message")) {
            titleBar.backLayout.setVisibility(View.VISIBLE);
        } else {
            titleBar.backLayout.setVisibility(View.GONE);
        }
        titleBar.titleText.setText(R.string.title_message);
        // 如果设置过融云 id ，当融云没有连接时，自动执行连接
        String chatToken = prefs.getString("chat_token", "");

        // The client reconnects only when the connection status value is 2, using the stored chat
        // token, which is empty if none was saved.
        if (RongIM.getInstance().getCurrentConnectionStatus().getValue() == 2) {
            connectRongIM(chatToken);
        }
        // 会话列表
        initConversationList();
        // 检查系统是否有最新的消息
        checkNewMessages();
    }

    private void initListeners() {
        // 返回
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit().putString("message", "").apply();
                getHostActivity().finish();
            }
        });

        // 跳转系统到消息界面
        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the system message screen hides the new-message dot right away, without
                // waiting for another server check.
                startActivity(new Intent(getHostActivity(), MessageActivity.class));
                promptImage.setVisibility(View.GONE);
            }
        });
        // 会话列表的点击与长按
        RongIM.setConversationListBehaviorListener(new ConversationClickListener());
    }

    private class ConversationClickListener implements RongIM.ConversationListBehaviorListener {
        @Override
        public boolean onConversationPortraitClick(Context context, Conversation.ConversationType
                conversationType, String s) {
            // Returns false, so the portrait click is not marked as handled here.
            return false;
        }

        @Override
        public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType
                conversationType, String s) {
            return false;
        }

        // 长按事件
        @Override
        public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
            // showConversationPopup must run first because it creates the handlePopup instance
            // that the next line shows.
            showConversationPopup(uiConversation, uiConversation.isTop());
            handlePopup.showAtLocation(view, Gravity.CENTER, 0, 0);
            return true;
        }

        // 点击事件
        @Override
        public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
            // Only group and private conversations open a chat screen; any other type is ignored,
            // yet the click is still reported as handled by returning true.
            if (uiConversation.getConversationType() == Conversation.ConversationType.GROUP) {
                // 群聊
                RongIM.getInstance().startConversation(context, Conversation.ConversationType.GROUP, uiConversation.getConversationTargetId(), uiConversation
                        .getUIConversationTitle());
            } else if (uiConversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
                // 单聊
                RongIM.getInstance().startPrivateChat(context, uiConversation.getConversationTargetId(), uiConversation.getUIConversationTitle());
            }
            return true;
        }
    }

    // 融云会话列表
    private void initConversationList() {
        ConversationListFragment fragment = new ConversationListFragment();
        // 设置会话列表界面的 URI
        fragment.setUri(Uri.parse("rong://" + getHostActivity().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")
                .build());
        // 显示会话列表
        if (getActivity().getSupportFragmentManager() != null) {
            // Using replace rather than add means a repeated initData swaps out the earlier list
            // instead of stacking a second one in the container.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_message_conversation, fragment, null).commit();
            conversationFragment = fragment;
        }
    }

    // 显示会话列表
    private void showConversationList(ConversationListFragment fragment) {
        // Adds the fragment on top of whatever the container already holds; with a null fragment
        // it commits an empty transaction.
        FragmentTransaction fragTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            fragTransaction.add(R.id.fl_message_conversation, fragment, null);
        }
        fragTransaction.commit();
    }

    // 连接融云服务器
    private void connectRongIM(String token) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String s) {
                connectSuccess(s);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Connection errors and a rejected token are only logged; this code makes no retry
                // and fetches no new token.
                Log.e("TAG", "errCode=" + errorCode);
            }

            @Override
            public void onTokenIncorrect() {
                Log.e("TAG", "onTokenIncorrect:连接失败，需要重新获取 Token");
            }

            private void connectSuccess(String s) {
            }
        });
    }

    // 检查是否有最新的系统消息
    private void checkNewMessages() {
        // Missing user id or token are sent as empty strings, not left out of the request.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("user_id", prefs.getString("user_id", ""));
        paramsMap.put("token", prefs.getString("user_token", ""));
        RetrofitClient
                .getInstance()
                .createService(ApiService.class)
                .checkNewMessage(paramsMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network failure the dot keeps its current visibility and only the
                        // loading indicator is hidden.
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        handleResponse(response);
                    }

                    private void handleResponse(BaseResponse response) {
                        // A code of "1" marks success. Gson parses the untyped data field into a
                        // LinkedTreeMap, so "hasNew" is read by key, and a value of "1" shows the
                        // dot while any other value hides it.
                        if (response.getCode().equals("1")) {
                            Object object = response.getData();
                            LinkedTreeMap<String, Object> data = (LinkedTreeMap<String, Object>) object;
                            if (((String) data.get("hasNew")).equals("1")) {
                                promptImage.setVisibility(View.VISIBLE);
                            } else {
                                promptImage.setVisibility(View.GONE);
                            }
                        }
                        // The loading indicator is hidden whether or not the code was "1".
                        hideLoading();
                    }
                });
    }

    // 显示长按之后出现的 PopupWindow
    private void showConversationPopup(final UIConversation uiConversation, final boolean isTop) {
        final View contentView = LayoutInflater.from(getHostActivity()).inflate(R.layout.pop_converliset_handle, null);
        handlePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background drawable, together with focusable and outside-touchable, lets a
        // touch outside the popup dismiss it.
        handlePopup.setBackgroundDrawable(new ColorDrawable(0));

        // 会话置顶
        final TextView pinText = contentView.findViewById(R.id.pop_handle1);
        // The label follows the conversation's current pin state, so the same button either pins
        // or unpins it.
        if (isTop) {
            pinText.setText("取消置顶");
        } else {
            pinText.setText("置顶该会话");
        }

        // 删除改会话列表以及所有聊天记录
        TextView deleteText = contentView.findViewById(R.id.pop_handle2);

        handlePopup.setFocusable(true);
        handlePopup.setOutsideTouchable(true);
        handlePopup.update();
        // The host window is dimmed to 40% alpha while the popup is up; the dismiss listener
        // restores it to 1.
        setWindowAlpha(0.4f);

        pinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing !isTop flips the current pin state. For example, a pinned conversation
                // (isTop true) is sent false and becomes unpinned.
                RongIM.getInstance().setConversationToTop(uiConversation.getConversationType(), uiConversation.getConversationTargetId(),
                        !isTop, new RongIMClient.ResultCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                handleResult((Boolean) o);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                            }

                            private void handleResult(Boolean o) {
                                // The toast repeats the button label, that is, the action just
                                // requested, and does not depend on the Boolean result.
                                showToast(pinText.getText().toString());
                            }
                        });
                // The popup closes right after the request is sent, before the callback arrives;
                // errors are dropped silently.
                handlePopup.dismiss();
            }
        });
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing the conversation comes first, and only on success are its stored
                // messages cleared, with no callback for the clearing step.
                RongIM.getInstance().removeConversation(uiConversation.getConversationType(), uiConversation.getConversationTargetId(),
                        new RongIMClient.ResultCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                handleResult((Boolean) o);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }

                            private void handleResult(Boolean o) {
                                RongIM.getInstance().clearMessages(uiConversation.getConversationType(), uiConversation
                                        .getConversationTargetId(), null);
                            }
                        });
                handlePopup.dismiss();
            }
        });
        handlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountSetEvent(RongBeans.StringPairFlagBean pairFlagBean) {
        // Only a marked event whose primary value is "quit" clears the list fragment reference;
        // every other event is ignored.
        if (pairFlagBean.isMarked()) {
            if (pairFlagBean.getPrimary().equals("quit")) {
                if (conversationFragment != null) {
                    conversationFragment = null;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreateView, so the destroyed
        // fragment no longer receives account events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 通过Activity获取window，修改内容的透明度
     */
    public void setWindowAlpha(float bgAlpha) {
        // Alpha applies to the whole host window, so every view in the activity dims, not just
        // this fragment.
        if (getHostActivity().getWindow() != null) {
            WindowManager.LayoutParams layoutParams = getHostActivity().getWindow().getAttributes();
            layoutParams.alpha = bgAlpha;
            getHostActivity().getWindow().setAttributes(layoutParams);
        }
    }
}
