/*
 * Covers group info and member screens for groups 1 and 2 as seen by the owner, a manager and an
 * ordinary member, each signed in through signIn. Where a screen acts on the chat, a message is
 * first put into the RongIM conversation. Screens are checked against backend's group record, and
 * actions are checked by what they change in backend and in RongIM. Several tests add or remove
 * member 5 first, so the outcome doesn't depend on what an earlier test left.
 */
package com.briteren.chaungxinmei.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.main.MainActivity;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.Backend;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

/** Group info and my settings, members, adding a member, the notice, removing members. */
public class GroupTest extends ImTest {

    /**
     * Opens group info for one id and waits until the member grid has at least one item, so
     * callers read a loaded screen.
     */
    private static GroupInfoActivity info(String gid) {
        GroupInfoActivity activity = Robolectric.buildActivity(GroupInfoActivity.class, new Intent().putExtra("id", gid)).setup().get();
        final RecyclerView members = (RecyclerView) activity.findViewById(R.id.rv_group_member);
        waitFor(() -> members.getAdapter().getItemCount() > 0);
        return activity;
    }

    @Test
    public void ownerSeesGroupAndKeepsHisSettings() {
        signIn("13800000001");
        // The outgoing message creates the group conversation that the switch and clear checks
        // below read from RongIM.
        RongIM.getInstance().insertOutgoingMessage(Conversation.ConversationType.GROUP, "1", null, TextMessage.obtain("早"), null);
        GroupInfoActivity activity = info("1");
        Backend.Group g = backend.group(1);
        assertEquals(g.title, text(activity, R.id.tv_group_name));
        assertEquals(g.notice, text(activity, R.id.tv_group_notice));
        assertEquals(String.valueOf(g.members.size()), text(activity, R.id.tv_group_member));
        // The grid has one tile per member plus two more, while the count view shows only the
        // member count.
        assertEquals(g.members.size() + 2, ((RecyclerView) activity.findViewById(R.id.rv_group_member)).getAdapter().getItemCount());
        // For the owner the quit row is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.fl_group_quit).getVisibility());
        // RongIM gets the title with the member count appended in full-width parentheses: title T
        // with 4 members gives T（4）.
        assertEquals(g.title + "（" + g.members.size() + "）", RongIM.getInstance().getGroupInfo("1").getName());

        ((SwitchButton) activity.findViewById(R.id.sb_group_unperturbed)).toggle(false);
        ((SwitchButton) activity.findViewById(R.id.sb_group_top)).toggle(false);
        // The two switches set the conversation to do-not-disturb and pin it to the top in RongIM.
        Conversation c = RongIM.getInstance().getConversationList().get(0);
        assertEquals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, c.getNotificationStatus());
        assertTrue(c.isTop());
        // Clearing chat history asks for confirmation, after which no group messages remain.
        click(activity.findViewById(R.id.fl_group_chat_clear));
        confirm();
        assertTrue(RongIM.getInstance().getMessages(Conversation.ConversationType.GROUP, "1").isEmpty());

        // Reopening the screen shows both switches checked, so the settings outlive the first
        // screen.
        GroupInfoActivity again = info("1");
        assertTrue(((SwitchButton) again.findViewById(R.id.sb_group_top)).isChecked());
        assertTrue(((SwitchButton) again.findViewById(R.id.sb_group_unperturbed)).isChecked());
        click(again.findViewById(R.id.fl_group_manage));
        assertEquals(GroupManageActivity.class.getName(), nextStarted().getComponent().getClassName());
        // For the owner, the member row passes role 1 and the group id.
        click(again.findViewById(R.id.fl_group_member));
        Intent members = nextStarted();
        assertEquals("1", members.getStringExtra("role"));
        assertEquals("1", members.getStringExtra("id"));
    }

    @Test
    public void managerGetsShutScreenAndMemberQuits() {
        // As a manager of group 1, this user sees the manage row as the mute screen. It opens with
        // source shut and mid 1, and the notice screen gets role 2.
        signIn("13800000003");
        GroupInfoActivity activity = info("1");
        assertEquals("群禁言", text(activity, R.id.tv_group_manage));
        click(activity.findViewById(R.id.fl_group_manage));
        Intent shut = nextStarted();
        assertEquals(GroupManageMemberActivity.class.getName(), shut.getComponent().getClassName());
        assertEquals("shut", shut.getStringExtra("source"));
        assertEquals(1, shut.getIntExtra("mid", 0));
        click(activity.findViewById(R.id.tv_group_notice));
        assertEquals("2", nextStarted().getStringExtra("role"));

        // Member 5 must belong to group 2 in order to quit, so he is added back if missing.
        if (!backend.group(2).members.contains(5)) {
            backend.group(2).members.add(5);
        }
        signIn("13800000005");
        // The message creates a conversation, so quitting can be seen to remove it.
        RongIM.getInstance().insertOutgoingMessage(Conversation.ConversationType.GROUP, "2", null, TextMessage.obtain("hi"), null);
        activity = info("2");
        // An ordinary member gets no manage row.
        assertEquals(View.GONE, activity.findViewById(R.id.fl_group_manage).getVisibility());
        click(activity.findViewById(R.id.btn_group_quit));
        confirm();
        waitFor(() -> "已退出".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(backend.group(2).members.contains(5));
        // Quitting returns to MainActivity with index 1 and removes the group conversation from
        // RongIM.
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("index", 0));
        assertTrue(RongIM.getInstance().getConversationList().isEmpty());
    }

    @Test
    public void membersListFiltersAndOffersManageTiles() {
        signIn("13800000001");
        Intent intent = new Intent().putExtra("id", "1").putExtra("role", "1");
        GroupMemberActivity activity = Robolectric.buildActivity(GroupMemberActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_group_member);
        // Waits until the list has more than one item.
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        int n = backend.group(1).members.size();
        assertEquals("群成员（" + n + "）", text(activity, R.id.tv_title));
        // With role 1 the list has a leading item, the n members, then two tiles: position n+1
        // opens GroupAddActivity and position n+2 opens the kick screen.
        assertEquals(1 + n + 2, list.getAdapter().getItemCount());
        click(row(list, n + 1));
        Intent add = nextStarted();
        assertEquals(GroupAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("1", add.getStringExtra("id"));
        click(row(list, n + 2));
        assertEquals("kick", nextStarted().getStringExtra("source"));

        EditText field = (EditText) activity.findViewById(R.id.et_group_member_search);
        // Typing filters at once: one match plus the leading item gives 2.
        field.setText("小红");
        assertEquals(2, list.getAdapter().getItemCount());
        // A blank search is refused with a toast and the full list comes back.
        search(field, " ");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals(1 + n + 2, list.getAdapter().getItemCount());

        // With role 3 the list has only the leading item and the members, without the two tiles.
        GroupMemberActivity plain = Robolectric.buildActivity(GroupMemberActivity.class, new Intent().putExtra("id", "1").putExtra("role", "3")).setup().get();
        final RecyclerView members = (RecyclerView) plain.findViewById(R.id.rv_group_member);
        waitFor(() -> members.getAdapter().getItemCount() == 1 + n);
    }

    @Test
    public void ownerAddsMemberBySearch() {
        signIn("13800000001");
        // Member 5, found below as dave, is removed first so that adding him succeeds.
        backend.group(1).members.remove(Integer.valueOf(5));
        GroupAddActivity activity = Robolectric.buildActivity(GroupAddActivity.class, new Intent().putExtra("id", "1")).setup().get();
        EditText field = (EditText) activity.findViewById(R.id.et_group_member_search);
        search(field, "");
        assertEquals("请输入要搜索的账号", ShadowToast.getTextOfLatestToast());

        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_group_member);
        search(field, "dave");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.fl_group_none).getVisibility());
        click(row(list, 0).findViewById(R.id.btn_item_member_add));
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.group(1).members.contains(5));

        // An unknown account shows the empty view. carol is already in the group, so adding her is
        // refused with a toast.
        search(field, "nobody");
        waitFor(() -> activity.findViewById(R.id.fl_group_none).getVisibility() == View.VISIBLE);
        search(field, "carol");
        waitFor(() -> list.getAdapter().getItemCount() == 1 && activity.findViewById(R.id.fl_group_none).getVisibility() == View.GONE);
        click(row(list, 0).findViewById(R.id.btn_item_member_add));
        waitFor(() -> "该用户已在群中".equals(ShadowToast.getTextOfLatestToast()));
        // The owner's message is the single group 1 message dave sees after signing in. He is then
        // removed again to restore the group.
        RongIM.getInstance().sendMessage(Conversation.ConversationType.GROUP, "1", TextMessage.obtain("欢迎"));
        signIn("13800000005");
        assertEquals(1, RongIM.getInstance().getMessages(Conversation.ConversationType.GROUP, "1").size());
        backend.group(1).members.remove(Integer.valueOf(5));
    }

    @Test
    public void ownerPublishesNotice() {
        signIn("13800000001");
        Intent intent = new Intent().putExtra("id", "1").putExtra("role", "1");
        GroupNoticeActivity activity = Robolectric.buildActivity(GroupNoticeActivity.class, intent).setup().get();
        final EditText notice = (EditText) activity.findViewById(R.id.et_notice);
        // The notice loads asynchronously, so the test waits for text before comparing.
        waitFor(() -> notice.length() > 0);
        assertEquals(backend.group(1).notice, notice.getText().toString());
        assertEquals("创始会员", text(activity, R.id.tv_notice_issuer_name));
        // A blank notice is refused locally with a toast.
        notice.setText(" ");
        click(activity.findViewById(R.id.tv_right));
        assertEquals("请输入群公告", ShadowToast.getTextOfLatestToast());
        notice.setText("周末停止发货");
        // The counter shows characters typed out of 300, so six characters give 6/300.
        assertEquals("6/300", text(activity, R.id.tv_notice_length));
        click(activity.findViewById(R.id.tv_right));
        waitFor(() -> "编辑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("周末停止发货", backend.group(1).notice);
    }

    @Test
    public void memberReadsNoNoticeWithoutEditing() {
        signIn("13800000001");
        // With no notice and role 3, the issuer row hides, the field can't be edited and the save
        // action is gone.
        backend.group(2).notice = null;
        Intent intent = new Intent().putExtra("id", "2").putExtra("role", "3");
        GroupNoticeActivity activity = Robolectric.buildActivity(GroupNoticeActivity.class, intent).setup().get();
        final View issuer = activity.findViewById(R.id.rl_notice_issuer);
        waitFor(() -> issuer.getVisibility() == View.GONE);
        assertFalse(activity.findViewById(R.id.et_notice).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_right).getVisibility());
    }

    @Test
    public void ownerRemovesSelectedMembers() {
        signIn("13800000001");
        if (!backend.group(1).members.contains(5)) {
            backend.group(1).members.add(5);
        }
        // source kick opens the member list for selecting members to remove.
        Intent intent = new Intent().putExtra("source", "kick").putExtra("id", "1");
        GroupRegulationActivity activity = Robolectric.buildActivity(GroupRegulationActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_group_member);
        waitFor(() -> list.getCount() > 0);
        search((EditText) activity.findViewById(R.id.et_group_member_search), "");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_group_member_search)).setText("小刚");
        assertEquals(1, list.getCount());
        // Selecting the single match puts the selected count, 1, into the confirm label.
        list.performItemClick(list, 0, 0);
        assertEquals("确定（1）", text(activity, R.id.tv_right));
        click(activity.findViewById(R.id.tv_right));
        confirm();
        waitFor(() -> !backend.group(1).members.contains(5));
        // Removing member 5 leaves the others in their order: 1, 3, 4, 2.
        assertEquals(Arrays.asList(1, 3, 4, 2), backend.group(1).members);
    }
}
