/*
 * Shows a dialog-styled screen that binds a phone number to an account already authorized through
 * a third party, using a referrer's phone number and an SMS code. initView finds the views,
 * initData resumes any captcha countdown saved under "time", and bindListeners wires the clicks.
 * The captcha button checks the phone number, starts a CaptchaCountDownTimer that reports to
 * timerHandler, then calls sendMsg. Confirm runs checkInputs and then bindPhone, which adds the
 * AuthInfo held by EventReporter and calls register. On success, saveLoginInfo writes the tokens
 * to shared preferences, requests user info, connects chat and posts a login event; the chat
 * callback then closes the screen.
 */
package com.briteren.chaungxinmei.login;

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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.AuthInfo;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.rong.RongBeans;
import com.briteren.chaungxinmei.utils.CaptchaCountDownTimer;
import com.briteren.chaungxinmei.utils.ToastUtil;
import com.briteren.chaungxinmei.utils.auth.EventReporter;
import com.google.gson.internal.LinkedTreeMap;

import rx.schedulers.Schedulers;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * describe：手机号绑定Activity
 */
public class PhoneBindActivity extends BaseActivity {
    /**
     * 父级手机号输入框
     */
    private EditText parentPhoneEdit;
    /**
     * 手机号输入框
     */
    private EditText phoneEdit;
    /**
     * 验证码输入框
     */
    private EditText captchaEdit;
    /**
     * 获取验证码按钮
     */
    private Button captchaButton;
    /**
     * 确认绑定按钮
     */
    private Button confirmButton;
    /**
     * 最外层布局
     */
    private FrameLayout rootLayout;
    /**
     * 对话框背景布局
     */
    private LinearLayout containerLayout;
    /**
     * 验证码倒计时
     */
    private CaptchaCountDownTimer countDownTimer;
    /**
     * SharedPreferences
     */
    private SharedPreferences preferences = PrefsManager.getInstance().getPreferences();

    /**
     * Caches every view that the listeners, the request callbacks and timerHandler read. initData
     * and bindListeners use these fields, so they need this method to have run first.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_bind_phone_view);
        rootLayout = (FrameLayout) findViewById(R.id.fl_root);
        containerLayout = (LinearLayout) findViewById(R.id.ll_container);
        parentPhoneEdit = (EditText) findViewById(R.id.et_phone_parent);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        captchaEdit = (EditText) findViewById(R.id.et_phone_captcha);
        captchaButton = (Button) findViewById(R.id.btn_phone_captcha);
        confirmButton = (Button) findViewById(R.id.btn_phone_confirm);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A value of -1, which is also the default when the key is absent, means no countdown is
        // pending. Any other value is read as seconds left, so a stored 25 restarts the timer at
        // 25 * 1000 = 25000 ms. A stored 1 is widened to a full 60 seconds.
        int countDownTime = preferences.getInt("time", -1);
        if (countDownTime != -1) {
            if (countDownTime == 1) {
                countDownTime = 60;
            }
            captchaButton.setEnabled(false);
            // The button is disabled before the timer starts, and only the MSG_FINISH branch of
            // timerHandler enables it again.
            countDownTimer = new CaptchaCountDownTimer(countDownTime * 1000, 1000L, timerHandler);
            countDownTimer.start();
        }
    }

    @Override
    protected void bindListeners() {
        // 点击事件消费掉
        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // This watcher is the only gate on the captcha field, because checkInputs checks only the
        // two phone numbers. Text made only of spaces trims to empty and keeps confirm disabled.
        captchaEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable.toString().trim())) {
                    confirmButton.setBackgroundResource(R.drawable.bg_oval_main);
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setBackgroundResource(R.drawable.bg_btn_clickable_false);
                    confirmButton.setEnabled(false);
                }
            }
        });

        captchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone check is empty first, then an exact length of 11 after trimming.
                // Characters are not checked, so any 11-character text passes.
                if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    ToastUtil.show(R.string.hint_et_bind_phone);
                } else if (phoneEdit.getText().toString().trim().length() != 11) {
                    ToastUtil.show(R.string.prompt_phone_error);
                } else {
                    // The countdown starts before the request is sent. The button stays disabled
                    // for the full 60 seconds even if the request fails; onError only shows a
                    // message.
                    captchaButton.setEnabled(false);
                    countDownTimer = new CaptchaCountDownTimer(60000L, 1000L, timerHandler);
                    countDownTimer.start();
                    requestCaptcha();
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each path through bindPhone must call hideLoading: the missing-auth return,
                // onError, and the end of handleResponse.
                if (checkInputs()) {
                    showLoading();
                    bindPhone();
                }
            }
        });
    }

    /**
     * 验证码请求接口
     */
    private void requestCaptcha() {
        String phone = phoneEdit.getText().toString().trim();
        // The request runs on the io scheduler and its result is delivered on the Android main
        // thread, so the callbacks can show toasts directly. The countdown is already running when
        // this is sent.
        RetrofitClient.getInstance().createService(ApiService.class)
                .sendMsg(phone, "1")
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e=" + e.toString());
                        showToast("获取验证码失败，请检查网络");
                    }

                    @Override
                    public void onNext(Object data) {
                        // The cast assumes the sendMsg observable emits a BaseResponse; any other
                        // type would throw ClassCastException here.
                        BaseResponse baseResponse = (BaseResponse) data;
                        handleResponse(baseResponse);
                    }

                    /**
                     * 根据返回结果码，处理相应业务逻辑
                     * @param baseResponse 返回结果
                     */
                    public void handleResponse(BaseResponse baseResponse) {
                        // "1" is the success code. Only error codes 00001 and 00002 show the
                        // server message; every other failure code stays silent. Network errors
                        // are reported in onError.
                        if (!baseResponse.getCode().equals("1")) {
                            if (baseResponse.getErrorCode().equals("00001")) {
                                showToast(baseResponse.getErrorMsg());
                            }
                            if (baseResponse.getErrorCode().equals("00002")) {
                                showToast(baseResponse.getErrorMsg());
                            }
                        }
                    }
                });
    }

    /**
     * 判断输入的合法性
     *
     * @return true:验证通过；false：验证失败
     */
    private boolean checkInputs() {
        // Checks run in order: parent phone empty, parent length, own phone empty, own length. The
        // first failure shows its toast and returns false, so only one message appears per tap.
        if (TextUtils.isEmpty(parentPhoneEdit.getText().toString().trim())) {
            showToast(R.string.hint_et_login_phone_parent);
            return false;
        }
        // 输入的父级手机号码
        if (parentPhoneEdit.getText().toString().trim().length() != 11) {
            showToast(R.string.prompt_phone_error);
            return false;
        }
        if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
            showToast(R.string.hint_et_login_phone);
            return false;
    }

        // 输入的手机号码
        if (phoneEdit.getText().toString().trim().length() != 11) {
            showToast(R.string.prompt_phone_error);
            return false;
        }
        return true;
    }

    /**
     * 绑定手机号接口
     */
    private void bindPhone() {
        // With no stored AuthInfo, LoginActivity is opened and the loading indicator is hidden,
        // but this activity is not finished and stays in the back stack.
        AuthInfo authInfo = EventReporter.getInstance().getAuthInfo();
        if (authInfo == null) {
            showToast("授权信息为空，请重新授权");
            startActivity(new Intent(PhoneBindActivity.this, LoginActivity.class));
            hideLoading();
            return;
        }
        // Combines the two phone numbers, the SMS code, the push client id from "cid" (empty
        // string when absent) and the third-party identity from AuthInfo into one register
        // request.
        Map<String, String> params = new HashMap<>();
        params.put("re_mobile", parentPhoneEdit.getText().toString().trim());
        params.put("u_mobile", phoneEdit.getText().toString().trim());
        params.put("type", authInfo.getType());
        params.put("msg", captchaEdit.getText().toString().trim());
        params.put("clientid", preferences.getString("cid", ""));
        params.put("device", "android");
        params.put("openid", authInfo.getOpenid());
        params.put("headimg", authInfo.getHeadimg());
        params.put("nickname", authInfo.getNickname());
        RetrofitClient.getInstance().createService(ApiService.class)
                .register(params)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e=" + e.toString());
                        hideLoading();
                    }

                    @Override
                    public void onNext(Object data) {
                        BaseResponse baseResponse = (BaseResponse) data;
                        handleResponse(baseResponse);
                    }

                    /**
                     * 根据返回结果码，处理相应业务逻辑
                     * @param baseResponse 返回结果
                     */
                    public void handleResponse(BaseResponse baseResponse) {
                        // On code "1" a success toast is shown and the returned data map is saved.
                        // Error codes other than the four listed show nothing. hideLoading runs
                        // after either branch.
                        if (baseResponse.getCode().equals("1")) {
                            showToast(R.string.tv_bind_success);
                            saveLoginInfo((LinkedTreeMap<String, Object>) baseResponse.getData());
                        } else {
                            if (baseResponse.getErrorCode().equals("01000")) {
                                showToast(R.string.prompt_phone_error);
                            }
                            if (baseResponse.getErrorCode().equals("10001")) {
                                showToast(baseResponse.getErrorMsg());
                            }
                            if (baseResponse.getErrorCode().equals("10002")) {
                                showToast(baseResponse.getErrorMsg());
                            }
                            if (baseResponse.getErrorCode().equals("10003")) {
                                showToast(baseResponse.getErrorMsg());
                            }
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * 保存数据
     *
     * @param data 数据
     */
    private void saveLoginInfo(LinkedTreeMap<String, Object> data) {
        // Gson reads untyped JSON numbers as Double, so toString gives "123.0" (or "1.2345678E7"
        // from ten million on); the id is stored by its whole value, "123".
        preferences.edit().putString("user_id", String.valueOf(Double.valueOf(data.get("user_id").toString()).longValue())).apply();
        // Each value uses its own editor and apply. The in-memory preferences update at once, so
        // fetchUserInfo can read user_id and user_token straight after these writes.
        preferences.edit().putString("user_token", data.get("token").toString()).apply();
        preferences.edit().putString("chat_token", data.get("chat_token").toString()).apply();
        preferences.edit().putString("phone", data.get("mobile").toString()).apply();
        // Drops the last two characters of the number's text before parsing; for example, Gson's
        // "2.0" becomes "2" and is stored as role 2.
        int userRole = Integer.valueOf(data.get("roleRank").toString().substring(0,data.get("roleRank").toString().length()-2));
        preferences.edit().putInt("user_role", userRole).apply();
        // Runs before connectChat, using the id and token just written, and its result does not
        // block the later steps.
        fetchUserInfo();
        connectChat(data.get("chat_token").toString());
        // Tells EventBus subscribers elsewhere in the app that a login finished, using the tag
        // "login", an empty value and the flag true.
        EventBus.getDefault().post(new RongBeans.StringPairFlagBean("login", "", true));
    }

    /**
     * 对融云服务器发起请求
     *
     * @param token token
     */
    private void connectChat(String token) {
        // The activity closes on onSuccess and on onTokenIncorrect. onError only logs, so on that
        // path the bind screen stays open after the success toast.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                Log.e("TAG", "onTokenIncorrect:连接失败，需要重新获取 Token");
                finish();
            }

            @Override
            public void onSuccess(String s) {
                Log.e("TAG", "onSuccess:uid=" + s);
                finish();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e("TAG", "errCode=" + errorCode);
            }
        });
    }

    /**
     * Calls dailyTransaction with the user_id and user_token stored by saveLoginInfo, or empty
     * strings if they are missing. The code-"1" branch is empty and errors are only logged, so
     * nothing on this screen uses the response.
     */
    private void fetchUserInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("token", preferences.getString("user_token", ""));
        RetrofitClient.getInstance().createService(ApiService.class)
                .dailyTransaction(params)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                    }

                    @Override
                    public void onNext(Object data) {
                        BaseResponse baseResponse = (BaseResponse) data;
                        handleResponse(baseResponse);
                    }

                    public void handleResponse(BaseResponse baseResponse) {
                        if (baseResponse.getCode().equals("1")) {
                        }
                    }
                });
    }

    /**
     * 验证码计时器UI接收数据
     */
    @SuppressLint("HandlerLeak")
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CaptchaCountDownTimer.MSG_TICK) {
                captchaButton.setText(msg.obj.toString());
            } else if (msg.what == CaptchaCountDownTimer.MSG_FINISH) {
                captchaButton.setEnabled(true);
                captchaButton.setText(msg.obj.toString());
                // Resets the stored countdown to -1 so that initData does not restart a timer the
                // next time this screen or the register screen opens.
                preferences.edit().putInt("time", -1).apply();
            }
        }
    };
}
