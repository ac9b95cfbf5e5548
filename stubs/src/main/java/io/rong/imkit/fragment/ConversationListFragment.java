// Stands in for RongCloud IMKit 2.x io.rong.imkit.fragment.ConversationListFragment: the current user's
// conversations of the types named in the uri's query, one row each (title, unread count and latest message), views
// built in code.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment {
    private Uri uri;
    private final List<UIConversation> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UIConversation item = items.get(position);
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                if (listener == null || !listener.onConversationClick(getActivity(), view, item)) {
                    RongIM.getInstance().startConversation(getActivity(), item.getConversationType(),
                            item.getConversationTargetId(), item.getUIConversationTitle());
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                // When the listener is absent or returns false, nothing happens in this stub;
                // IMKit then offers its own menu, for example to pin or delete the conversation.
                return listener != null && listener.onConversationLongClick(getActivity(), view, items.get(position));
            }
        });
        RongIM.watch(refresh, true);
        refresh();
        return listView;
    }

    @Override
    public void onDestroyView() {
        RongIM.watch(refresh, false);
        super.onDestroyView();
    }

    private void refresh() {
        items.clear();
        adapter.clear();
        for (Conversation conversation : RongIM.getInstance().getConversationList()) {
            // Only the presence of a type's query parameter counts, whatever its value, whereas
            // IMKit reads the value as whether that type is merged into one row.
            if (uri == null || uri.getQueryParameter(conversation.getConversationType().getName()) != null) {
                UIConversation item = new UIConversation(conversation, title(conversation));
                Message latest = conversation.getLatestMessage();
                items.add(item);
                int unread = conversation.getUnreadMessageCount();
                adapter.add(item.getUIConversationTitle() + (unread == 0 ? "" : " (" + unread + ")")
                        + (latest == null ? "" : "\n" + latest.getContent()));
            }
        }
    }

    private static String title(Conversation conversation) {
        String id = conversation.getTargetId();
        if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
            Group group = RongIM.getInstance().getGroupInfo(id);
            return group == null ? id : group.getName();
        }
        UserInfo user = RongIM.getInstance().getUserInfo(id);
        return user == null ? id : user.getName();
    }
}
