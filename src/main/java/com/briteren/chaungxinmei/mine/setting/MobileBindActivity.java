/*
 * Binds a mobile number to the account, or replaces a stored one in two stages. With no "phone" in
 * preferences, a single step takes a new number and a code and calls rebindMobile. With a stored
 * number, stage one sends a code to that number and checks it with validateMsg; on success the
 * same views are reshaped into stage two, which sends a code to a new number and then calls
 * rebindMobile. The bind button's label holds the stage, and both its click handler and the back
 * handling read it. Two countdowns throttle code requests: a handler-driven timer for
 * captchaButton that can resume from the "time" preference, and captchaTimer for newCaptchaButton.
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
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.custom.CustomCountDownTimer;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.utils.CaptchaCountDownTimer;
import com.briteren.chaungxinmei.utils.StringUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class MobileBindActivity extends BaseActivity {

    public TitleBarHolder titleBar;

    private TextView promptText;
    private TextView oldPhoneText;
    private EditText phoneEdit;
    private EditText captchaEdit;
    private Button captchaButton;
    private Button newCaptchaButton;
    private Button bindButton;

    /**
     * Current countdown for captchaButton; it is replaced on each tap and reports its ticks to
     * handler.
     */
    private CaptchaCountDownTimer countDownHandler;
    /**
     * Holds the stored number in change mode and stays null in plain bind mode; sendCaptcha's
     * target, the oldmobile parameter and the back handling all use it to tell the two modes
     * apart.
     */
    private String oldPhone;
    /**
     * Code typed in stage one, saved when "next" is pressed so that going back from stage two can
     * refill the field.
     */
    private String captchaCode;
    public SharedPreferences prefs = PrefsManager.getInstance().getPreferences();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_info_mobile_bind);
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        promptText = findViewById(R.id.tv_mobile_prompt);
        oldPhoneText = findViewById(R.id.tv_mobile_old);
        phoneEdit = findViewById(R.id.et_mobile);
        captchaEdit = findViewById(R.id.et_mobile_captcha);
        captchaButton = findViewById(R.id.btn_mobile_captcha);
        newCaptchaButton = findViewById(R.id.btn_mobile_new_captcha);
        bindButton = findViewById(R.id.btn_mobile_bind);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A non-empty stored number selects change mode.
        if (!StringUtils.isEmpty(prefs.getString("phone", ""))) {
            titleBar.titleText.setText(R.string.title_mobile_change);
            promptText.setVisibility(View.VISIBLE);
            promptText.setText(R.string.prompt_mobile_bind_first);
            oldPhoneText.setVisibility(View.VISIBLE);
            oldPhone = prefs.getString("phone", "");
            // The mask keeps the first three and the last four of eleven characters, so
            // 13812345678 becomes 138****5678; a stored value shorter than eleven characters makes
            // substring throw.
            oldPhoneText.setText("当前手机号：" + oldPhone.substring(0, 3) + "****" + oldPhone.substring(7, 11));
            phoneEdit.setVisibility(View.GONE);
            bindButton.setText(R.string.btn_mobile_bind_next);
        } else {
            titleBar.titleText.setText(R.string.title_mobile_bind);
            promptText.setVisibility(View.GONE);
            phoneEdit.setHint(R.string.hint_mobile_input);
            bindButton.setText(R.string.btn_mobile_bind_sure);
        }
        // 获取验证码倒计时
        int timeLeft = prefs.getInt("time", -1);
        // -1 means no countdown is pending; any other stored value resumes the timer at that many
        // seconds, so 42 becomes a 42,000 ms run, while a stored 1 becomes a full 60 seconds.
        if (timeLeft != -1) {
            if (timeLeft == 1) {
                timeLeft = 60;
            }
            captchaButton.setEnabled(false);
            countDownHandler = new CaptchaCountDownTimer(timeLeft * 1000, 1000, handler);
            countDownHandler.start();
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

        captchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the timer starts, so repeat taps cannot send a
                // second code. The code goes to the stored old number, or to the typed number when
                // none is stored.
                captchaButton.setEnabled(false);
                // Runs 60 seconds in one-second steps; tick and finish messages arrive on handler,
                // which relabels this button.
                countDownHandler = new CaptchaCountDownTimer(60 * 1000, 1000, handler);
                countDownHandler.start();
                sendCaptcha(oldPhone != null ? oldPhone : phoneEdit.getText().toString().trim());
            }
        });
        newCaptchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new number must be non-empty and exactly eleven characters after trimming
                // before captchaTimer starts and a code is sent; this button is shown once
                // verifyCaptcha moves to stage two.
                if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    showToast(R.string.hint_et_login_phone);
                } else if (phoneEdit.getText().toString().trim().length() != 11) {
                    showToast(R.string.prompt_phone_error);
                } else {
                    captchaTimer.start();
                    sendCaptcha(phoneEdit.getText().toString().trim());
                }
            }
        });
        captchaEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check is untrimmed, so a code field holding only spaces still enables the
                // bind button.
                if (!TextUtils.isEmpty(s.toString())) {
                    bindButton.setBackgroundResource(R.drawable.bg_oval_main);
                    bindButton.setEnabled(true);
                } else {
                    bindButton.setBackgroundResource(R.drawable.bg_btn_clickable_false);
                    bindButton.setEnabled(false);
                }
            }
        });
        // 绑定&换绑
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label selects the action: the "next" label verifies the old number's code
                // and the "sure" label binds the new number, so the two string resources must stay
                // distinct.
                if (bindButton.getText().toString().equals(getResources().getString(R.string.btn_mobile_bind_next))) {
                    // 验证验证码
                    captchaCode = captchaEdit.getText().toString().trim();
                    verifyCaptcha();
                    // showLoading runs after the request is queued, but results are delivered on
                    // the main thread after this handler returns, so it still comes before the
                    // hideLoading in the response.
                    showLoading();
                } else if (bindButton.getText().toString().equals(getResources().getString(R.string.btn_mobile_bind_sure))) {
                    // 绑定新手机
                    if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                        showToast(R.string.hint_et_login_phone);
                    } else if (phoneEdit.getText().toString().trim().length() != 11) {
                        showToast(R.string.prompt_phone_error);
                    } else {
                        bindNewPhone();
                        showLoading();
                    }
                }
            }
        });
    }

    /**
     * A separate countdown for newCaptchaButton, so each stage throttles its own button; being a
     * single field, every start reuses the same timer.
     */
    private CustomCountDownTimer captchaTimer = new CustomCountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long milliSec) {
            newCaptchaButton.setEnabled(false);
            // The label is the rounded seconds left minus one; with 59,600 ms left, Math.round
            // gives 60 and the label reads 59s.
            newCaptchaButton.setText((Math.round(milliSec / 1000.0) - 1) + "s");
        }

        @Override
        public void onFinish() {
            newCaptchaButton.setEnabled(true);
            newCaptchaButton.setText(R.string.btn_captcha);
        }
    };

    /**
     * Created on the main thread during construction, so timer messages are handled where views
     * may be touched.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CaptchaCountDownTimer.MSG_TICK) {
                captchaButton.setText(msg.obj.toString());
            } else if (msg.what == CaptchaCountDownTimer.MSG_FINISH) {
                captchaButton.setEnabled(true);
                captchaButton.setText(msg.obj.toString());
                // Resetting "time" to -1 stops initData from resuming a finished countdown the
                // next time the screen opens.
                prefs.edit().putInt("time", -1).apply();
            }
        }
    };

    // 发送验证码
    private void sendCaptcha(String phone) {
        // The request runs on the io scheduler and results return on the main thread, where toasts
        // are shown; "5" is passed unchanged.
        RetrofitClient.getInstance().createService(ApiService.class)
                .sendMsg(phone, "5")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        showToast("获取验证码失败，请检查网络");
                    }

                    private void handleResponse(BaseResponse response) {
                        // Only a code other than "1" can show anything, and then only for error
                        // codes 00001 and 00002; success and any other error stay silent.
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

    // 验证原手机号
    private void verifyCaptcha() {
        Map<String, String> params = new HashMap<>();
        // Checks the code against the stored old number, which is set only in change mode, the
        // only mode whose label leads here.
        params.put("mobile", oldPhone);
        params.put("msg", captchaEdit.getText().toString().trim());
        RetrofitClient.getInstance().createService(ApiService.class)
                .validateMsg(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        handleResponse(baseResponse);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    private void handleResponse(BaseResponse response) {
                        // On success the views become stage two; clearing captchaEdit makes the
                        // watcher disable bindButton until a new code is typed, and the "sure"
                        // label routes the next click to bindNewPhone.
                        if (response.getCode().equals("1")) {
                            // 进入绑定新手机界面
                            promptText.setText(R.string.prompt_mobile_bind_second);
                            oldPhoneText.setVisibility(View.GONE);
                            phoneEdit.setVisibility(View.VISIBLE);
                            phoneEdit.setText("");
                            phoneEdit.setHint(R.string.hint_mobile_new);
                            captchaEdit.setText("");
                            captchaButton.setVisibility(View.GONE);
                            newCaptchaButton.setVisibility(View.VISIBLE);
                            bindButton.setText(R.string.btn_mobile_bind_sure);
                        } else if (response.getErrorCode().equals("20001")) {
                            showToast(response.getErrorMsg());
                        }
                        // Every parsed response, success or not, ends the loading started by the
                        // click; onError does the same.
                        hideLoading();
                    }
                });
    }

    // 绑定新手机
    private void bindNewPhone() {
        Map<String, String> params = new HashMap<>();
        // The credentials come from preferences and are empty strings when absent.
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("token", prefs.getString("user_token", ""));
        // The old number is sent as an empty string in plain bind mode.
        params.put("oldmobile", oldPhone != null ? oldPhone : "");
        params.put("mobile", phoneEdit.getText().toString().trim());
        params.put("msg", captchaEdit.getText().toString().trim());
        RetrofitClient.getInstance().createService(ApiService.class)
                .rebindMobile(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        handleResponse(baseResponse);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    private void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            showToast(R.string.prompt_bind_success);
                            // Storing the new number makes the screen open in change mode next
                            // time.
                            prefs.edit().putString("phone", phoneEdit.getText().toString().trim()).apply();
                            finish();
                        } else {
                            // Session errors 10001 and 02000 open LoginActivity over this screen
                            // without finishing it, while 10002 and 20001 only show their message.
                            if (response.getErrorCode().equals("10001")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(MobileBindActivity.this, LoginActivity.class));
                            }
                            if (response.getErrorCode().equals("10002")) {
                                showToast(response.getErrorMsg());
                            }
                            if (response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(MobileBindActivity.this, LoginActivity.class));
                            }
                            if (response.getErrorCode().equals("20001")) {
                                showToast(response.getErrorMsg());
                            }
                        }
                        hideLoading();
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean val;
        // Only the first back event is taken over; auto-repeats from a held key go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleBack();
            val = true;
        } else {
            val = super.onKeyDown(keyCode, event);
        }
        return val;
    }

    private void handleBack() {
        // In stage one and in the plain bind flow, back closes the screen. In stage two, it returns
        // to stage one and restores the saved code.
        if (oldPhone == null || promptText.getText().toString().equals(getResources().getString(R.string.prompt_mobile_bind_first))) {
            finish();
        } else {
            promptText.setText(R.string.prompt_mobile_bind_first);
            oldPhoneText.setVisibility(View.VISIBLE);
            // Same masking as in initData, with the same eleven-character precondition.
            oldPhoneText.setText("当前手机号：" + oldPhone.substring(0, 3) + "****" + oldPhone.substring(7, 11));
            phoneEdit.setVisibility(View.GONE);
            captchaEdit.setText(captchaCode);
            captchaButton.setVisibility(View.VISIBLE);
            newCaptchaButton.setVisibility(View.GONE);
            bindButton.setText(R.string.btn_mobile_bind_next);
        }
    }
}
