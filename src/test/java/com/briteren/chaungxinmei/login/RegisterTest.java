/*
 * Exercises registration on the register fragment of LoginActivity, and the phone binding that
 * follows a third-party login without a phone. Helpers find the register page's root view, fill
 * its fields, request an SMS code and read it back from backend, and open the agreement dialog to
 * accept or decline. The tests feed input in the order the screen checks it: referrer phone, own
 * phone, agreement, then the server's code and referrer checks. The PhoneBindActivity tests first
 * plant a logged-in state with no phone through preferences and EventReporter, then check that
 * binding creates a user carrying the third-party nickname.
 */
package com.briteren.chaungxinmei.login;

import static com.briteren.chaungxinmei.login.LoginTest.prefs;
import static com.briteren.chaungxinmei.login.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.briteren.chaungxinmei.AppTest;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.main.MainActivity;
import com.briteren.chaungxinmei.utils.auth.EventReporter;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Register on the login screen's register page; bind a phone after a third-party login. */
public class RegisterTest extends AppTest {

    /**
     * Switching to register relabels the header's right action with the login title. The page is
     * then taken from whichever attached fragment is a LoginRegisterFragment, and the test fails
     * if there is none.
     */
    static View registerPage(LoginActivity login) {
        click(login.findViewById(R.id.tv_login_right));
        assertEquals(login.getString(R.string.title_login), text(login, R.id.tv_login_right));
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginRegisterFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no register page");
    }

    /**
     * Works like LoginTest.type but looks the field up inside the given page view, because the
     * register and bind fields are reached through such a view.
     */
    static void type(View page, int id, String s) {
        ((EditText) page.findViewById(id)).setText(s);
    }

    /**
     * Clicks the given code button and blocks until backend has recorded a code for that phone. It
     * returns the code so the caller can type it in.
     */
    static String sms(View page, int button, final String phone) {
        click(page.findViewById(button));
        waitFor(() -> backend.lastSmsCode(phone) != null);
        return backend.lastSmsCode(phone);
    }

    static void agreement(View page, int button) {
        // Advances the main looper by one second before clicking, so any work posted for that
        // period runs first.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(page.findViewById(R.id.ll_register_protocol));
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = (WebView) dialog.findViewById(R.id.webView);
        // The dialog's WebView must load the protocol page from backend's base url. Confirm
        // accepts the agreement. Cancel leaves it unaccepted, even after an earlier confirm.
        assertEquals(backend.url() + "/api/common/getProtocol", shadowOf(web).getLastLoadedUrl());
        click(dialog.findViewById(button));
    }

    @Test
    public void registerWithReferrerCodeAndAgreementLogsIn() {
        final LoginActivity login = LoginTest.open(4);
        View page = registerPage(login);
        // The referrer phone is bob's, which is why the new user's ref is later compared with
        // bob's id.
        type(page, R.id.et_login_phone_parent, "13800000003");
        type(page, R.id.et_login1, "13900000011");
        type(page, R.id.et_login2, sms(page, R.id.btn_login_captcha, "13900000011"));
        // The first attempt, made without the agreement, is refused at once with the agreement
        // toast.
        click(page.findViewById(R.id.btn_login));
        assertEquals("请同意《示例用户注册协议》", ShadowToast.getTextOfLatestToast());
        agreement(page, R.id.btn_dialog_confirm);
        click(page.findViewById(R.id.btn_login));
        waitFor(() -> login.isFinishing());

        Backend.User user = backend.user("13900000011");
        assertEquals(backend.user("bob").id, user.ref);
        assertEquals(String.valueOf(user.id), prefs().getString("user_id", ""));
        assertEquals("13900000011", prefs().getString("phone", ""));
        // A successful registration leaves like a login does: it goes to MainActivity with index 4
        // forwarded and the task cleared.
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("index", 0));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void registerChecksFieldsAgreementAndServerRefusals() {
        LoginActivity login = LoginTest.open(0);
        View page = registerPage(login);
        // The checks run in field order: an empty referrer, then a 10-digit referrer, then an
        // empty own phone. Each is refused immediately with its toast.
        type(page, R.id.et_login2, "1");
        click(page.findViewById(R.id.btn_login));
        toast(login, R.string.hint_et_login_phone_parent);
        type(page, R.id.et_login_phone_parent, "1380000000");
        click(page.findViewById(R.id.btn_login));
        toast(login, R.string.prompt_phone_error);
        // 13700000000 is well formed, so the referrer passes the local check and the missing own
        // phone is reported instead. Only the server finds out later that no such referrer exists.
        type(page, R.id.et_login_phone_parent, "13700000000");
        click(page.findViewById(R.id.btn_login));
        toast(login, R.string.hint_et_login_phone);

        type(page, R.id.et_login1, "13900000012");
        String code = sms(page, R.id.btn_login_captcha, "13900000012");
        // Confirm followed by cancel leaves the agreement unaccepted, so the next click is refused
        // again.
        agreement(page, R.id.btn_dialog_confirm);
        agreement(page, R.id.btn_dialog_cancel);
        click(page.findViewById(R.id.btn_login));
        assertEquals("请同意《示例用户注册协议》", ShadowToast.getTextOfLatestToast());
        agreement(page, R.id.btn_dialog_confirm);
        // Appending a digit spoils the code. The server reports the wrong code, ahead of the
        // unknown referrer.
        type(page, R.id.et_login2, code + "9");
        click(page.findViewById(R.id.btn_login));
        waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        // With the right code the server still refuses, because of the referrer. No account is
        // created and is_login stays empty.
        type(page, R.id.et_login2, code);
        click(page.findViewById(R.id.btn_login));
        waitFor(() -> "推荐人不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(backend.user("13900000012"));
        assertEquals("", prefs().getString("is_login", ""));
    }

    /** The state a QQ login answered 20003 leaves: logged in, no phone, the identity kept. */
    static void unboundThirdPartyLogin() {
        // Marks the session as logged in with an empty user_id and phone, then records a QQ
        // identity through EventReporter. The nickname passed here is the one the bound user is
        // later given.
        prefs().edit().putString("is_login", "logined").putString("user_id", "").putString("phone", "").apply();
        EventReporter.getInstance().reportThirdPartyLogin("3", "qq-openid-1", "", "QQ用户");
    }

    @Test
    public void homeOpensPhoneBindWhichRegistersTheIdentity() {
        unboundThirdPartyLogin();
        // In this state, setting up MainActivity at once starts PhoneBindActivity.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 0)).setup();
        Intent intent = nextStarted();
        assertEquals(PhoneBindActivity.class.getName(), intent.getComponent().getClassName());
        final PhoneBindActivity bind = Robolectric.buildActivity(PhoneBindActivity.class, intent).setup().get();
        View page = bind.getWindow().getDecorView();
        // Confirm starts disabled. Once the phone and code are typed, clicking it reaches the
        // referrer check.
        assertTrue(!page.findViewById(R.id.btn_phone_confirm).isEnabled());
        click(page.findViewById(R.id.btn_phone_captcha));
        toast(bind, R.string.hint_et_bind_phone);
        type(page, R.id.et_phone, "13900000021");
        type(page, R.id.et_phone_captcha, sms(page, R.id.btn_phone_captcha, "13900000021"));
        // Phone and code are present but the referrer is empty, so confirm is refused locally.
        click(page.findViewById(R.id.btn_phone_confirm));
        toast(bind, R.string.hint_et_login_phone_parent);
        type(page, R.id.et_phone_parent, Backend.SEED_PHONE);
        click(page.findViewById(R.id.btn_phone_confirm));
        waitFor(() -> bind.isFinishing());

        // Binding finishes with the success toast. The created user has the QQ nickname, and its
        // id and phone replace the empty values in preferences.
        toast(bind, R.string.tv_bind_success);
        Backend.User user = backend.user("13900000021");
        assertEquals("QQ用户", user.nickname);
        assertEquals(String.valueOf(user.id), prefs().getString("user_id", ""));
        assertEquals("13900000021", prefs().getString("phone", ""));
    }

    @Test
    public void phoneBindWithoutIdentityGoesBackToLoginAndOutsideTapCloses() {
        // This activity is built without the planted state, so there is no third-party identity to
        // bind.
        PhoneBindActivity bind = Robolectric.buildActivity(PhoneBindActivity.class).setup().get();
        View page = bind.getWindow().getDecorView();
        type(page, R.id.et_phone_parent, Backend.SEED_PHONE);
        type(page, R.id.et_phone, "13900000022");
        type(page, R.id.et_phone_captcha, "123456");
        click(page.findViewById(R.id.btn_phone_confirm));
        // Confirm reports the empty authorization, starts LoginActivity and leaves no dialog
        // showing.
        assertEquals("授权信息为空，请重新授权", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());

        // A tap on the root layout finishes the screen.
        click(page.findViewById(R.id.fl_root));
        assertTrue(bind.isFinishing());
    }
}
