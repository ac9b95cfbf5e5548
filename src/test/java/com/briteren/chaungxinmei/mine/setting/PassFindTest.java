/*
 * Tests drive the SMS password-recovery screen in its two modes, which the source extra selects:
 * "login" takes a typed phone, while "pay" uses the logged-in account's bound phone and hides the
 * phone field. Each test passes step one (ask for a code, type it, verify) until the second panel
 * shows, then submits new passwords and checks the md5 value stored on the backend user. The
 * backend user objects are shared between tests, so each test saves the changed password field and
 * puts it back in finally. The static helpers only wrap view lookups, clicks and toast checks.
 */
package com.briteren.chaungxinmei.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.briteren.chaungxinmei.AppTest;
import com.briteren.chaungxinmei.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Recover the login password (logged out) or the pay password (logged in) by SMS. */
public class PassFindTest extends AppTest {

    /**
     * setup takes the activity through create, start and resume, so the views exist when this
     * returns.
     */
    static PassFindActivity open(String source) {
        return Robolectric.buildActivity(PassFindActivity.class, new Intent().putExtra("source", source)).setup().get();
    }

    static void type(PassFindActivity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Only the latest toast is compared, so this must follow the action that raised it before
     * anything else toasts.
     */
    static void toast(PassFindActivity a, int res) {
        assertEquals(a.getString(res), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Step two counts as reached exactly when the ll_password_find_second panel is VISIBLE.
     */
    static boolean secondStep(PassFindActivity a) {
        return a.findViewById(R.id.ll_password_find_second).getVisibility() == View.VISIBLE;
    }

    /**
     * Both fields are filled before the single click, so the screen validates the pair together.
     */
    static void submitPasswords(PassFindActivity a, String pw, String sure) {
        type(a, R.id.et_password_set, pw);
        type(a, R.id.et_password_sure, sure);
        click(a.findViewById(R.id.btn_password_find));
    }

    @Test
    public void loginPasswordIsResetByTypedPhoneAndCode() {
        final String phone = "13800000005";
        Backend.User dave = backend.user(phone);
        // The old value is kept so finally can restore it even when an assertion fails.
        String old = dave.pw;
        try {
            final PassFindActivity find = open("login");
            // An empty phone field only gives the hint toast and sends no code.
            click(find.findViewById(R.id.btn_password_captcha));
            toast(find, R.string.hint_et_password_phone);
            // A ten-digit number is rejected with the phone-format prompt.
            type(find, R.id.et_password_mobile, "1380000000");
            click(find.findViewById(R.id.btn_password_captcha));
            toast(find, R.string.prompt_phone_error);
            type(find, R.id.et_password_mobile, phone);
            click(find.findViewById(R.id.btn_password_captcha));
            // The code is sent through the backend asynchronously, so the test polls until one is
            // recorded for this phone.
            waitFor(() -> backend.lastSmsCode(phone) != null);
            // Appending "1" makes a wrong code; the server's rejection arrives asynchronously, so
            // the toast is awaited rather than asserted at once.
            type(find, R.id.et_password_captcha, backend.lastSmsCode(phone) + "1");
            click(find.findViewById(R.id.btn_password_find));
            waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
            type(find, R.id.et_password_captcha, backend.lastSmsCode(phone));
            click(find.findViewById(R.id.btn_password_find));
            waitFor(() -> secondStep(find));
            assertEquals(find.getString(R.string.tv_submit), text(find, R.id.btn_password_find));

            submitPasswords(find, "", "");
            toast(find, R.string.prompt_password_no_empty);
            // Five characters trip the length rule, and the six-character "654321" below passes
            // it.
            submitPasswords(find, "12345", "12345");
            toast(find, R.string.prompt_password_length);
            submitPasswords(find, "654321", "654322");
            toast(find, R.string.prompt_password_equal_sure);
            submitPasswords(find, "654321", "654321");
            waitFor(() -> find.isFinishing());
            assertEquals("密码成功找回", ShadowToast.getTextOfLatestToast());
            // The backend stores the md5 of the new password on the user object.
            assertEquals(Backend.md5("654321"), dave.pw);
        } finally {
            dave.pw = old;
        }
    }

    @Test
    public void payPasswordIsResetThroughTheBoundPhone() {
        Backend.User carol = loginAs("13800000004");
        String old = carol.payPw;
        try {
            final PassFindActivity find = open("pay");
            // The bound phone is shown with its middle four digits replaced by asterisks.
            assertEquals("当前手机号：138****0004", text(find, R.id.tv_password_mobile_old));
            assertEquals(View.GONE, find.findViewById(R.id.et_password_mobile).getVisibility());
            click(find.findViewById(R.id.btn_password_captcha));
            waitFor(() -> backend.lastSmsCode(carol.mobile) != null);
            type(find, R.id.et_password_captcha, backend.lastSmsCode(carol.mobile));
            click(find.findViewById(R.id.btn_password_find));
            waitFor(() -> secondStep(find));
            // Back on step two returns to step one without finishing the activity.
            find.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(!secondStep(find) && !find.isFinishing());
            assertEquals(find.getString(R.string.tv_password_find_first), text(find, R.id.tv_password_find));

            // The code is still in its field, so pressing the button again verifies it and reopens
            // step two.
            click(find.findViewById(R.id.btn_password_find));
            waitFor(() -> secondStep(find));
            submitPasswords(find, "111111", "111111");
            waitFor(() -> find.isFinishing());
            assertEquals(Backend.md5("111111"), carol.payPw);
        } finally {
            carol.payPw = old;
        }
    }
}
