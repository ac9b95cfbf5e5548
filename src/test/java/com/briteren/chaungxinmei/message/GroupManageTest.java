/*
 * Tests the owner's management screens for group 2. Each is reached the same way: sign in as bob,
 * open GroupInfoActivity, wait for its members, tap the portrait to reach GroupManageActivity,
 * then tap one row and take the intent it starts. Each test builds the target activity from that
 * intent, acts on it, and checks both the UI and backend's group record. Tests mutate that record
 * directly to set up a state. Member rows are found by user id, not by position.
 */
package com.briteren.chaungxinmei.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.GroupMemberModel;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.Backend;

/** Owner management of group 2 (owner bob): portrait, name, notice, managers, bans. */
public class GroupManageTest extends ImTest {

    /** Opens the management row with the given id, starting from the owner's group info screen. */
    private static Intent open(int row) {
        // Signs in as the owner of group 2, so the owner's rows are present.
        signIn("13800000003");
        GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class, new Intent().putExtra("id", "2")).setup().get();
        final RecyclerView members = (RecyclerView) info.findViewById(R.id.rv_group_member);
        // Waits until the member grid has items before tapping the portrait that opens the
        // management screen.
        waitFor(() -> members.getAdapter().getItemCount() > 0);
        click(info.findViewById(R.id.img_group_portrait));
        GroupManageActivity manage = Robolectric.buildActivity(GroupManageActivity.class, nextStarted()).setup().get();
        click(manage.findViewById(row));
        // Returns the started intent without building its activity, so tests can check its extras
        // first.
        return nextStarted();
    }

    /**
     * Searches the list linearly by getM_id. An absent member fails the test rather than yielding
     * a position.
     */
    private static int position(ListView list, String userId) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((GroupMemberModel) list.getItemAtPosition(i)).getM_id().equals(userId)) {
                return i;
            }
        }
        throw new AssertionError("no member " + userId);
    }

    /** The action button of the given member's row, after checking its label. */
    private static View member(ListView list, String userId, String label) {
        // Asks the adapter for a fresh row view at that position. The label check confirms which
        // action the button performs before a caller clicks it.
        View row = list.getAdapter().getView(position(list, userId), null, list);
        assertEquals(label, ((TextView) row.findViewById(R.id.tv_item_member_manage)).getText().toString());
        return row.findViewById(R.id.fl_item_member_manage);
    }

    private static GroupMemberModel model(ListView list, String userId) {
        return (GroupMemberModel) list.getItemAtPosition(position(list, userId));
    }

    @Test
    public void ownerRenamesGroup() {
        // The name field starts with the current title. Clearing it and saving is refused with a
        // toast, and the activity stays open.
        Intent intent = open(R.id.fl_group_name);
        GroupNameActivity activity = Robolectric.buildActivity(GroupNameActivity.class, intent).setup().get();
        EditText name = (EditText) activity.findViewById(R.id.et_group_name);
        assertEquals(backend.group(2).title, name.getText().toString());
        click(activity.findViewById(R.id.img_group_name_clear));
        click(activity.findViewById(R.id.tv_right));
        assertEquals("请输入群名称", ShadowToast.getTextOfLatestToast());
        name.setText("好物分享二群");
        click(activity.findViewById(R.id.tv_right));
        waitFor(activity::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("好物分享二群", backend.group(2).title);
    }

    @Test
    public void renameScreenCutsALongTitleToTwentyCharacters() {
        // This title is 21 characters long, so the field must hold only its first 20, with the
        // cursor at index 20.
        String title = "好物分享群周末团购家居厨房数码美妆母婴专区";
        backend.group(2).title = title;
        Intent intent = open(R.id.fl_group_name);
        GroupNameActivity activity = Robolectric.buildActivity(GroupNameActivity.class, intent).setup().get();
        EditText name = (EditText) activity.findViewById(R.id.et_group_name);
        assertEquals(title.substring(0, 20), name.getText().toString());
        assertEquals(20, name.getSelectionStart());
    }

    @Test
    public void ownerChangesPortrait() throws Exception {
        // Grants CAMERA before the screen opens, so the photo flow below meets no permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = open(R.id.fl_group_portrait);
        assertEquals("2", intent.getStringExtra("id"));
        final GroupPortraitActivity activity = Robolectric.buildActivity(GroupPortraitActivity.class, intent).setup().get();
        // The set button stays hidden until a cropped image exists. The wait lets the dialog shown
        // during setup close first.
        assertEquals(View.GONE, activity.findViewById(R.id.fl_group_portrait_set).getVisibility());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(activity.findViewById(R.id.img_group_portrait));
        click(popup().findViewById(R.id.fl_pop_portrait_photo));
        // The picked file is written before its uri is returned as the album result. That result
        // starts the UCrop intent, whose output file is likewise written before the crop result is
        // returned.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        png(picked);
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        png(new File(cropped.getPath()));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        // Only after the crop result does the set button appear.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_group_portrait_set).getVisibility());

        click(activity.findViewById(R.id.btn_group_portrait_set));
        waitFor(activity::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The upload is checked by size: the object stored for the group's new pic must be as long
        // as the cropped file.
        assertEquals(new File(cropped.getPath()).length(), backend.object(backend.group(2).pic).length);
    }

    @Test
    public void ownerOpensNoticeAndSetsManagers() {
        // The notice row passes role 1 for the owner. The manager row passes source set and mid 3.
        assertEquals("1", open(R.id.fl_group_notice).getStringExtra("role"));
        Intent intent = open(R.id.fl_group_manager_set);
        assertEquals("set", intent.getStringExtra("source"));
        assertEquals(3, intent.getIntExtra("mid", 0));
        // With managers cleared, member 1 starts as an ordinary member, and his button offers
        // promotion.
        backend.group(2).managers.clear();
        GroupManageMemberActivity activity = Robolectric.buildActivity(GroupManageMemberActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_group_member);
        // Waits until every backend member is listed.
        waitFor(() -> list.getCount() == backend.group(2).members.size());
        // Promoting sets member 1's role to 2 and adds id 1 to managers. The label then offers
        // cancelling, which removes him again.
        click(member(list, "1", "设为管理员"));
        waitFor(() -> model(list, "1").getM_role().equals("2"));
        assertTrue(backend.group(2).managers.contains(1));
        click(member(list, "1", "取消管理员"));
        waitFor(() -> !backend.group(2).managers.contains(1));
    }

    @Test
    public void ownerMutesGroupAndMember() {
        Backend.Group g = backend.group(2);
        // Status starts at 1 with the label offering mute-all. Each click flips status between 1
        // and 2 along with the label. gag holds the ids of individually muted members.
        g.status = 1;
        g.gag.clear();
        // Member 5 may have left group 2 in another test, so he is added back if missing.
        if (!g.members.contains(5)) {
            g.members.add(5);
        }
        Intent intent = open(R.id.fl_group_member_shut);
        assertEquals("shut", intent.getStringExtra("source"));
        GroupManageMemberActivity activity = Robolectric.buildActivity(GroupManageMemberActivity.class, intent).setup().get();
        final TextView all = (TextView) activity.findViewById(R.id.tv_right);
        waitFor(() -> all.getText().toString().equals("全体禁言"));
        click(all);
        waitFor(() -> all.getText().toString().equals("取消全体禁言"));
        assertEquals(2, g.status);
        click(all);
        waitFor(() -> all.getText().toString().equals("全体禁言"));
        assertEquals(1, g.status);

        final ListView list = (ListView) activity.findViewById(R.id.lv_group_member);
        click(member(list, "5", "禁言"));
        waitFor(() -> "1".equals(model(list, "5").getShut_status()));
        assertTrue(g.gag.contains(5));
        ((EditText) activity.findViewById(R.id.et_group_member_search)).setText(" ");
        // A blank filter keeps member 5 in the list with his muted state unchanged.
        assertEquals("1", model(list, "5").getShut_status());
        click(member(list, "5", "解除禁言"));
        waitFor(() -> !g.gag.contains(5));

        // Submitting an empty search is refused with a toast.
        search((EditText) activity.findViewById(R.id.et_group_member_search), "");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
    }
}
