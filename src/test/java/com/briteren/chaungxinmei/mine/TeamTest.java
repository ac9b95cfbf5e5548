/*
 * Robolectric tests of the mine area check the QR invite screen and the team screens against the
 * backend's users. Each test logs in, opens a screen either through a row of the mine tab's list
 * or directly, and waits for the asynchronous load before it asserts. The QR test reads the
 * rendered bitmap back with ZXing and compares the decoded text with the expected link. The team
 * test first counts the logged-in user's referrals from the backend, so its expected numbers hold
 * whatever other tests have registered.
 */
package com.briteren.chaungxinmei.mine;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.briteren.chaungxinmei.AppTest;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.main.MainActivity;
import com.briteren.chaungxinmei.mine.setting.MemberActivity;
import com.briteren.chaungxinmei.mine.setting.MemberTuiActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** My QR code and invite link; my team and direct referrals. */
public class TeamTest extends AppTest {

    /**
     * Clicks the given row of the mine list and returns the Intent that click started, which
     * callers hand to buildActivity so the screen gets the app's own extras; row 0 leads to the QR
     * screen and row 3 to the team screen here.
     */
    private static Intent fromMineList(int position) {
        MainActivity main = MineTabTest.mineTab();
        click(ShopEntriesTest.row((RecyclerView) main.findViewById(R.id.rv_mine_list), position));
        return nextStarted();
    }

    @Test
    public void qrCodeCarriesTheInviteLink() throws Exception {
        loginAs("13800000001");
        final MQrcodeActivity qr = Robolectric.buildActivity(MQrcodeActivity.class, fromMineList(0)).setup().get();
        final ImageView image = (ImageView) qr.findViewById(R.id.img_mine_qrcode);
        // The drawable is set asynchronously, and waiting until it is a BitmapDrawable keeps the
        // cast below from failing on a placeholder or a null drawable.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // getPixels fills a row-major ARGB array whose stride is the width, so for example a 300
        // by 300 bitmap needs 90000 ints.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns the luminance into black and white for MultiFormatReader, and
        // decode throws if it finds no code, which fails the test.
        String link = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The link must carry the logged-in phone as re_mobile.
        assertEquals(backend.url() + "/api/common/getProtocol?re_mobile=13800000001", link);
        click(qr.findViewById(R.id.tv_right));
        // The share action is expected to end in the share-failure toast here.
        assertEquals(qr.getString(R.string.tv_share_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void teamCountsAndDirectReferrals() {
        loginAs("13800000001");
        int direct = 0, all = 0; // other tests may register referrals: count what the server holds
        // Ids are scanned from 2 upward and stop at the first missing user, so the count depends
        // on ids having no gaps; ref 1 points at user 1, the account logged in above.
        for (int id = 2; backend.user(id) != null; id++) {
            direct += backend.user(id).ref == 1 ? 1 : 0;
            // Each user's ref chain is walked up until a link has ref 1, and that user is counted
            // once. For example, if user 2 has ref 1 and user 3 has ref 2, direct ends at 1 and
            // all at 2.
            for (Backend.User x = backend.user(id); x != null; x = backend.user(x.ref)) if (x.ref == 1) { all++; break; }
        }
        final MemberActivity team = Robolectric.buildActivity(MemberActivity.class, fromMineList(3)).setup().get();
        waitFor(() -> text(team, R.id.tv_member_name).equals("root"));
        assertEquals("姓名：张三", text(team, R.id.tv_member_real_name));
        assertEquals("" + all, text(team, R.id.tv_member_persons_group));
        assertEquals("" + direct, text(team, R.id.tv_member_persons_zhitui));
        // The indirect count shown must be all minus direct, which gives 1 in that example.
        assertEquals("" + (all - direct), text(team, R.id.tv_member_persons_jiantui));
        click(team.findViewById(R.id.fl_member_persons_zhitui));
        MemberTuiActivity tui = Robolectric.buildActivity(MemberTuiActivity.class, nextStarted()).setup().get();
        final RecyclerView list = (RecyclerView) tui.findViewById(R.id.recycle_view);
        // Row 0 is a header, so the count passes 1 only once referrals have loaded.
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        assertEquals(1 + direct, list.getAdapter().getItemCount()); // a header, one page, no more to load
        // Row 2 is the second referral below the header.
        assertEquals("bob", ProfileTest.text(ShopEntriesTest.row(list, 2), R.id.tv_item_member_name));
    }

    @Test
    public void uncertifiedMemberShowsNoRealName() {
        loginAs("13800000004");
        final MemberActivity team = Robolectric.buildActivity(MemberActivity.class).setup().get();
        waitFor(() -> text(team, R.id.tv_member_name).equals("carol"));
        assertEquals("未实名认证", text(team, R.id.tv_member_real_name));
        assertEquals("0", text(team, R.id.tv_member_persons_group));
        click(team.findViewById(R.id.fl_member_persons_zhitui));
        final MemberTuiActivity tui = Robolectric.buildActivity(MemberTuiActivity.class, nextStarted()).setup().get();
        // The empty-state image becomes visible once the empty referral list has loaded.
        waitFor(() -> tui.findViewById(R.id.img_none).getVisibility() == android.view.View.VISIBLE);
    }
}
