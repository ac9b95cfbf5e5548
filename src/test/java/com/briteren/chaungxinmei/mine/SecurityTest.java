/*
 * Exercises AccountSafeActivity and the password screens it opens, logged in as seeded users on
 * the shared backend. safe builds the hub with a "source" extra that sets its mode: the security
 * source hides the credit-bind row, and the pay-binding source hides the login-password row. type
 * fills the password fields, presses confirm and returns the latest toast, so each validation
 * message is checked in one line. Tests that change a user's password hashes or certification
 * fields reset them in finally.
 */
package com.briteren.chaungxinmei.mine;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.briteren.chaungxinmei.AppTest;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.mine.setting.AccountSafeActivity;
import com.briteren.chaungxinmei.mine.setting.AlipayBindActivity;
import com.briteren.chaungxinmei.mine.setting.CertifyActivity;
import com.briteren.chaungxinmei.mine.setting.CreditBindActivity;
import com.briteren.chaungxinmei.mine.setting.PassFindActivity;
import com.briteren.chaungxinmei.mine.setting.PassModifyActivity;
import com.briteren.chaungxinmei.mine.setting.PassSetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Account security (set and modify login and pay passwords) and pay binding's certification gate. */
public class SecurityTest extends AppTest {

    /**
     * The "source" extra chooses which rows the hub shows; callers get the hub only once the
     * login-password label has text, so the account data has loaded.
     */
    static AccountSafeActivity safe(String source) {
        final AccountSafeActivity a = Robolectric.buildActivity(AccountSafeActivity.class, new Intent().putExtra("source", source)).setup().get();
        waitFor(() -> text(a, R.id.tv_safe_loginpass).length() > 0);
        return a;
    }

    /**
     * Three values fill the old, new and confirm fields of the modify screen, and two fill the set
     * and confirm fields of the set screen. Local checks toast at once, so the returned toast is
     * theirs; server answers need a wait afterwards.
     */
    private static String type(android.app.Activity a, String... values) {
        int[] ids = {R.id.et_password_old, R.id.et_password_new, R.id.et_password_sure};
        if (values.length == 2) ids = new int[]{R.id.et_password_set, R.id.et_password_sure};
        for (int i = 0; i < values.length; i++) ((EditText) a.findViewById(ids[i])).setText(values[i]);
        click(a.findViewById(R.id.btn_password_sure));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void setPayPasswordWithItsChecks() {
        Backend.User u = loginAs("13800000003");
        try {
            AccountSafeActivity safe = safe("账号与安全");
            assertEquals("账号与安全", text(safe, R.id.tv_title));
            assertEquals(View.GONE, safe.findViewById(R.id.fl_safe_credit_bind).getVisibility());
            assertEquals(safe.getString(R.string.tv_safe_loginpass_modify), text(safe, R.id.tv_safe_loginpass));
            assertEquals(safe.getString(R.string.tv_safe_paypass_set), text(safe, R.id.tv_safe_paypass));
            click(safe.findViewById(R.id.fl_safe_paypass_modify));
            Intent next = nextStarted();
            assertEquals(PassSetActivity.class.getName(), next.getComponent().getClassName());
            final PassSetActivity set = Robolectric.buildActivity(PassSetActivity.class, next).setup().get();
            // Checks run in this order: empty first, then length (five digits fail, six pass),
            // then whether both entries match.
            assertEquals(set.getString(R.string.prompt_password_no_empty), type(set, "", "654321"));
            assertEquals(set.getString(R.string.prompt_password_length), type(set, "65432", "65432"));
            assertEquals(set.getString(R.string.prompt_password_equal_sure), type(set, "654321", "654320"));
            type(set, "654321", "654321");
            waitFor(() -> set.isFinishing());
            assertEquals(set.getString(R.string.prompt_set_success), ShadowToast.getTextOfLatestToast());
            // The backend stores the pay password as its MD5 hash, so the hash of 654321 is
            // compared.
            assertEquals(Backend.md5("654321"), u.payPw);
            // The hub was not rebuilt, yet its pay row now reads as modify and opens
            // PassModifyActivity instead of the set screen.
            assertEquals(safe.getString(R.string.title_password_pay_modify), text(safe, R.id.tv_safe_paypass));
            click(safe.findViewById(R.id.fl_safe_paypass_modify));
            assertEquals(PassModifyActivity.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            // Clears the pay password so other tests see the user without one.
            u.payPw = "";
        }
    }

    @Test
    public void modifyLoginPasswordRejectsWrongOldOne() {
        Backend.User u = loginAs("13800000003");
        // Keeps the stored login hash so finally can restore it.
        String old = u.pw;
        try {
            AccountSafeActivity safe = safe("账号与安全");
            click(safe.findViewById(R.id.fl_safe_loginpass_modify));
            final PassModifyActivity modify = Robolectric.buildActivity(PassModifyActivity.class, nextStarted()).setup().get();
            // An empty old password is rejected locally before any request.
            assertEquals(modify.getString(R.string.prompt_password_no_empty), type(modify, "", "abcdef", "abcdef"));
            type(modify, "000000", "abcdef", "abcdef");
            // A wrong old password is rejected by the server, so the toast arrives later and is
            // waited for.
            waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
            // 123456 is accepted as the old password, so the change goes through and the screen
            // finishes.
            type(modify, "123456", "abcdef", "abcdef");
            waitFor(() -> modify.isFinishing());
            assertEquals(modify.getString(R.string.prompt_modify_success), ShadowToast.getTextOfLatestToast());
            assertEquals(Backend.md5("abcdef"), u.pw);
            click(modify.findViewById(R.id.tv_password_forget));
            Intent find = nextStarted();
            assertEquals(PassFindActivity.class.getName(), find.getComponent().getClassName());
            // The forget link opens PassFindActivity for the login password, not the pay one.
            assertEquals("login", find.getStringExtra("source"));
        } finally {
            u.pw = old;
        }
    }

    @Test
    public void payBindingRowsFollowTheCertificationState() {
        Backend.User bob = loginAs("13800000003");
        AccountSafeActivity safe = safe("支付绑定");
        assertEquals(View.GONE, safe.findViewById(R.id.fl_safe_loginpass_modify).getVisibility());
        assertEquals(safe.getString(R.string.title_credit_bind), text(safe, R.id.tv_safe_credit_bind));
        click(safe.findViewById(R.id.fl_safe_credit_bind));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An uncertified user gets a dialog whose confirm button leads to CertifyActivity.
        ShopEntriesTest.confirm("您还未进行实名认证，请前往认证");
        assertEquals(CertifyActivity.class.getName(), nextStarted().getComponent().getClassName());

        // cert 1 with certAt set to Long.MAX_VALUE / 2 gives the pending state that SettingsTest
        // also checks.
        bob.cert = 1;
        bob.certAt = Long.MAX_VALUE / 2;
        try {
            click(safe.findViewById(R.id.fl_safe_zfb_bind));
            // The earlier dialog is kept so the wait ends only when a new dialog appears.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
            AlertDialog pending = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("认证信息审核中，请耐心等待", ProfileTest.text(pending.getWindow().getDecorView(), R.id.tv_dialog_prompt));
            // The pending dialog has no cancel button.
            assertEquals(null, pending.findViewById(R.id.btn_dialog_cancel));
        } finally {
            bob.cert = 0;
            bob.certAt = 0;
        }

        // User 0001 is the certified one, so both rows open their bind screens directly.
        loginAs("13800000001");
        AccountSafeActivity root = safe("支付绑定");
        click(root.findViewById(R.id.fl_safe_credit_bind));
        // The bind screen is started only after an asynchronous step, hence the wait for a started
        // activity.
        waitFor(() -> shadowOfApp().peekNextStartedActivity() != null);
        assertEquals(CreditBindActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(root.findViewById(R.id.fl_safe_zfb_bind));
        waitFor(() -> shadowOfApp().peekNextStartedActivity() != null);
        assertEquals(AlipayBindActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    static org.robolectric.shadows.ShadowApplication shadowOfApp() {
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
    }
}
