// Stands in for RongCloud IMKit 2.x io.rong.imkit.fragment.ConversationFragment: the messages of one conversation
// (uri rong://<pkg>/conversation/<type>?targetId=..), a button per plugin registered for the type, a text field with
// "@" member picking in groups, and a send button; views built in code.
package io.rong.imkit.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imkit.mention.IMentionedInputListener;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConversationFragment extends Fragment {
    private Conversation.ConversationType type;
    private String targetId;
    private final List<Message> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText input;
    private IPluginModule activePlugin;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public void setUri(Uri uri) {
        type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.ROOT));
        targetId = uri.getQueryParameter("targetId");
    }

    public Conversation.ConversationType getConversationType() {
        return type;
    }

    public String getTargetId() {
        return targetId;
    }

    public void sendMessage(MessageContent content) {
        RongIM.getInstance().sendMessage(type, targetId, content);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                if (listener != null) {
                    // The listener's answer is ignored and nothing else happens in this stub;
                    // IMKit runs its default handling, such as opening an image, when the listener
                    // returns false.
                    listener.onMessageClick(getActivity(), view, items.get(position));
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                return listener != null && listener.onMessageLongClick(getActivity(), view, items.get(position));
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout plugins = new LinearLayout(context);
        for (final IPluginModule plugin : RongIM.getPlugins(type)) {
            Button button = new Button(context);
            button.setText(plugin.obtainTitle(context));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activePlugin = plugin;
                    plugin.onClick(ConversationFragment.this);
                }
            });
            plugins.addView(button);
        }
        root.addView(plugins);

        LinearLayout bar = new LinearLayout(context);
        input = new EditText(context);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a single '@' typed or pasted on its own in a group opens the picker; the
                // index passed on is the position just after that '@'.
                if (type == Conversation.ConversationType.GROUP && count == 1 && s.charAt(start) == '@') {
                    pickMention(start + 1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (text.trim().length() > 0) {
                    sendMessage(TextMessage.obtain(text));
                    input.setText("");
                }
            }
        });
        bar.addView(send);
        root.addView(bar);

        RongIM.getInstance().clearMessagesUnreadStatus(type, targetId, null);
        RongIM.watch(refresh, true);
        refresh();
        return root;
    }

    @Override
    public void onDestroyView() {
        RongIM.watch(refresh, false);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the plugin clicked last, with the request code unchanged, whereas
        // IMKit routes a result by the plugin's position packed into the request code.
        if (activePlugin != null) {
            activePlugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void refresh() {
        items.clear();
        adapter.clear();
        for (Message message : RongIM.getInstance().getMessages(type, targetId)) {
            UserInfo sender = RongIM.getInstance().getUserInfo(message.getSenderUserId());
            String name = sender == null ? message.getSenderUserId() : sender.getName();
            items.add(message);
            // Each message becomes one line of text: the sender's name and content, or just the
            // content for an information notification; IMKit draws each message type with its own
            // view.
            adapter.add(message.getContent() instanceof InformationNotificationMessage
                    ? message.getContent().toString() : name + ": " + message.getContent());
        }
    }

    private void pickMention(final int at) {
        IMentionedInputListener listener = RongMentionManager.getInstance().getMentionedInputListener();
        RongIM.IGroupMembersProvider provider = RongIM.getInstance().getGroupMembersProvider();
        if ((listener != null && listener.onMentionedInput(type, targetId)) || provider == null) {
            return;
        }
        provider.getGroupMembers(targetId, new RongIM.IGroupMemberCallback() {
            @Override
            public void onGetGroupMembersResult(final List<UserInfo> members) {
                if (members.isEmpty()) {
                    return;
                }
                String[] names = new String[members.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = members.get(i).getName();
                }
                // A plain list dialog stands in for IMKit's member-selection screen.
                new AlertDialog.Builder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the name and a space go into the text, and no mention data travels
                        // with the sent message, whereas IMKit records the chosen user in the
                        // message's mention info.
                        input.getText().insert(Math.min(at, input.length()), members.get(which).getName() + " ");
                    }
                }).show();
            }
        });
    }
}
