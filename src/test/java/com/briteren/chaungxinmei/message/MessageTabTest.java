/*
 * Drives the messages tab and the notifications screens under Robolectric against the in-process
 * backend, using the ImTest helpers to sign in to IM, take started intents, lay out recycler rows
 * and reach popups. The first test creates IM traffic as user 3, then switches to user 4 and
 * checks the conversation list, pinning, deleting and opening a group chat. The second lists user
 * 4's notifications, opens an order and a detail page, and deletes one. The third covers an empty
 * list and a stored token the backend refuses. Screens load asynchronously, so each check that
 * follows a load waits with waitFor.
 */
package com.briteren.chaungxinmei.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.MainActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.mine.order.OrderDetailActivity;
import com.briteren.chaungxinmei.rong.ConversationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

/** The messages tab and system notifications. */
public class MessageTabTest extends ImTest {

    @Test
    public void tabListsConversationsPinsDeletesAndOpensThem() {
        // User 3 sends one group message to group 1 and one private message to user 4, so user 4
        // later has two conversations: group 1 and the private chat with user 3.
        signIn("13800000003");
        RongIM.getInstance().sendMessage(Conversation.ConversationType.GROUP, "1", TextMessage.obtain("大家好"));
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "4", TextMessage.obtain("在吗"));
        signIn("13800000004");
        // The IM connection of the sign-in is dropped here, yet the current user is 4 once the tab
        // has loaded, so the tab itself reconnects with user 4's login.
        RongIM.getInstance().logout();
        // Every message of user 4 is marked unread so the tab must show its unread dot.
        for (Backend.Msg m : backend.user(4).msgs) {
            m.read = false;
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 1)).setup().get();
        final View dot = main.findViewById(R.id.img_message_prompt);
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        assertEquals("4", RongIM.getInstance().getCurrentUserId());
        ListView list = (ListView) ((ViewGroup) main.findViewById(R.id.fl_message_conversation)).getChildAt(0);
        assertEquals(2, list.getCount());
        // Row 0 is the private chat; its text ends with the unread count, here 1, and the last
        // message.
        assertTrue(((String) list.getItemAtPosition(0)).endsWith(" (1)\n在吗"));

        // Long-pressing row 1, group 1, opens the popup whose first handle pins it, which moves it
        // to the head of the IM list and marks it top.
        list.getOnItemLongClickListener().onItemLongClick(list, list, 1, 1);
        click(popup().findViewById(R.id.pop_handle1));
        assertEquals("置顶该会话", ShadowToast.getTextOfLatestToast());
        assertEquals("1", RongIM.getInstance().getConversationList().get(0).getTargetId());
        assertTrue(RongIM.getInstance().getConversationList().get(0).isTop());

        // After pinning, row 1 is the private chat with user 3; the second handle deletes the
        // conversation with its messages, leaving one row.
        list.getOnItemLongClickListener().onItemLongClick(list, list, 1, 1);
        click(popup().findViewById(R.id.pop_handle2));
        assertEquals(1, list.getCount());
        assertTrue(RongIM.getInstance().getMessages(Conversation.ConversationType.PRIVATE, "3").isEmpty());

        list.performItemClick(list, 0, 0);
        Intent chat = nextStarted();
        assertEquals("rong://com.briteren.chaungxinmei/conversation/group", chat.getData().buildUpon().clearQuery().toString());
        assertEquals("1", chat.getData().getQueryParameter("targetId"));
        assertEquals(ConversationActivity.class.getName(), chatIntent(chat).getComponent().getClassName());

        // Opening the notifications screen also hides the unread dot.
        click(main.findViewById(R.id.rl_message));
        assertEquals(MessageActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void notificationsListDeleteAndOpen() {
        signIn("13800000004");
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);
        // Notification items start at adapter position 1, so a count above one means at least one
        // has loaded; position 1 holds the newest, the last entry of the backend list.
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        int before = backend.user(4).msgs.size();
        Backend.Msg newest = backend.user(4).msgs.get(before - 1);
        View first = row(list, 1);
        assertEquals(newest.title, ((android.widget.TextView) first.findViewById(R.id.tv_item_message_title)).getText().toString());

        // The newest notification carries an order id, so its row opens the order detail with that
        // oid.
        click(first.findViewById(R.id.rl_item_message_container));
        Intent order = nextStarted();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(newest.oid, order.getStringExtra("oid"));

        click(first.findViewById(R.id.fl_item_message_delete));
        // Deleting goes through the backend asynchronously, so the test waits until its list has
        // shrunk by one.
        waitFor(() -> backend.user(4).msgs.size() == before - 1);
        assertFalse(backend.user(4).msgs.contains(newest));

        // Because rows are offset by one, the data size is the adapter position of the last row,
        // the oldest notification at backend index 0, e.g. three notifications fill positions 1 to
        // 3.
        int last = ((com.briteren.chaungxinmei.adapter.MessageAdapter) list.getAdapter()).getData().size();
        click(row(list, last).findViewById(R.id.rl_item_message_container));
        Intent detail = nextStarted();
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        Backend.Msg oldest = backend.user(4).msgs.get(0);
        assertEquals(String.valueOf(oldest.id), detail.getStringExtra("mid"));
        // The detail screen is built from the started intent, so it shows the title passed in and
        // loads the detail API url built from the mid extra.
        MessageDetailActivity page = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
        assertEquals(oldest.title, text(page, R.id.tv_message_title));
        assertEquals(backend.url() + "/api/message/detail?m_id=" + oldest.id,
                shadowOf((WebView) page.findViewById(R.id.wv_message)).getLastLoadedUrl());
    }

    @Test
    public void notificationsEmptyOrSessionExpired() {
        signIn("13800000005");
        // Clearing user 5's messages before the screen loads makes it show the empty image.
        backend.user(5).msgs.clear();
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        final View none = activity.findViewById(R.id.img_none);
        waitFor(() -> none.getVisibility() == View.VISIBLE);

        // With a token the backend refuses, the next load toasts that the login has expired and
        // starts LoginActivity.
        PrefsManager.getInstance().getPreferences().edit().putString("user_token", "expired").apply();
        Robolectric.buildActivity(MessageActivity.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
