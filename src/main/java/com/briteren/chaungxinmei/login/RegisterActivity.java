/*
 * Registers a user with a referrer's phone number, their own phone number and an SMS code, or
 * signs in through QQ or WeChat using UMShareAPI. Every click goes through the single onClick
 * dispatcher, which switches on view id. The captcha button starts a CaptchaCountDownTimer that
 * reports to timerHandler and then calls sendMsg. The register button runs checkInputs and
 * registerUser. A third-party login goes from authListener.onComplete to thirdPartyLogin and
 * authorizeLogin. On success, saveLoginInfo stores the tokens and connects chat. Error "20003"
 * clears the tokens, saves the auth details to EventReporter and closes the screen. The back
 * button and the hardware back key both go through confirmExit.
 */
package com.briteren.chaungxinmei.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.utils.CaptchaCountDownTimer;
import com.briteren.chaungxinmei.utils.auth.EventReporter;
import com.briteren.chaungxinmei.utils.dialog.ConfirmListener;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;
import com.google.gson.internal.LinkedTreeMap;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import rx.schedulers.Schedulers;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

/**
 * describe：注册Activity
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 返回上一页面按钮布局
     */
    private LinearLayout backLayout;
    /**
     * 返回按钮
     */
    private TextView backTextView;
    /**
     * 标题名
     */
    private TextView titleTextView;
    /**
     * 右侧文字
     */
    private TextView rightTextView;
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
    private EditText codeEdit;
    /**
     * 获取验证码按钮
     */
    private Button captchaButton;
    /**
     * 登录按钮
     */
    private Button loginButton;
    /**
     * qq登录
     */
    private ImageView qqImageView;
    /**
     * 微信登录
     */
    private ImageView weixinImageView;
    /**
     * 第三方登录
     */
    private UMShareAPI shareApi;
    /**
     * 授权类型：微信、QQ授权
     */
    private int authType;
    /**
     * SharedPreferences
     */
    private SharedPreferences preferences = PrefsManager.getInstance().getPreferences();
    /**
     * 验证码倒计时
     */
    private CaptchaCountDownTimer countDownTimer;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login_register);
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Kept for isInstall and getPlatformInfo. onActivityResult fetches the same API again to
        // pass results back to it.
        shareApi = UMShareAPI.get(this);
        backLayout = (LinearLayout) findViewById(R.id.ll_login_back);
        backTextView = (TextView) findViewById(R.id.tv_login_back);
        titleTextView = (TextView) findViewById(R.id.tv_login_title);
        rightTextView = (TextView) findViewById(R.id.tv_login_right);
        parentPhoneEdit = (EditText) findViewById(R.id.et_login_phone_parent);
        phoneEdit = (EditText) findViewById(R.id.et_login1);
        codeEdit = (EditText) findViewById(R.id.et_login2);
        captchaButton = (Button) findViewById(R.id.btn_login_captcha);
        loginButton = (Button) findViewById(R.id.btn_login);
        qqImageView = (ImageView) findViewById(R.id.img_login_qq);
        weixinImageView = (ImageView) findViewById(R.id.img_login_weixin);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        backTextView.setText(R.string.title_login);
        titleTextView.setText(R.string.title_register);
        // Same restore rule as the bind screen: -1 or no key means no countdown, 1 becomes 60
        // seconds, and any other value is the seconds left. For example, a stored 40 gives a 40000
        // ms timer.
        int countDownTime = preferences.getInt("time", -1);
        if (countDownTime != -1) {
            if (countDownTime == 1) {
                countDownTime = 60;
            }
            captchaButton.setEnabled(false);
            countDownTimer = new CaptchaCountDownTimer(countDownTime * 1000, 1000L, timerHandler);
            countDownTimer.start();
        }
    }

    @Override
    protected void bindListeners() {
        backLayout.setOnClickListener(this);

        captchaButton.setOnClickListener(this);

        // Unlike the phone checks, this tests the raw text without trim, so a code made only of
        // spaces still enables the login button. The button is the only gate on the code, because
        // checkInputs ignores this field.
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable.toString())) {
                    loginButton.setBackgroundResource(R.drawable.bg_oval_main);
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setBackgroundResource(R.drawable.bg_btn_clickable_false);
                    loginButton.setEnabled(false);
                }
            }
        });

        loginButton.setOnClickListener(this);

        qqImageView.setOnClickListener(this);

        weixinImageView.setOnClickListener(this);
    }

    /**
     * One dispatcher serves every view registered in bindListeners. titleTextView and
     * rightTextView have no listener, and other ids fall to default and do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_login_back:
                confirmExit();
                break;

            case R.id.btn_login:
                // The response is delivered on the main thread only after this handler returns, so
                // showLoading always runs before the callback's hideLoading, even though it is
                // called second.
                if (checkInputs()) {
                    registerUser();
                    showLoading();
                }
                break;

            case R.id.img_login_weixin:
                // authType is 2 for WeChat and 3 for QQ. thirdPartyLogin sends authType - 1 (1 or
                // 2) as "type", while the 20003 branch saves authType itself.
                authType = 2;
                loginWithWeixin();
                break;

            case R.id.img_login_qq:
                authType = 3;
                loginWithQq();
                break;

            case R.id.btn_login_captcha:
                // The own-phone number must be non-empty and exactly 11 characters after trimming.
                // Only then is the button disabled and a 60000 ms countdown with 1000 ms ticks
                // started before the request.
                if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    showToast(R.string.hint_et_login_phone);
                } else if (phoneEdit.getText().toString().trim().length() != 11) {
                    showToast(R.string.prompt_phone_error);
                } else {
                    captchaButton.setEnabled(false);
                    countDownTimer = new CaptchaCountDownTimer(60000L, 1000L, timerHandler);
                    countDownTimer.start();
                    requestSmsCode();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 放弃注册确认对话框
     */
    private void confirmExit() {
        // Only onConfirm closes the activity. Passing null as the second argument leaves the other
        // choice to DialogUtils, so dismissing the dialog keeps the user on this screen.
        DialogUtils.showPromptDialog(this, getResources().getString(R.string.prompt_register_give_up),
                null, new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        RegisterActivity.this.finish();
                    }
                });
    }

    /**
     * 验证码请求接口
     */
    private void requestSmsCode() {
        String phone = phoneEdit.getText().toString().trim();
        // onError is empty, so a network failure shows nothing while the countdown keeps the
        // button disabled until it finishes. Server failures show a message only for the two
        // listed error codes.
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
        // Validates only the referrer's phone number and then the user's own, each for emptiness
        // and then an exact length of 11. The first failure shows its toast and returns false.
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
     * 用户注册接口
     */
    private void registerUser() {
        // A plain phone registration: "type" is fixed to "1" and the third-party fields are empty
        // strings. On code "1" the handler only hides the loading indicator; nothing is saved and
        // the screen stays open.
        Map<String, String> params = new HashMap<>();
        params.put("re_mobile", parentPhoneEdit.getText().toString().trim());
        params.put("u_mobile", phoneEdit.getText().toString().trim());
        params.put("type", "1");
        params.put("msg", codeEdit.getText().toString().trim());
        params.put("clientid", preferences.getString("cid", ""));
        params.put("device", "android");
        params.put("openid", "");
        params.put("headimg", "");
        params.put("nickname", "");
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
                        // Only error codes 01000, 10001, 10002 and 10003 produce a toast. 01000
                        // shows the local phone-error string instead of the server message.
                        if (!baseResponse.getCode().equals("1")) {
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
     * qq授权登录
     */
    private void loginWithQq() {
        // getPlatformInfo is called only when the QQ client is installed, otherwise a toast
        // explains why. Its results come back through authListener once onActivityResult forwards
        // them.
        if (shareApi.isInstall(this, SHARE_MEDIA.QQ)) {
            shareApi.getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
        } else {
            showToast(R.string.prompt_auth_qq);
        }
    }

    /**
     * 微信授权登录
     */
    private void loginWithWeixin() {
        // Same flow as loginWithQq, but for the WeChat client and its own prompt string.
        if (shareApi.isInstall(this, SHARE_MEDIA.WEIXIN)) {
            shareApi.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
        } else {
            showToast(R.string.prompt_auth_weixin);
        }
    }

    /**
     * 获取用户授权后的回调
     */
    UMAuthListener authListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // The profile map must provide "openid", "iconurl" and "name". A missing key puts null
            // into the request parameters. The loading indicator is shown after the request has
            // been started.
            Log.e("TAG", "data=" + data.keySet());
            thirdPartyLogin(data.get("openid"), data.get("iconurl"), data.get("name"));
            showLoading();
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Authorization failure and cancel each show a toast and nothing else. Loading has not
            // started at that point, so there is nothing to hide.
            Log.e("TAG", "message=" + t.getMessage());
            showToast(R.string.tv_auth_fail);
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            showToast(R.string.tv_auth_cancel);
        }
    };

    /**
     * 第三方登录接口
     *
     * @param openid  openid
     * @param headimg headImg
     * @param nick    nickName
     */
    private void thirdPartyLogin(final String openid, final String headimg, final String nick) {
        // Besides the identity from the platform, the request carries the push client id from
        // "cid" (empty string when absent) and the device tag "android".
        Map<String, String> params = new HashMap<>();
        params.put("type", "" + (authType - 1));
        params.put("openid", openid);
        params.put("headimg", headimg);
        params.put("nickname", nick);
        params.put("clientid", preferences.getString("cid", ""));
        params.put("device", "android");
        RetrofitClient.getInstance().createService(ApiService.class)
                .authorizeLogin(params)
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
                        // On code "1" the returned map goes to saveLoginInfo. Error 10001 shows
                        // the server message. Any other code shows nothing. hideLoading runs on
                        // every path.
                        Log.e("TAG", "revise-code:" + baseResponse.getErrorCode() + "--msg=" + baseResponse.getErrorMsg());
                        if (baseResponse.getCode().equals("1")) {
                            saveLoginInfo((LinkedTreeMap<String, Object>) baseResponse.getData());
                        } else {
                            if (baseResponse.getErrorCode().equals("10001")) {
                                showToast(baseResponse.getErrorMsg());
                            }
                            if (baseResponse.getErrorCode().equals("20003")) {
                                // Sets "is_login" to "logined" while clearing the id and both
                                // tokens, and stores the third-party identity through
                                // EventReporter, which is where the bind screen later reads it.
                                // The screen then closes.
                                preferences.edit().putString("is_login", "logined").apply();
                                preferences.edit().putString("user_id", "").apply();
                                preferences.edit().putString("user_token", "").apply();
                                preferences.edit().putString("chat_token", "").apply();
                                preferences.edit().putString("phone", "").apply();
                                EventReporter.getInstance().saveAuthInfo("" + authType, openid, headimg, nick);
                                RegisterActivity.this.finish();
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
        // Unlike the bind screen, user_id is stored as the map value's own text, with no number
        // conversion. connectChat only starts the connection, and finish runs straight away
        // without waiting for it.
        preferences.edit().putString("is_login", "logined").apply();
        preferences.edit().putString("user_id", data.get("user_id").toString()).apply();
        preferences.edit().putString("user_token", data.get("token").toString()).apply();
        preferences.edit().putString("chat_token", data.get("chat_token").toString()).apply();
        preferences.edit().putString("phone", data.get("mobile").toString()).apply();
        connectChat(data.get("chat_token").toString());
        finish();
    }

    /**
     * 对融云服务器发起请求
     *
     * @param token token
     */
    private void connectChat(String token) {
        // Every callback here only logs or does nothing, so a failed chat connection leaves the
        // saved login in place and shows nothing to the user.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {

            }

            @Override
            public void onSuccess(String s) {
                Log.e("TAG", "onSuccess:uid=" + s);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e("TAG", "errCode=" + errorCode);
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
                preferences.edit().putInt("time", -1).apply();
            }
        }
    };

    /**
     * Forwarding the result to UMShareAPI is what lets the QQ or WeChat authorization reach
     * authListener after the platform's screen returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event (repeat count 0) opens the exit dialog and is consumed.
        // Held-key repeats and other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            confirmExit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
