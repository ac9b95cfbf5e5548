/*
 * Tests the IM chat screen and the red packet, location and picture screens it launches. chat
 * opens ConversationActivity from the intent the IM client starts, and the helpers reach into the
 * conversation fragment's view by child index: the message list at 0, the plugin buttons at 1 and
 * the input bar at 2. Screens started for a result are built from their request intent and driven.
 * Their result is then handed back with deliver, after which last reads the newest group message
 * to check what was sent. signIn switches the current user, so tests can read the same
 * conversation from several accounts.
 */
package com.briteren.chaungxinmei.rong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.login.PhoneBindActivity;
import com.briteren.chaungxinmei.mine.setting.PassSetActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.message.GroupInfoActivity;
import com.briteren.chaungxinmei.message.ImTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

/** Chat, sending and grabbing a red packet, a location and a picture. */
public class ChatTest extends ImTest {

    private static final Conversation.ConversationType GROUP = Conversation.ConversationType.GROUP;

    /** Opens the chat the way the IM client does, through the rong:// intent filter. */
    private static ConversationActivity chat(Conversation.ConversationType type, String targetId) {
        // A plain activity serves as the context to start from; chatIntent turns the intent it
        // starts into the chat's launch intent.
        RongIM.getInstance().startConversation(Robolectric.setupActivity(Activity.class), type, targetId, "");
        return Robolectric.buildActivity(ConversationActivity.class, chatIntent(nextStarted())).setup().get();
    }

    private static ViewGroup chatView(ConversationActivity activity) {
        return (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.fl_conversation).getView();
    }

    private static ListView messages(ConversationActivity activity) {
        return (ListView) chatView(activity).getChildAt(0);
    }

    /** Clicks the chat plugin with the given title and returns what it started for a result. */
    private static Intent plugin(ConversationActivity activity, String title) {
        // Every button whose text equals the title is clicked; the returned intent is the newest
        // one started for a result.
        ViewGroup plugins = (ViewGroup) chatView(activity).getChildAt(1);
        for (int i = 0; i < plugins.getChildCount(); i++) {
            if (((Button) plugins.getChildAt(i)).getText().toString().equals(title)) {
                click(plugins.getChildAt(i));
            }
        }
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Hands the result of a finished screen back to the chat, as the system does. */
    private static void deliver(ConversationActivity chat, Intent request, Activity finished) {
        ShadowActivity result = shadowOf(finished);
        assertTrue(finished.isFinishing());
        // The finished screen's result code and data reach the chat under the original request, as
        // if the system had delivered them.
        shadowOf(chat).receiveResult(request, result.getResultCode(), result.getResultIntent());
    }

    private static Message last(String targetId) {
        // Only group conversations are read, and the list must hold a message, since get(size - 1)
        // throws on an empty list.
        List<Message> list = RongIM.getInstance().getMessages(GROUP, targetId);
        return list.get(list.size() - 1);
    }

    @Test
    public void groupAndPrivateChat() {
        signIn("13800000003");
        final ConversationActivity group = chat(GROUP, "1");
        // The title shows the group name followed by the member count in full-width parentheses.
        final String title = backend.group(1).title + "（" + backend.group(1).members.size() + "）";
        waitFor(() -> text(group, R.id.tv_title).equals(title) && RongIM.getInstance().getUserInfo("1") != null); // the members' list has landed
        // The input bar is the third child, with its edit text at 0 and its send button at 1.
        ViewGroup bar = (ViewGroup) chatView(group).getChildAt(2);
        ((EditText) bar.getChildAt(0)).setText("大家好");
        click(bar.getChildAt(1));
        assertEquals("大家好", ((TextMessage) last("1").getContent()).getContent());
        ListView list = messages(group);
        // Message rows read as the sender's nickname, a colon and the text.
        assertEquals("小明: 大家好", list.getItemAtPosition(list.getCount() - 1));

        ((EditText) bar.getChildAt(0)).setText("@");
        AlertDialog mention = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] names = shadowOf(mention).getItems();
        assertEquals("创始会员", names[0]);
        assertEquals(backend.group(1).members.size() - 1, names.length);

        click(group.findViewById(R.id.img_title_group));
        Intent info = nextStarted();
        assertEquals(GroupInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("1", info.getStringExtra("id"));

        // In a private chat the title is the other user's name and the group info icon is hidden.
        final ConversationActivity single = chat(Conversation.ConversationType.PRIVATE, "4");
        waitFor(() -> text(single, R.id.tv_title).equals("小红"));
        assertEquals(View.GONE, single.findViewById(R.id.img_title_group).getVisibility());
        bar = (ViewGroup) chatView(single).getChildAt(2);
        ((EditText) bar.getChildAt(0)).setText("在吗");
        click(bar.getChildAt(1));

        // Signed in as user 4, the private chat with user 3 shows the message sent above, and the
        // group chat still shows the earlier one.
        signIn("13800000004");
        list = messages(chat(Conversation.ConversationType.PRIVATE, "3"));
        assertEquals("小明: 在吗", list.getItemAtPosition(list.getCount() - 1));
        list = messages(chat(GROUP, "1"));
        assertEquals("小明: 大家好", list.getItemAtPosition(list.getCount() - 1));
    }

    @Test
    public void privateChatOpensUnderATurkishLocale() {
        // The old default is restored in finally because the default locale is shared by every
        // test in this JVM. Turkish maps the case of i differently from English, so any
        // locale-sensitive case conversion on the way to the title would fail here.
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("tr"));
        try {
            signIn("13800000003");
            final ConversationActivity single = chat(Conversation.ConversationType.PRIVATE, "4");
            waitFor(() -> text(single, R.id.tv_title).equals("小红"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void groupChatOfAnOutsiderHidesGroupInfo() {
        signIn("13800000004");
        final ConversationActivity group = chat(GROUP, "2");
        // User 4 is not in group 2, so the group info icon is hidden.
        waitFor(() -> group.findViewById(R.id.img_title_group).getVisibility() == View.GONE);
    }

    @Test
    public void sendGrabAndViewRedPacket() {
        signIn("13800000001");
        long balance = backend.user(1).t;
        ConversationActivity group = chat(GROUP, "1");
        Intent request = plugin(group, "红包");
        assertEquals("1", request.getStringExtra("targetId"));
        final MRPSendActivity send = Robolectric.buildActivity(MRPSendActivity.class, request).setup().get();
        // The send screen loads the group's member count, so the label is compared against the
        // backend group.
        waitFor(() -> text(send, R.id.tv_rp_group_persons).equals("本群共" + backend.group(1).members.size() + "人"));
        EditText amount = (EditText) send.findViewById(R.id.et_rp);
        EditText num = (EditText) send.findViewById(R.id.et_rp_num);
        View button = send.findViewById(R.id.btn_rp_send);
        num.setText("2");
        amount.setText(".");
        // A lone decimal point is cleared from the amount.
        assertEquals("", amount.getText().toString());
        amount.setText("10000.5");
        assertEquals("红包总额不可超过10000元", ShadowToast.getTextOfLatestToast());
        assertFalse(button.isEnabled());
        amount.setText("0.01");
        // With 2 packets, 0.01 would give each one 0.005, below the 0.01 minimum.
        assertEquals("单个红包不可低0.01元", ShadowToast.getTextOfLatestToast());
        num.setText("201");
        assertEquals("一次最多发200个红包", ShadowToast.getTextOfLatestToast());
        assertFalse(button.isEnabled());
        num.setText("2");
        amount.setText("10");
        // 10 split over 2 packets passes every check and enables the button.
        assertTrue(button.isEnabled());

        click(button);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        ((EditText) popup().findViewById(R.id.et_pop_paypass)).setText("654321");
        click(popup().findViewById(R.id.img_pop_sure));
        // A wrong password only shows a toast; the screen stays open, so the button can be pressed
        // again.
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        click(button);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        ((EditText) popup().findViewById(R.id.et_pop_paypass)).setText("123456");
        click(popup().findViewById(R.id.img_pop_sure));
        waitFor(send::isFinishing);
        // Sending 10 takes 1000 off t, so the balance is counted in hundredths.
        assertEquals(balance - 1000, backend.user(1).t);
        deliver(group, request, send);
        // No remark was typed, so the packet carries the default remark.
        RedPacketMessage packet = (RedPacketMessage) last("1").getContent();
        assertEquals("恭喜发财，大吉大利", packet.getRemark());

        ListView list = messages(group);
        // Clicking the packet opens the grab screen with the packet's id as rid.
        list.performItemClick(list, list.getCount() - 1, 0);
        Intent grab = started(MRPGrabActivity.class);
        assertEquals(packet.getR_id(), grab.getStringExtra("rid"));
        final MRPGrabActivity open = Robolectric.buildActivity(MRPGrabActivity.class, grab).setup().get();
        waitFor(() -> text(open, R.id.tv_rp_nickname).equals("创始会员"));
        assertEquals("恭喜发财，大吉大利", text(open, R.id.tv_rp_remark));
        click(open.findViewById(R.id.rl_rp_root));
        waitFor(open::isFinishing);
        // Grabbing closes the grab screen, adds a notice to the chat and opens the detail screen.
        assertEquals("你领取了创始会员的红包", last("1").getContent().toString());
        Intent detail = started(MRPDetailActivity.class);
        final MRPDetailActivity shown = Robolectric.buildActivity(MRPDetailActivity.class, detail).setup().get();
        waitFor(() -> text(shown, R.id.tv_rp_grabbed).equals("1/2"));
        // One of the two packets is taken, and this user's share is 5.00 of the 10.
        assertEquals("5.00", text(shown, R.id.tv_rp_money));
        assertEquals("天天赢积分红包", text(shown, R.id.tv_title));

        // The notice is now the last row, so the packet sits at count - 2; a packet this user has
        // already grabbed opens the detail screen directly.
        list.performItemClick(list, list.getCount() - 2, 0);
        assertEquals(packet.getR_id(), started(MRPDetailActivity.class).getStringExtra("id"));

        signIn("13800000003");
        list = messages(chat(GROUP, "1"));
        list.performItemClick(list, list.getCount() - 1, 0);
        final MRPGrabActivity second = Robolectric.buildActivity(MRPGrabActivity.class, started(MRPGrabActivity.class)).setup().get();
        click(second.findViewById(R.id.rl_rp_root));
        waitFor(second::isFinishing);
        signIn("13800000004");
        // User 4 took no share, so the detail screen built from the same intent shows both packets
        // gone, with the sold-out text in place of an amount.
        final MRPDetailActivity late = Robolectric.buildActivity(MRPDetailActivity.class, detail).setup().get();
        waitFor(() -> text(late, R.id.tv_rp_grabbed).equals("2/2"));
        assertEquals("红包已抢完", text(late, R.id.tv_rp_money));
    }

    private static MRPSendActivity fill(String phone, String amount) {
        signIn(phone);
        // Builds the send screen for group 1 directly, without the plugin, with one packet of the
        // given amount.
        MRPSendActivity send = Robolectric.buildActivity(MRPSendActivity.class, new Intent().putExtra("targetId", "1")).setup().get();
        ((EditText) send.findViewById(R.id.et_rp_num)).setText("1");
        ((EditText) send.findViewById(R.id.et_rp)).setText(amount);
        return send;
    }

    @Test
    public void redPacketNeedsPhonePayPasswordAndBalance() {
        MRPSendActivity send = fill("13800000001", "1");
        // Emptying the saved phone makes sending go to phone binding first.
        PrefsManager.getInstance().getPreferences().edit().putString("phone", "").apply();
        click(send.findViewById(R.id.btn_rp_send));
        assertEquals(PhoneBindActivity.class.getName(), nextStarted().getComponent().getClassName());

        click(fill("13800000003", "1").findViewById(R.id.btn_rp_send));
        // User 3 gets an alert instead of the password popup; confirming it opens password setting
        // for payment.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        confirm();
        assertEquals("pay", started(PassSetActivity.class).getStringExtra("source"));

        click(fill("13800000004", "1").findViewById(R.id.btn_rp_send));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        ((EditText) popup().findViewById(R.id.et_pop_paypass)).setText("123456");
        click(popup().findViewById(R.id.img_pop_sure));
        // User 4 reaches the password popup, but the payment fails on balance.
        waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pickAndViewLocation() {
        signIn("13800000003");
        // Location permission is granted first so the picker can show its map.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ConversationActivity group = chat(GROUP, "1");
        Intent request = plugin(group, "位置");
        MLocationPreviewActivity pick = Robolectric.buildActivity(MLocationPreviewActivity.class, request).setup().get();
        assertEquals("发送", text(pick, R.id.tv_right));
        MapView map = (MapView) pick.findViewById(R.id.map_location);
        // Moving the camera sets the point the picker sends.
        map.getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(22.54, 113.95)));
        click(pick.findViewById(R.id.tv_right));
        deliver(group, request, pick);
        LocationMessage location = (LocationMessage) last("1").getContent();
        assertEquals(22.54, location.getLat(), 0.01);
        assertEquals(113.95, location.getLng(), 0.01);

        ListView list = messages(group);
        // Clicking the location message opens the same screen in preview mode, carrying the sent
        // coordinates.
        list.performItemClick(list, list.getCount() - 1, 0);
        Intent preview = nextStarted();
        assertEquals("preview", preview.getStringExtra("source"));
        assertEquals(location.getLng(), preview.getDoubleExtra("longitude", 0), 0);
        MLocationPreviewActivity shown = Robolectric.buildActivity(MLocationPreviewActivity.class, preview).setup().get();
        AMap shownMap = ((MapView) shown.findViewById(R.id.map_location)).getMap();
        assertEquals(location.getLat(), shownMap.getCameraPosition().target.latitude, 1e-6);
        // In preview the camera is centred on the sent point and the send button is hidden.
        assertEquals(View.GONE, shown.findViewById(R.id.tv_right).getVisibility());
    }

    @Test
    public void previewAndSendPicture() throws Exception {
        signIn("13800000003");
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // png writes an image file into the cache directory to serve as the picked picture.
        png(png);
        ConversationActivity group = chat(GROUP, "1");
        Intent pick = plugin(group, "图片");
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery result comes back as a file URI; the chat then starts the picture preview
        // with that file's path.
        shadowOf(group).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent request = shadowOf(group).getNextStartedActivityForResult().intent;
        assertEquals(png.getPath(), request.getStringExtra("path"));
        MPicturePreviewActivity preview = Robolectric.buildActivity(MPicturePreviewActivity.class, request).setup().get();
        // The original-size label shows the file's length in bytes.
        assertEquals("原图(" + png.length() + "B)", text(preview, R.id.origin_text));
        // Choosing the original marks the sent message as full, and the file's URI is kept as its
        // local URI.
        click(preview.findViewById(R.id.origin_radio));
        click(preview.findViewById(R.id.btn_send));
        deliver(group, request, preview);
        ImageMessage image = (ImageMessage) last("1").getContent();
        assertEquals(Uri.fromFile(png), image.getLocalUri());
        assertTrue(image.isFull());
    }
}
