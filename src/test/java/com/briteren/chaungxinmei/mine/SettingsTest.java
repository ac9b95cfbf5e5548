/*
 * Checks the settings hub MSettingActivity, opened from the Mine tab's settings icon. The tests
 * cover its certification label and row state, the screen and "source" extra each row starts, the
 * gate that sends rows to PhoneBindActivity when no phone is stored, the cache row and the about
 * screen. Certified user 0001 and uncertified user 0003 are used, and the test that alters
 * certification restores cert and certAt on the shared record.
 */
package com.briteren.chaungxinmei.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.briteren.chaungxinmei.AppTest;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.login.PhoneBindActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.mine.setting.AboutUsActivity;
import com.briteren.chaungxinmei.mine.setting.AccountSafeActivity;
import com.briteren.chaungxinmei.mine.setting.AddressReceiptActivity;
import com.briteren.chaungxinmei.mine.setting.CertifyActivity;
import com.briteren.chaungxinmei.mine.setting.FeedbackActivity;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;

/** The settings hub (certification state, rows, cache) and about us. */
public class SettingsTest extends AppTest {

    /**
     * Builds the hub from the intent the settings icon started, so it gets exactly the extras the
     * Mine tab passes.
     */
    private static MSettingActivity openFromMineTab() {
        click(MineTabTest.mineTab().findViewById(R.id.img_mine_setting));
        return Robolectric.buildActivity(MSettingActivity.class, nextStarted()).setup().get();
    }

    @Test
    public void certifiedUserSeesCertifiedAndEveryRowOpensItsScreen() {
        loginAs("13800000001");
        final MSettingActivity s = openFromMineTab();
        // The certification label and the header nickname both load asynchronously, so the test
        // waits for both.
        waitFor(() -> text(s, R.id.tv_setting_certify).equals(s.getString(R.string.tv_setting_certify_had))
                && text(s, R.id.tv_mine_nickname).equals("创始会员"));
        // A certified user's certification row is disabled.
        assertFalse(s.findViewById(R.id.fl_setting_certify).isEnabled());
        // rows, screens and sources line up by index: each row must start its screen with that
        // "source" extra, where null means none. Both security rows open AccountSafeActivity and
        // differ only by source.
        int[] rows = {R.id.fl_mine_info, R.id.fl_setting_receipt_address, R.id.fl_setting_account_safe, R.id.fl_setting_pay_bind, R.id.fl_setting_feedback, R.id.fl_setting_about};
        Class<?>[] screens = {MInfoActivity.class, AddressReceiptActivity.class, AccountSafeActivity.class, AccountSafeActivity.class, FeedbackActivity.class, AboutUsActivity.class};
        String[] sources = {null, "mine", "账号与安全", "支付绑定", null, null};
        for (int i = 0; i < rows.length; i++) {
            click(s.findViewById(rows[i]));
            Intent next = nextStarted();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(sources[i], next.getStringExtra("source"));
        }
    }

    @Test
    public void certificationStatesNoneAndPending() {
        Backend.User u = loginAs("13800000003");
        final MSettingActivity none = openFromMineTab();
        waitFor(() -> text(none, R.id.tv_setting_certify).equals(none.getString(R.string.tv_setting_certify_none)));
        // The uncertified row is enabled and leads to CertifyActivity.
        assertTrue(none.findViewById(R.id.fl_setting_certify).isEnabled());
        click(none.findViewById(R.id.fl_setting_certify));
        assertEquals(CertifyActivity.class.getName(), nextStarted().getComponent().getClassName());
        u.cert = 1;
        u.certAt = Long.MAX_VALUE / 2;
        try {
            final MSettingActivity pending = openFromMineTab();
            // The pending state shows a fixed review label and disables the row.
            waitFor(() -> text(pending, R.id.tv_setting_certify).equals("认证信息审核中"));
            assertFalse(pending.findViewById(R.id.fl_setting_certify).isEnabled());
            // The pending state is also kept in preferences as certify "2".
            assertEquals("2", PrefsManager.getInstance().getPreferences().getString("certify", ""));
        } finally {
            u.cert = 0;
            u.certAt = 0;
        }
    }

    @Test
    public void withoutPhoneRowsOpenPhoneBindButAboutOpens() {
        loginAs("13800000003");
        // Emptying the stored phone makes the hub send these rows to PhoneBindActivity, while the
        // about row still opens.
        PrefsManager.getInstance().getPreferences().edit().putString("phone", "").apply();
        MSettingActivity s = openFromMineTab();
        for (int row : new int[]{R.id.fl_mine_info, R.id.fl_setting_account_safe, R.id.fl_setting_certify, R.id.fl_setting_feedback}) {
            click(s.findViewById(row));
            assertEquals(PhoneBindActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
        click(s.findViewById(R.id.fl_setting_about));
        assertEquals(AboutUsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        loginAs("13800000003");
        // An activity that is built but not set up is enough to get the cache directory before the
        // hub reads its size.
        MSettingActivity probe = Robolectric.buildActivity(MSettingActivity.class).get();
        File cached = new File(probe.getCacheDir(), "img.cache");
        // 2048 bytes show as 2.00KB, which is 2048 / 1024 with two decimals.
        Files.write(cached.toPath(), new byte[2048]);
        MSettingActivity s = openFromMineTab();
        assertEquals("已用缓存2.00KB", text(s, R.id.tv_setting_cache));
        click(s.findViewById(R.id.fl_setting_cache));
        // Right after the click the row shows the clearing text and the file is already gone.
        assertEquals(s.getString(R.string.tv_setting_cache_on), text(s, R.id.tv_setting_cache));
        assertFalse(cached.exists());
        // After one second of main-looper time the row settles on the empty size.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("0.00KB", text(s, R.id.tv_setting_cache));
    }

    @Test
    public void aboutShowsVersionAndCopyrightYears() throws Exception {
        loginAs("13800000003");
        MSettingActivity s = openFromMineTab();
        click(s.findViewById(R.id.fl_setting_about));
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, nextStarted()).setup().get();
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        // A null versionName is expected to show as an empty label.
        assertEquals(version == null ? "" : version, text(about, R.id.tv_about_version));
        assertEquals("Copyright © 2018-" + new SimpleDateFormat("yyyy").format(new Date()) + " All Right Reserved", text(about, R.id.tv_about_copyright));
    }
}
