/*
 * Lets a signed-in user change either the login password or the pay password, chosen by the
 * "source" extra in the launching intent. initView binds the views, initData turns the extra into
 * a title and a type code, and bindListeners wires the back, forgot-password and confirm actions,
 * which read fields filled by the two earlier steps. On confirm the three entries are validated,
 * passed through Md5Utils.md5 and sent with the stored user id and token. The reply either closes
 * the screen, opens the login screen or shows the server's message, and onDestroy cancels a
 * request still in flight.
 */
package com.briteren.chaungxinmei.mine.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.utils.Md5Utils;

import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.Subscription;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能:密码修改
 */

public class PassModifyActivity extends BaseActivity {

    //用于区分修改的密码类型
    public static final String EXTRA_SOURCE = "source";
    /**
     * Accepted values of EXTRA_SOURCE; they are matched with equals, so the match is
     * case-sensitive and any other value matches neither branch in initData.
     */
    public static final String SOURCE_LOGIN = "login";
    public static final String SOURCE_PAY = "pay";

    private TitleBarHolder titleBar;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText surePasswordEdit;
    private TextView forgetView;
    private Button confirmButton;

    /**
     * Type code sent to the server as "type": "1" for the login password, "2" for the pay
     * password; the forgot-password link also uses it to pick the source it passes on.
     */
    private String accountType; //修改的账户密码类型
    /**
     * Kept so onDestroy can cancel an in-flight request and stop its callbacks from toasting or
     * finishing a destroyed activity.
     */
    private Subscription modifySubscription;
    //SharedPreferences
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();

    @Override
    protected void initView(Bundle savedInstanceState) {

        setContentView(R.layout.activity_password_modify);
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        oldPasswordEdit = (EditText) findViewById(R.id.et_password_old);
        newPasswordEdit = (EditText) findViewById(R.id.et_password_new);
        surePasswordEdit = (EditText) findViewById(R.id.et_password_sure);
        forgetView = (TextView) findViewById(R.id.tv_password_forget);
        confirmButton = (Button) findViewById(R.id.btn_password_sure);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Both branches read the same extra; a source other than "login" or "pay" leaves
        // accountType null and the title as the layout sets it.
        if (getIntent() != null && getIntent().getStringExtra(EXTRA_SOURCE).equals(SOURCE_LOGIN)) {
            titleBar.titleText.setText(R.string.title_password_login_modify);
            accountType = "1";
        } else if (getIntent() != null && getIntent().getStringExtra(EXTRA_SOURCE).equals(SOURCE_PAY)) {
            titleBar.titleText.setText(R.string.title_password_pay_modify);
            accountType = "2";
        }
    }


    @Override
    protected void bindListeners() {

        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        forgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PassModifyActivity.this, PassFindActivity.class);

                // Passes the same password kind on to PassFindActivity, using the literal key and
                // values that EXTRA_SOURCE and the SOURCE_ constants hold.
                if (accountType.equals("1")) {
                    intent.putExtra("source", "login");
                } else if (accountType.equals("2")) {
                    intent.putExtra("source", "pay");
                }

                startActivity(intent);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Md5Utils.md5 declares these checked exceptions; if one is thrown only the stack
                // trace is printed, submitChange is never called and showLoading is never reached.
                try {
                    // Entries are trimmed, so spaces at either end never count toward the password
                    // and a field holding only spaces is treated as empty.
                    String oldPassword = oldPasswordEdit.getText().toString().trim();
                    String newPassword = newPasswordEdit.getText().toString().trim();
                    String surePassword = surePasswordEdit.getText().toString().trim();

                    //校验输入框
                    if (validateInputs(oldPassword, newPassword, surePassword)) {

                        //提交修改
                        submitChange(Md5Utils.md5(oldPassword), Md5Utils.md5(newPassword), Md5Utils.md5(surePassword));
                        //显示加载
                        showLoading();
                    }
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    //校验输入框
    private boolean validateInputs(String oldPassword, String newPassword, String surePassword) {

        // Checks run in a fixed order and only the first failure is toasted: any empty field, then
        // a new password under 6 characters, then a mismatch with the confirmation. Example: old
        // "abc", new "12345", confirm "12345" fails on length; the old password itself is never
        // length-checked.
        boolean result = false;

        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(surePassword)) {
            showToast(R.string.prompt_password_no_empty);
        } else {

            if (newPassword.length() < 6) {
                showToast(R.string.prompt_password_length);
            } else {

                // The plain text is compared here, before hashing; the server still receives the
                // confirmation separately as repassword.
                if (!newPassword.equals(surePassword)) {
                    showToast(R.string.prompt_password_equal_sure);
                } else {
                    result = true;
                }
            }
        }

        return result;
    }

    //提交修改
    private void submitChange(String oldPassword, String newPassword, String surePassword) {

        // User id and token come from the shared preferences under "user_id" and "user_token"; a
        // missing entry is sent as an empty string, not omitted.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("token", prefs.getString("user_token", ""));
        params.put("type", accountType);
        params.put("oldpassword", oldPassword);
        params.put("password", newPassword);
        params.put("repassword", surePassword);

        // The request runs on the io scheduler and its callbacks on the Android main thread, so
        // handleResponse can show toasts, finish and start activities directly.
        modifySubscription = RetrofitClient.getInstance().createService(ApiService.class)
                .modifyPassword(params)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        // The raw Subscriber receives Object; the cast assumes modifyPassword
                        // emits BaseResponse.
                        handleResponse((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only logs and hides the loading indicator; no toast is
                        // shown and the user stays on the screen to retry.
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    //响应处理
                    private void handleResponse(BaseResponse response) {

                        // Code "1" means success: toast, then close. Otherwise either of the two
                        // listed error codes shows the server message and opens LoginActivity
                        // while this screen stays beneath it; any other code only shows the
                        // message.
                        if (response.getCode().equals("1")) {
                            showToast(R.string.prompt_modify_success);
                            finish();
                        } else {
                            if (response.getErrorCode().equals("10001") || response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(PassModifyActivity.this, LoginActivity.class));
                            } else {
                                showToast(response.getErrorMsg());
                            }
                        }

                        // Runs after every branch, including the finish on success, so the
                        // indicator shown by the click handler is dismissed on each response.
                        hideLoading();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Skipped when no request was ever made or the stream has already ended.
        if (modifySubscription != null && !modifySubscription.isUnsubscribed()) {
            modifySubscription.unsubscribe();
        }
        super.onDestroy();
    }

}
