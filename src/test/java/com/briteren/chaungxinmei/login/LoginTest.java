/*
 * Drives LoginActivity through Robolectric for SMS-code login, account-and-password login, input
 * checks and the third-party buttons, and drives MSettingActivity for logging out. Each test types
 * into the screen's fields and clicks. It then waits with waitFor for the asynchronous server
 * answer. Finally it checks the SharedPreferences the app wrote, the next started Intent, and the
 * user records held by backend. RegisterTest reuses the static helpers open, prefs and toast, so
 * changing their signatures affects that file too.
 */
package com.briteren.chaungxinmei.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.briteren.chaungxinmei.AppTest;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.main.MainActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.mine.MSettingActivity;
import com.briteren.chaungxinmei.mine.setting.PassFindActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Log in, third-party login and log out. */
public class LoginTest extends AppTest {

    /**
     * Builds a LoginActivity and runs it through create, start and resume, with the index extra on
     * its intent. The tests expect that index to reappear on the MainActivity intent after login:
     * open(4) leads to index 4 and open(0) to index 0.
     */
    static LoginActivity open(int index) {
        return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("index", index)).setup().get();
    }

    /**
     * Sets the text directly on the view. The cast fails if the id does not belong to an EditText.
     */
    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Reads the same preferences the screens write login state into, so assertions see exactly
     * what was stored.
     */
    static SharedPreferences prefs() {
        return PrefsManager.getInstance().getPreferences();
    }

    /**
     * Compares only the latest toast with a string resource. An earlier toast replaced by a later
     * one can't be checked this way.
     */
    static void toast(Activity a, int res) {
        assertEquals(a.getString(res), ShadowToast.getTextOfLatestToast());
    }

    /** The Mine tab then shows the user's own data from the stand-in. */
    @Test
    public void phoneAndSmsCodeLogsInAndMineShowsTheUser() {
        // The push cid must be stored before login so that it is sent with the request. The test
        // later expects the user record's clientid to equal it.
        prefs().edit().putString("cid", "push-cid-1").apply();
        final String phone = "13800000003";
        final LoginActivity login = open(4);
        type(login, R.id.et_login1, phone);
        click(login.findViewById(R.id.btn_login_captcha));
        // The code is produced asynchronously. Waiting until backend holds it ensures the request
        // has arrived before the code is read back.
        waitFor(() -> backend.lastSmsCode(phone) != null);
        // With only the phone filled in, the login button must still be disabled.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.et_login2, backend.lastSmsCode(phone));
        click(login.findViewById(R.id.btn_login));
        // A successful login finishes the activity. Waiting for that ensures the preferences are
        // written before they are read.
        waitFor(() -> login.isFinishing());

        Backend.User user = backend.user(phone);
        assertEquals(String.valueOf(user.id), prefs().getString("user_id", ""));
        assertEquals(user.token, prefs().getString("user_token", ""));
        assertEquals("push-cid-1", user.clientid);
        // The MainActivity intent combines NEW_TASK with CLEAR_TASK, so the login screen is
        // dropped from the task. It also forwards the index given to open.
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("index", 0));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());

        // Launching MainActivity with that intent shows index 4. The nickname view is filled only
        // after a fetch, hence the wait.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> text(main, R.id.tv_mine_nickname).equals(user.nickname));
    }

    @Test
    public void phoneLoginChecksThePhoneAndTheServerAnswers() {
        LoginActivity login = open(0);
        // Asking for a code with an empty phone field only shows the hint toast; the check happens
        // before any request.
        click(login.findViewById(R.id.btn_login_captcha));
        toast(login, R.string.hint_et_login_phone);
        // Ten digits is one short of a mobile number. The click is refused at once with the
        // phone-error toast, which is why no wait is needed.
        type(login, R.id.et_login1, "1380000000");
        type(login, R.id.et_login2, "123456");
        click(login.findViewById(R.id.btn_login));
        toast(login, R.string.prompt_phone_error);

        // The number is well formed but unknown to backend, so the server refuses to send a code
        // and the test waits for that message.
        type(login, R.id.et_login1, "13912345678");
        click(login.findViewById(R.id.btn_login_captcha));
        waitFor(() -> "该手机号尚未注册".equals(ShadowToast.getTextOfLatestToast()));
        // This user is known, but the code is wrong. The failed login must leave the activity open
        // and is_login at its empty default.
        type(login, R.id.et_login1, "13800000002");
        type(login, R.id.et_login2, "000000x");
        click(login.findViewById(R.id.btn_login));
        waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("", prefs().getString("is_login", ""));
    }

    @Test
    public void accountAndPasswordLogsIn() {
        final LoginActivity login = open(0);
        // Switches the page to account mode, where field 1 takes an account name and field 2 a
        // password.
        click(login.findViewById(R.id.ll_login_user));
        type(login, R.id.et_login1, "root");
        type(login, R.id.et_login2, "1234567");
        click(login.findViewById(R.id.btn_login));
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // With the seed password the same account logs in. The stored token, the phone, role 3 and
        // the forwarded index 0 all come from this login.
        type(login, R.id.et_login2, Backend.SEED_PASSWORD);
        click(login.findViewById(R.id.btn_login));
        waitFor(() -> login.isFinishing());
        assertEquals(backend.user("root").token, prefs().getString("user_token", ""));
        assertEquals(Backend.SEED_PHONE, prefs().getString("phone", ""));
        assertEquals(3, prefs().getInt("user_role", 0));
        assertEquals(0, nextStarted().getIntExtra("index", -1));
    }

    @Test
    public void aUserIdOfTenMillionOrMoreIsStoredWhole() {
        // Raises the user's id to eight digits before login, so it must be stored as exactly
        // "12345678" and not cut or reformatted.
        backend.user("13800000003").id = 12345678;
        final LoginActivity login = open(0);
        click(login.findViewById(R.id.ll_login_user));
        type(login, R.id.et_login1, "13800000003");
        type(login, R.id.et_login2, Backend.SEED_PASSWORD);
        click(login.findViewById(R.id.btn_login));
        waitFor(() -> login.isFinishing());
        assertEquals("12345678", prefs().getString("user_id", ""));
    }

    @Test
    public void accountLoginChecksEmptyFieldsAndForgotOpensRecovery() {
        LoginActivity login = open(0);
        click(login.findViewById(R.id.ll_login_user));
        // Only the password is filled in, so the empty-account check fires with its hint toast.
        type(login, R.id.et_login2, "123456");
        click(login.findViewById(R.id.btn_login));
        toast(login, R.string.hint_et_login_nickname);

        // The forgot-password link starts PassFindActivity with source set to login.
        click(login.findViewById(R.id.tv_login_password_forget));
        Intent find = nextStarted();
        assertEquals(PassFindActivity.class.getName(), find.getComponent().getClassName());
        assertEquals("login", find.getStringExtra("source"));
    }

    @Test
    public void thirdPartyLoginSaysTheClientIsNotInstalled() {
        LoginActivity login = open(0);
        // Each third-party button here only shows its prompt toast. Nothing is stored in
        // preferences and no activity is started.
        click(login.findViewById(R.id.img_login_qq));
        toast(login, R.string.prompt_auth_qq);
        click(login.findViewById(R.id.img_login_weixin));
        toast(login, R.string.prompt_auth_weixin);
        assertEquals("", prefs().getString("is_login", ""));
        assertNull(nextStarted());
    }

    @Test
    public void quitInSettingsLogsOutOnTheServer() {
        // loginAs signs carol in and returns her backend record; her id is used after logout.
        Backend.User carol = loginAs("13800000004");
        final MSettingActivity setting = Robolectric.buildActivity(MSettingActivity.class).setup().get();
        click(setting.findViewById(R.id.btn_setting_quit));
        // Quitting first shows a confirmation dialog with prompt_quit_login, and only its confirm
        // button logs out.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(setting.getString(R.string.prompt_quit_login),
                ((android.widget.TextView) dialog.findViewById(R.id.tv_dialog_prompt)).getText().toString());
        click(dialog.findViewById(R.id.btn_dialog_confirm));
        waitFor(() -> setting.isFinishing());
        // Logout sets is_login to no_login, empties the local token and leaves carol's backend
        // token null.
        assertEquals("no_login", prefs().getString("is_login", ""));
        assertEquals("", prefs().getString("user_token", ""));
        assertNull(backend.user(carol.id).token);
    }
}
