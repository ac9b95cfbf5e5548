/*
 * Drives the profile screens under Robolectric against the test backend. Each test logs in as a
 * seeded user and builds MInfoActivity, or a screen it starts, from the Intent captured with
 * nextStarted. It clicks through the UI and checks both the widgets and the fields of the
 * Backend.User record the backend holds. Results from the gallery and the crop screen are fed back
 * through the shadow activity's receiveResult. Tests write straight into the shared user record,
 * so each one that changes a field puts the seeded value back in a finally block for later tests.
 * ShopEntriesTest and SecurityTest also call the text helper at the bottom.
 */
package com.briteren.chaungxinmei.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.briteren.chaungxinmei.AppTest;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.mine.setting.MobileBindActivity;
import com.briteren.chaungxinmei.mine.setting.NameEditActivity;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Edit the profile (portrait, birthday, sex, nickname) and change the mobile number. */
public class ProfileTest extends AppTest {

    /**
     * Picks a picture from the album through the app's source popup, then answers the crop screen
     * as uCrop does (uCrop crops natively, which the host cannot run): the cropped file is written.
     */
    static byte[] pickAndCrop(Activity activity, View anchor, String name) throws IOException {
        // Camera permission is granted first, so clicking the anchor opens the source popup
        // instead of asking for permission; deniedCameraOffersTheAppSettings covers the denied
        // branch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(anchor);
        // The popup opened by the click is taken as the latest one the application shadow
        // recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(popup.getContentView().findViewById(R.id.fl_pop_portrait_photo));
        // Choosing the album must start an ACTION_PICK intent, and the test answers that intent as
        // the gallery.
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked file holds only the name in UTF-8; the test later checks that the backend got
        // the cropped bytes, not these.
        File source = new File(activity.getCacheDir(), name + "-src.png");
        Files.write(source.toPath(), name.getBytes("UTF-8"));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        // The pick result makes the activity start the crop screen, and its output URI says where
        // the cropped image must be.
        Intent crop = nextStarted();
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        byte[] cropped = (name + "-cropped").getBytes("UTF-8");
        // The output file must be written here because the result below carries only its URI; for
        // name "portrait" the file holds the bytes of "portrait-cropped".
        Files.write(new File(out.getPath()).toPath(), cropped);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        // Returned so the caller can compare it byte for byte with what the backend stored.
        return cropped;
    }

    @Test
    public void portraitGoesThroughPickerCropAndObjectStorage() throws Exception {
        // Keeps the old headimg so the finally block can restore it on the shared user record.
        final Backend.User u = loginAs("13800000005");
        String oldHead = u.headimg;
        try {
            final MInfoActivity info = Robolectric.buildActivity(MInfoActivity.class).setup().get();
            // The profile loads asynchronously, so the test waits for the seeded nickname before
            // it checks the other rows.
            waitFor(() -> text(info, R.id.tv_mine_nickname).equals("小刚"));
            // The mobile row masks the middle four digits: 13800000005 shows as 138****0005.
            assertEquals("138****0005", text(info, R.id.tv_mine_mobile));
            // With no birthday set, the row shows the set-birthday prompt string instead of a
            // date.
            assertEquals(info.getString(R.string.tv_info_birthday_set), text(info, R.id.tv_mine_birthday));
            byte[] cropped = pickAndCrop(info, info.findViewById(R.id.fl_mine_portrait_update), "portrait");
            // The upload counts as done once the user's headimg turns into a key with the
            // appImage/ prefix.
            waitFor(() -> u.headimg.startsWith("appImage/"));
            // The object stored under "data/" plus that key must equal the cropped bytes returned
            // by pickAndCrop.
            assertArrayEquals(cropped, backend.object("data/" + u.headimg));
            // the address the server hands out for the new portrait serves it
            assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(backend.url() + "/app-images/data/" + u.headimg).openConnection()).getResponseCode());
        } finally {
            // Restores the portrait key even when an assertion above fails.
            u.headimg = oldHead;
        }
    }

    @Test
    public void birthdayAndSexAreSaved() {
        final Backend.User u = loginAs("13800000005");
        try {
            final MInfoActivity info = Robolectric.buildActivity(MInfoActivity.class).setup().get();
            // The finally block resets sex to 0, which shows as the hidden option; waiting for it
            // also means the profile has loaded.
            waitFor(() -> ((RadioButton) info.findViewById(R.id.rb_mine_sex_hidden)).isChecked());
            click(info.findViewById(R.id.fl_mine_birthday));
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // Confirming the date popup without changing it saves its initial date, which the test
            // expects to be 1990-01-01.
            click(popup.getContentView().findViewById(R.id.pop_sure));
            waitFor(() -> text(info, R.id.tv_mine_birthday).equals("1990-01-01"));
            assertEquals("1990-01-01", u.birthday);
            click(info.findViewById(R.id.rb_mine_sex_female));
            // Picking the female button saves sex 2 with no confirm step.
            waitFor(() -> u.sex == 2);
        } finally {
            // Birthday and sex are reset to the empty string and 0 for the following tests.
            u.birthday = "";
            u.sex = 0;
        }
    }

    @Test
    public void nicknameEditorSavesAndUpdatesProfile() {
        final Backend.User u = loginAs("13800000005");
        try {
            final MInfoActivity info = Robolectric.buildActivity(MInfoActivity.class).setup().get();
            waitFor(() -> text(info, R.id.tv_mine_nickname).equals("小刚"));
            click(info.findViewById(R.id.fl_mine_name));
            Intent edit = nextStarted();
            // The editor receives the current nickname through the "nickname" extra.
            assertEquals("小刚", edit.getStringExtra("nickname"));
            // Built from the captured intent, so the editor starts with the same extras the
            // profile screen sent.
            NameEditActivity editor = Robolectric.buildActivity(NameEditActivity.class, edit).setup().get();
            EditText field = (EditText) editor.findViewById(R.id.et_nickname);
            field.setText("   ");
            // Input made only of spaces keeps the confirm button disabled.
            assertFalse(editor.findViewById(R.id.btn_nickname_sure).isEnabled());
            // Twelve characters are typed; the asserts below expect only the first ten to be saved
            // and shown.
            field.setText("新的昵称名字超过十个字了");
            click(editor.findViewById(R.id.btn_nickname_sure));
            waitFor(() -> editor.isFinishing());
            assertEquals(editor.getString(R.string.prompt_modify_success), ShadowToast.getTextOfLatestToast());
            assertEquals("新的昵称名字超过十个", u.nickname);
            // The profile screen shows the new name without being rebuilt, so it picks up the
            // change on its own.
            assertEquals("新的昵称名字超过十个", text(info, R.id.tv_mine_nickname));
        } finally {
            // Puts the seeded nickname back on the shared user.
            u.nickname = "小刚";
        }
    }

    @Test
    public void deniedCameraOffersTheAppSettings() {
        loginAs("13800000005");
        MInfoActivity info = Robolectric.buildActivity(MInfoActivity.class).setup().get();
        click(info.findViewById(R.id.fl_mine_portrait_update));
        // Without a granted camera permission, the click asks for CAMERA instead of opening the
        // source popup.
        assertEquals(Manifest.permission.CAMERA, shadowOf(info).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered straight to onRequestPermissionsResult with request code 256.
        info.onRequestPermissionsResult(256, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial shows a dialog with the permission prompt, and the test confirms it.
        ShopEntriesTest.confirm(info.getString(R.string.prompt_permission_graph));
        // Confirming opens the system app-details settings screen.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
        // The dialog is dismissed after the settings screen is started.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void mobileChangeVerifiesOldThenBindsNew() {
        final Backend.User u = loginAs("13800000005");
        try {
            MInfoActivity info = Robolectric.buildActivity(MInfoActivity.class).setup().get();
            click(info.findViewById(R.id.fl_mine_mobile));
            final MobileBindActivity bind = Robolectric.buildActivity(MobileBindActivity.class, nextStarted()).setup().get();
            // The change screen shows the current number masked in the same way as the profile
            // row.
            assertEquals("当前手机号：138****0005", text(bind, R.id.tv_mobile_old));
            click(bind.findViewById(R.id.btn_mobile_captcha));
            // The first captcha goes to the current number, and the backend keeps the last code
            // sent per number.
            waitFor(() -> backend.lastSmsCode("13800000005") != null);
            EditText captcha = (EditText) bind.findViewById(R.id.et_mobile_captcha);
            // Types a code that surely differs from the real one: 000000, or 111111 when 000000 is
            // the real code.
            captcha.setText("000000".equals(backend.lastSmsCode("13800000005")) ? "111111" : "000000");
            click(bind.findViewById(R.id.btn_mobile_bind));
            // A wrong code is rejected by the server, so the error toast is waited for.
            waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
            captcha.setText(backend.lastSmsCode("13800000005"));
            click(bind.findViewById(R.id.btn_mobile_bind));
            // Passing the first step shows the new-number captcha button and switches the prompt
            // to the second-step text.
            waitFor(() -> bind.findViewById(R.id.btn_mobile_new_captcha).getVisibility() == View.VISIBLE);
            assertEquals(bind.getString(R.string.prompt_mobile_bind_second), text(bind, R.id.tv_mobile_prompt));

            EditText phone = (EditText) bind.findViewById(R.id.et_mobile);
            // The new number is checked before any request: an empty field gives the phone hint
            // toast.
            click(bind.findViewById(R.id.btn_mobile_new_captcha));
            assertEquals(bind.getString(R.string.hint_et_login_phone), ShadowToast.getTextOfLatestToast());
            phone.setText("1390000");
            click(bind.findViewById(R.id.btn_mobile_new_captcha));
            // A seven-digit number gives the phone error toast.
            assertEquals(bind.getString(R.string.prompt_phone_error), ShadowToast.getTextOfLatestToast());
            phone.setText("13900000005");
            click(bind.findViewById(R.id.btn_mobile_new_captcha));
            // Once a code is requested, the button is disabled and counts down from 60 seconds.
            assertFalse(bind.findViewById(R.id.btn_mobile_new_captcha).isEnabled());
            // The label can read 59s if one tick has already run by the time it is read.
            assertTrue(text(bind, R.id.btn_mobile_new_captcha).matches("(59|60)s"));
            waitFor(() -> backend.lastSmsCode("13900000005") != null);
            captcha.setText(backend.lastSmsCode("13900000005"));
            click(bind.findViewById(R.id.btn_mobile_bind));
            waitFor(() -> bind.isFinishing());
            assertEquals(bind.getString(R.string.prompt_bind_success), ShadowToast.getTextOfLatestToast());
            // Binding updates both the backend user and the "phone" value kept in preferences.
            assertEquals("13900000005", u.mobile);
            assertEquals("13900000005", PrefsManager.getInstance().getPreferences().getString("phone", ""));
        } finally {
            // Restores the original number on the shared user record.
            u.mobile = "13800000005";
        }
    }

    /**
     * Casts the found view to TextView, so the id must name a TextView or a subclass such as
     * Button; the root can be a row view or a dialog's decor view.
     */
    static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }
}
