/*
 * A two-step password recovery screen. Step one checks an SMS captcha for a mobile number: for
 * logged-in users (is_login equal to "logined") this is the stored "phone" value, otherwise the
 * user types it. Step two takes a new password twice, MD5-hashes both entries and sends them to
 * resetPassword or resetAccountPassword, depending on the "source" intent extra. The submit
 * button's text also tracks the current step, and showSecondStep and backToFirstStep switch the
 * layouts and that text together. A CaptchaCountDownTimer posts tick and finish messages to
 * messageHandler, which drives the captcha button. A "time" preference can resume a countdown when
 * the screen opens.
 */
package com.briteren.chaungxinmei.mine.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.utils.CaptchaCountDownTimer;
import com.briteren.chaungxinmei.utils.Md5Utils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class PassFindActivity extends BaseActivity {

    /**
     * Callers put LOGIN_SOURCE or PAY_SOURCE under this extra key, and the step-two submit
     * compares it to pick the login-password or pay-password reset.
     */
    public static final String SOURCE_KEY = "source";
    public static final String LOGIN_SOURCE = "login";
    public static final String PAY_SOURCE = "pay";

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_password_find);
        titleBar = new TitleBarHolder(this.getWindow().getDecorView());
        titleText = (TextView) this.findViewById(R.id.tv_password_find);
        firstStepLayout = (LinearLayout) this.findViewById(R.id.ll_password_find_first);
        oldMobileText = (TextView) this.findViewById(R.id.tv_password_mobile_old);
        mobileEdit = (EditText) this.findViewById(R.id.et_password_mobile);
        captchaEdit = (EditText) this.findViewById(R.id.et_password_captcha);
        captchaButton = (Button) this.findViewById(R.id.btn_password_captcha);
        secondStepLayout = (LinearLayout) this.findViewById(R.id.ll_password_find_second);
        newPasswordEdit = (EditText) this.findViewById(R.id.et_password_set);
        confirmPasswordEdit = (EditText) this.findViewById(R.id.et_password_sure);
        submitButton = (Button) this.findViewById(R.id.btn_password_find);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.title_password_find);
        firstStepLayout.setVisibility(View.VISIBLE);
        titleText.setText(R.string.tv_password_find_first);

        // For logged-in users the stored number is shown masked rather than editable:
        // "13812345678" becomes "138****5678" through substring(0, 3) and substring(7, 11).
        if (preferences.getString("is_login", "").equals("logined")) {
            oldMobileText.setVisibility(View.VISIBLE);
            mobileEdit.setVisibility(View.GONE);
            boundMobile = preferences.getString("phone", "");
            oldMobileText.setText("当前手机号：" + boundMobile.substring(0, 3) + "****"
                    + boundMobile.substring(7, 11));
        } else {
            oldMobileText.setVisibility(View.GONE);
            mobileEdit.setVisibility(View.VISIBLE);
        }
        submitButton.setText(R.string.btn_mobile_bind_next);
        secondStepLayout.setVisibility(View.GONE);

        // A value of -1 means no countdown is in progress, and the finish handler writes -1 back.
        // Any other value restarts the countdown from that many seconds, for example 25 gives
        // 25000 ms ticking every 1000 ms, except that 1 is replaced by a full 60.
        int timeLeft = preferences.getInt("time", -1);
        if (timeLeft != -1) {
            if (timeLeft == 1) timeLeft = 60;
            // The button stays disabled until messageHandler receives MSG_FINISH and turns it back
            // on.
            captchaButton.setEnabled(false);
            captchaTimer = new CaptchaCountDownTimer(timeLeft * 1000, 1000, messageHandler);
            captchaTimer.start();
        }

    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar's back action uses the same step logic as the hardware back key,
                // so on step two it returns to step one instead of closing.
                backToFirstStep();
            }
        });
        captchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In both accepted branches the button is disabled and the 60-second timer starts
                // before the request is sent. sendCaptcha's onError cancels and finishes the timer
                // again if the request fails.
                if (preferences.getString("is_login", "").equals("logined")) {
                    captchaButton.setEnabled(false);
                    captchaTimer = new CaptchaCountDownTimer(60 * 1000, 1000,
                            messageHandler);
                    captchaTimer.start();
                    sendCaptcha(boundMobile);
                } else {
                    if (TextUtils.isEmpty(mobileEdit.getText().toString())) {
                        showToast(R.string.hint_et_password_phone);
                    } else if (mobileEdit.getText().toString().trim().length() == 11) {
                        captchaButton.setEnabled(false);
                        captchaTimer = new CaptchaCountDownTimer(60 * 1000, 1000,
                                messageHandler);
                        captchaTimer.start();
                        sendCaptcha(mobileEdit.getText().toString().trim());
                    } else {
                        showToast(R.string.prompt_phone_error);
                    }
                }
            }
        });
        captchaEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The submit button is enabled, and given the active background, only while the
                // captcha field holds non-blank text. Clearing the field disables it again.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    submitButton.setBackgroundResource(R.drawable.bg_oval_main);
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setBackgroundResource(R.drawable.bg_btn_clickable_false);
                    submitButton.setEnabled(false);
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current step is read from the button's label. A label equal to
                // btn_mobile_bind_next means step one, so changing either string resource or the
                // setText calls changes which branch runs.
                if (submitButton.getText().toString()
                        .equals(getResources().getString(R.string.btn_mobile_bind_next))) {
                    if (preferences.getString("is_login", "").equals("logined")) {
                        verifyCaptcha(boundMobile);
                        showLoading();
                    } else {
                        if (TextUtils.isEmpty(mobileEdit.getText().toString().trim())) {
                            showToast(R.string.hint_et_password_phone);
                        } else if (mobileEdit.getText().toString().trim()
                                .length() != 11) {
                            // A number of the wrong length shows the same hint as an empty one,
                            // not the prompt_phone_error message the captcha button uses.
                            showToast(R.string.hint_et_password_phone);
                        } else {
                            verifyCaptcha(mobileEdit.getText().toString()
                                    .trim());
                            showLoading();
                        }
                    }
                } else if (submitButton.getText().toString()
                        .equals(getResources().getString(R.string.tv_submit))) {
                    try {
                        String newPassword = newPasswordEdit.getText()
                                .toString().trim();
                        String confirmPassword = confirmPasswordEdit.getText()
                                .toString().trim();
                        if (validatePasswords(newPassword, confirmPassword)) {
                            // A login source resets the login password and a pay source resets the
                            // pay password. Both receive MD5 hashes of the two entries, not the
                            // typed text.
                            if (PassFindActivity.this.getIntent() != null && PassFindActivity.this.getIntent().getStringExtra(SOURCE_KEY).equals(LOGIN_SOURCE)) {
                                resetLoginPassword(Md5Utils.md5(newPassword), Md5Utils.md5
                                        (confirmPassword));
                            } else if (PassFindActivity.this.getIntent() != null && PassFindActivity.this.getIntent().getStringExtra(SOURCE_KEY).equals(PAY_SOURCE)) {
                                resetPayPassword(Md5Utils.md5(newPassword), Md5Utils.md5
                                        (confirmPassword));
                            }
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

            }
        });

    }

    /**
     * Asks the server to send a code to the given number, with the fixed second argument "5".
     * Success shows nothing, since the countdown is already running; only error codes 00001 and
     * 00002 show the server's message.
     */
    private void sendCaptcha(String phone) {
        RetrofitClient
                .getInstance()
                .createService(ApiService.class)
                .sendMsg(phone, "5")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        // The countdown stops and ends as it would on its own.
                        if (captchaTimer != null) {
                            captchaTimer.cancel();
                            captchaTimer.onFinish();
                        }
                        showToast("获取验证码失败，请检查网络");
                    }

                    @Override
                    public void onCompleted() {
                    }

                    public void handleResponse(BaseResponse response) {
                        // Failures with any other error code are silent; the countdown keeps
                        // running.
                        if (!response.getCode().equals("1")) {
                            if (response.getErrorCode().equals("00001")) {
                                showToast(response.getErrorMsg());
                            }
                            if (response.getErrorCode().equals("00002")) {
                                showToast(response.getErrorMsg());
                            }
                        }
                    }
                });
    }

    /**
     * Only asks the server whether the typed captcha matches the number. No password is changed
     * here, and the same captcha is sent again by both reset requests in step two.
     */
    private void verifyCaptcha(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("msg", captchaEdit.getText().toString().trim());
        RetrofitClient.getInstance().createService(ApiService.class).validateMsg(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        // A network error only removes the spinner. The screen stays on step one
                        // with no message.
                        hideLoading();
                    }

                    @Override
                    public void onCompleted() {
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            showSecondStep();
                        } else if (response.getErrorCode().equals("20001")) {
                            showToast(response.getErrorMsg());
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * The captcha text and phone field are left as they are, because both reset requests read them
     * again when step two is submitted.
     */
    private void showSecondStep() {
        firstStepLayout.setVisibility(View.GONE);
        if (preferences.getString("is_login", "").equals("logined")) {
            oldMobileText.setVisibility(View.GONE);
        }
        secondStepLayout.setVisibility(View.VISIBLE);
        titleText.setText(R.string.tv_password_find_second);
        newPasswordEdit.setHint(getResources().getString(
                R.string.hint_et_password_new));
        confirmPasswordEdit.setHint(getResources().getString(
                R.string.hint_et_password_sure));
        // Changing the label routes the next submit click to the password branch of the click
        // handler.
        submitButton.setText(R.string.tv_submit);
    }

    /**
     * Checks run in order: either field empty, then the first password shorter than 6 characters,
     * then a mismatch. For example "abc12"/"abc12" fails on length and "abc123"/"abc124" fails on
     * mismatch. The first failure shows its toast and returns false.
     */
    private boolean validatePasswords(String password, String confirmPassword) {
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
            showToast(R.string.prompt_password_no_empty);
        } else if (password.length() < 6) {
            showToast(R.string.prompt_password_length);
        } else if (!(password.equals(confirmPassword))) {
            showToast(R.string.prompt_password_equal_sure);
        } else {
            return true;
        }
        return false;
    }

    /**
     * 根据验证码重置登录密码
     */
    private void resetLoginPassword(String password, String repassword) {
        // The mobile number comes from the same place step one used, the stored number when logged
        // in or the typed field otherwise, so it matches the number the captcha was verified
        // against.
        Map<String, String> params = new HashMap<>();
        if (preferences.getString("is_login", "").equals("logined")) {
            params.put("mobile", boundMobile);
        } else {
            params.put("mobile", mobileEdit.getText().toString().trim());
        }
        params.put("msg", captchaEdit.getText().toString().trim());
        params.put("password", password);
        params.put("repassword", repassword);

        RetrofitClient.getInstance().createService(ApiService.class)
                .resetPassword(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                    }

                    @Override
                    public void onCompleted() {
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            // On code "1" the user sees a success toast and the screen closes. Any
                            // other code shows the server's error message.
                            onLoginPasswordReset();
                        } else {
                            showToast(response.getErrorMsg());
                        }
                        hideLoading();
                    }
                });
    }

    private void onLoginPasswordReset() {
        showToast("密码成功找回");
        finish();
    }

    /**
     * 根据验证码重置安全密码
     */
    private void resetPayPassword(String password, String repassword) {
        // Unlike the login reset, this request carries the session's user_id and token and always
        // uses boundMobile, which initData assigns only for logged-in users.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("token", preferences.getString("user_token", ""));
        params.put("mobile", boundMobile);
        params.put("msg", captchaEdit.getText().toString().trim());
        params.put("password", password);
        params.put("repassword", repassword);

        RetrofitClient.getInstance().createService(ApiService.class)
                .resetAccountPassword(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e=" + e.toString());
                        hideLoading();
                    }

                    @Override
                    public void onCompleted() {
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            onPayPasswordReset();
                        } else {
                            // The same two error codes used elsewhere show the server's message
                            // and open LoginActivity without finishing this screen.
                            if (response.getErrorCode().equals("10001") || response.getErrorCode().equals
                                    ("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(PassFindActivity.this, LoginActivity.class));
                            } else {
                                showToast(response.getErrorMsg());
                            }
                        }
                        hideLoading();
                    }

                });
    }

    private void onPayPasswordReset() {
        showToast("密码成功找回");
        finish();
    }

    /**
     * The Handler is built during activity construction on the main thread, so its messages are
     * handled there and can update the button.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // MSG_TICK：倒计时进行中，按钮显示剩余时间
            if (msg.what == CaptchaCountDownTimer.MSG_TICK) {
                // Tick messages carry the button text in obj, and it replaces the label on each
                // interval.
                captchaButton.setText(msg.obj.toString());
            } else if (msg.what == CaptchaCountDownTimer.MSG_FINISH) {
                captchaButton.setEnabled(true);
                captchaButton.setText(msg.obj.toString());
                // Writing -1 clears the saved countdown, so the next launch of this screen does
                // not restart it.
                preferences.edit().putInt("time", -1).apply();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event (repeat count 0) is handled here and consumed. Repeats
        // from a held key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            backToFirstStep();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backToFirstStep() {
        // The screen closes only when step one is already showing. From step two it restores step
        // one's layout, label and number field, and the entered captcha and number are kept.
        if (firstStepLayout.getVisibility() == View.VISIBLE) {
            finish();
        } else {
            firstStepLayout.setVisibility(View.VISIBLE);
            titleText.setText(R.string.tv_password_find_first);
            if (preferences.getString("is_login", "").equals("logined")) {
                oldMobileText.setVisibility(View.VISIBLE);
                mobileEdit.setVisibility(View.GONE);
            } else {
                oldMobileText.setVisibility(View.GONE);
                mobileEdit.setVisibility(View.VISIBLE);
            }
            submitButton.setText(R.string.btn_mobile_bind_next);
            secondStepLayout.setVisibility(View.GONE);
        }
    }

    public TitleBarHolder titleBar;
    private TextView titleText;// 当前步骤的说明文字
    private LinearLayout firstStepLayout;// 输入账号和验证码的布局
    private TextView oldMobileText;// 原绑定的手机号码，仅已登录用户显示
    private EditText mobileEdit;// 未登录时，输入绑定的手机号码
    private EditText captchaEdit;// 收到的短信验证码
    private Button captchaButton; // 发送验证码
    private LinearLayout secondStepLayout;// 显示重置密码的布局
    private EditText newPasswordEdit;// 输入新密码
    private EditText confirmPasswordEdit;// 再次确认密码
    private Button submitButton;// 提交或下一步的按钮
    private CaptchaCountDownTimer captchaTimer;// 获取验证码的计时器
    /**
     * Read for is_login, phone, user_id, user_token and time, and written only for time.
     */
    public SharedPreferences preferences = PrefsManager.getInstance().getPreferences();

    /**
     * Assigned only in initData's logged-in branch, so it is null for users who are not logged in.
     */
    private String boundMobile;// 绑定的手机号码，仅已登录用户有

}
