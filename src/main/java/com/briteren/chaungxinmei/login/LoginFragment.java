/*
 * Presents a two-tab sign-in screen: a phone tab that requests a one-time code, and a user tab
 * that sends a nickname with an MD5-hashed password. The two text watchers copy input into
 * phone/captcha or nickname/password according to loginType, and the tab methods put those values
 * back into the boxes when switching. A countdown timer reports through the handler and keeps the
 * captcha button disabled while it runs. A login request runs on the io scheduler and returns to
 * the main thread. A successful response is stored in shared preferences, then a follow-up request
 * and a chat connection start, and the chat callback opens MainActivity on the tab given by the
 * "index" argument.
 */
package com.briteren.chaungxinmei.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.main.BaseFragment;
import com.briteren.chaungxinmei.main.MainActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.mine.setting.PassFindActivity;
import com.briteren.chaungxinmei.utils.CaptchaCountDownTimer;
import com.briteren.chaungxinmei.utils.Md5Utils;
import com.google.gson.internal.LinkedTreeMap;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class LoginFragment extends BaseFragment implements View.OnClickListener{
    private LinearLayout phoneTab;
    private TextView phoneTabText;
    private ImageView phoneTabLine;
    private LinearLayout userTab;
    private TextView userTabText;
    private ImageView userTabLine;
    private EditText accountInput;
    private EditText codeInput;
    private TextView forgotPasswordText;
    private CaptchaCountDownTimer captchaTimer;
    private Button captchaButton;
    private Button loginButton;
    /**
     * Shared by the handler, login, saveLoginInfo and fetchUserInfo; saveLoginInfo writes the
     * session keys that fetchUserInfo reads right afterwards.
     */
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();
    /**
     * Decides which pair of fields the watchers fill and is sent as the "type" parameter: "1" for
     * the phone tab, "2" for the user tab.
     */
    private String loginType = "";
    /**
     * Each tab keeps its own values, so switching tabs and back restores what was typed in each.
     */
    private String phone = "";
    private String captcha = "";
    private String nickname = "";
    private String password = "";
    /**
     * Tab index read from the "index" argument and handed to MainActivity once the chat connects.
     */
    private int tabIndex;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        // Views must be bound before initArguments, which disables the captcha button and calls
        // showPhoneLogin, and before setListeners attaches the watchers.
        bindViews(view);
        initArguments();
        setListeners();

        return view;
    }

    private void bindViews(View v) {
        phoneTab = (LinearLayout) v.findViewById(R.id.ll_login_phone);
        phoneTabText = (TextView) v.findViewById(R.id.tv_login_phone);
        phoneTabLine = (ImageView) v.findViewById(R.id.img_login_line1);
        userTab = (LinearLayout) v.findViewById(R.id.ll_login_user);
        userTabText = (TextView) v.findViewById(R.id.tv_login_user);
        userTabLine = (ImageView) v.findViewById(R.id.img_login_line2);
        accountInput = (EditText) v.findViewById(R.id.et_login1);
        codeInput = (EditText) v.findViewById(R.id.et_login2);
        forgotPasswordText = (TextView) v.findViewById(R.id.tv_login_password_forget);
        captchaButton = (Button) v.findViewById(R.id.btn_login_captcha);
        loginButton = (Button) v.findViewById(R.id.btn_login);
    }

    private void initArguments() {
        Bundle bundle = getArguments();
        // A "timer" of -1 means no countdown is running. Any other value is a remaining time in
        // seconds, except 1, which is rewritten to a full 60. For example, 25 gives a 25000 ms
        // timer ticking every 1000 ms, with the captcha button disabled until MSG_FINISH arrives.
        int timerValue = bundle.getInt("timer");
        tabIndex = bundle.getInt("index");
        if (timerValue != -1) {
            if (timerValue == 1) timerValue = 60; // 倒计时值为1时改为60秒

            captchaButton.setEnabled(false);

            captchaTimer = new CaptchaCountDownTimer(timerValue * 1000, 1000, handler);
            captchaTimer.start();
        }

        // 默认显示手机号码登陆界面
        showPhoneLogin();

    }

    // 处理CaptchaCountDownTimer发来的倒计时消息
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Tick and finish messages carry the button label in msg.obj. Finishing re-enables the
            // button and stores -1 under the "time" preference.
            if (msg.what == CaptchaCountDownTimer.MSG_TICK) {
                captchaButton.setText(msg.obj.toString());

            } else if (msg.what == CaptchaCountDownTimer.MSG_FINISH){
                captchaButton.setEnabled(true);
                captchaButton.setText(msg.obj.toString());

                prefs.edit().putInt("time", -1).apply();
            }
        }
    };

    private void setListeners() {
        phoneTab.setOnClickListener(this);
        userTab.setOnClickListener(this);
        captchaButton.setOnClickListener(this);
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimmed text goes to phone or nickname according to the current tab. The tab
                // methods set loginType before calling setText, so the text they restore lands in
                // the right field.
                if (loginType.equals("1")) {
                    phone = editable.toString().trim();
                } else if (loginType.equals("2")) {
                    nickname = editable.toString().trim();
                }
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (loginType.equals("1")) {
                    captcha = editable.toString().trim();
                } else if (loginType.equals("2")) {
                    password = editable.toString().trim();
                }
                // Only this box gates the login button. The button is enabled when the code or
                // password box is non-empty, whatever the account box holds; onClick checks the
                // account box instead.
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
        forgotPasswordText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_login_phone:
                showPhoneLogin();
                break;
            case R.id.ll_login_user:
                showUserLogin();
                break;
            case R.id.btn_login_captcha:
                // The same checks guard both the captcha request and phone login: the phone must
                // be non-empty and exactly 11 characters after trimming.
                if (TextUtils.isEmpty(phone)) {
                    showToast(R.string.hint_et_login_phone);
                    break;
                }
                if (phone.length() != 11) {
                    showToast(R.string.prompt_phone_error);
                    break;
                }

                // The button is disabled and the 60-second countdown starts before the request is
                // sent, so the countdown runs even if sendCaptcha later reports a network failure.
                captchaButton.setEnabled(false);

                captchaTimer = new CaptchaCountDownTimer(60000, 1000, handler);
                captchaTimer.start();

                sendCaptcha();
                break;
            case R.id.btn_login:
                if (loginType.equals("1")) {
                    if (TextUtils.isEmpty(phone)) {
                        showToast(R.string.hint_et_login_phone);
                        break;
                    }
                    if (phone.length() != 11) {
                        showToast(R.string.prompt_phone_error);
                        break;
                    }

                    // In phone mode the captcha is sent in the "pass" slot. Calling showLoading
                    // after login still works, because the response is delivered on the main
                    // thread and cannot be handled until this click handler returns.
                    login(phone, captcha);
                    showLoading();

                } else if (loginType.equals("2")) {
                    if (TextUtils.isEmpty(nickname)) {
                        showToast(R.string.hint_et_login_nickname);
                        break;
                    }
                    if (TextUtils.isEmpty(password)) {
                        showToast(R.string.hint_et_login_password);
                        break;
                    }

                    // 密码加密处理
                    String pass = null;
                    try {
                        pass = Md5Utils.md5(password);
                        login(nickname, pass);
                        showLoading();

                    } catch (InvalidKeyException e) {
                        e.printStackTrace();

                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
                break;
            case R.id.tv_login_password_forget:
                Intent intent = new Intent(getActivity(), PassFindActivity.class);
                intent.putExtra("source", "login");
                startActivity(intent);
        }
    }

    /**
     * Switches to phone mode. loginType is set first because the setText calls below fire the
     * watchers, which route text by loginType; the codeInput setText also re-evaluates the login
     * button state.
     */
    private void showPhoneLogin() {
        loginType = "1";
        phoneTabText.setTextColor(getResources().getColor(R.color.main_color));
        phoneTabLine.setVisibility(View.VISIBLE);
        userTabText.setTextColor(getResources().getColor(R.color.white));
        userTabLine.setVisibility(View.INVISIBLE);

        accountInput.setText(phone);
        accountInput.setHint(R.string.hint_et_login_phone);
        accountInput.setInputType(InputType.TYPE_CLASS_PHONE);
        captchaButton.setVisibility(View.VISIBLE);

        codeInput.setText(captcha);
        codeInput.setHint(R.string.hint_et_login_captcha);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        forgotPasswordText.setVisibility(View.INVISIBLE);
    }

    /**
     * Mirror of showPhoneLogin for nickname and password mode. It hides the captcha button with
     * GONE, so the button takes no space, and shows the forgot-password link.
     */
    private void showUserLogin() {
        loginType = "2";
        phoneTabText.setTextColor(getResources().getColor(R.color.white));
        phoneTabLine.setVisibility(View.INVISIBLE);
        userTabText.setTextColor(getResources().getColor(R.color.main_color));
        userTabLine.setVisibility(View.VISIBLE);

        accountInput.setText(nickname);
        accountInput.setHint(R.string.hint_et_login_nickname);
        accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
        captchaButton.setVisibility(View.GONE);

        codeInput.setText(password);
        codeInput.setHint(R.string.hint_et_login_password);
        codeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        forgotPasswordText.setVisibility(View.VISIBLE);
    }

    private void sendCaptcha() {
        // Reads the account box again rather than the phone field; in phone mode both hold the
        // same trimmed text.
        String phone = accountInput.getText().toString().trim();
        RetrofitClient.getInstance().createService(ApiService.class).sendMsg(phone, "2")
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        onSendMsgSuccess(baseResponse);
                    }

                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable throwable) {
                        showToast("获取验证码失败，请检查网络");
                    }
                });
    }

    /**
     * The parameter names follow the user tab, but phone login passes the phone number and captcha
     * here too. clientid falls back to an empty string when no "cid" preference exists. Errors are
     * only logged, and the loading indicator is hidden.
     */
    private void login(String nickname, String password) {
        Map<String, String> option = new HashMap<String, String>();
        option.put("type", loginType);
        option.put("account", nickname);
        option.put("pass", password);
        option.put("clientid", prefs.getString("cid", ""));
        option.put("device", "android");

        RetrofitClient.getInstance().createService(ApiService.class).accountLogin(option)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        onLoginSuccess(baseResponse);
                    }

                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable throwable) {
                        Log.e("TAG", "" + throwable.toString());
                        hideLoading();
                    }
                });
    }

    /**
     * A code other than "1" shows the server's message only for the three listed error codes. Any
     * other error code, and a "1" response, produce no message.
     */
    private void onSendMsgSuccess(BaseResponse baseResponse) {
        if (!baseResponse.getCode().equals("1")) {
            if (baseResponse.getErrorCode().equals("00001")) {
                showToast(baseResponse.getErrorMsg());
            }
            if (baseResponse.getErrorCode().equals("00002")) {
                showToast(baseResponse.getErrorMsg());
            }
            if (baseResponse.getErrorCode().equals("00003")) {
                showToast(baseResponse.getErrorMsg());
            }
        }
    }

    /**
     * Only a "1" code stores the session; hideLoading runs in every case once a response is
     * handled. As with the code request, error codes outside the three listed show nothing.
     */
    private void onLoginSuccess(BaseResponse baseResponse) {
        if (baseResponse.getCode().equals("1")) {
            saveLoginInfo((LinkedTreeMap) baseResponse.getData());
        } else {
            if (baseResponse.getErrorCode().equals("20001")) {
                showToast(baseResponse.getErrorMsg());
            }
            if (baseResponse.getErrorCode().equals("10001")) {
                showToast(baseResponse.getErrorMsg());
            }
            if (baseResponse.getErrorCode().equals("20002")) {
                showToast(baseResponse.getErrorMsg());
            }
        }
        hideLoading();
    }

    private void saveLoginInfo(LinkedTreeMap<String, Object> data) {
        prefs.edit().putString("is_login", "logined").apply();
        // Gson reads JSON numbers inside a LinkedTreeMap as Double, so an id arrives as text like
        // "12345.0". Converting it through Double to long yields "12345".
        String userId = data.get("user_id").toString();
        String id = String.valueOf(Double.valueOf(userId).longValue());
        prefs.edit().putString("user_id", id).apply();
        prefs.edit().putString("user_token", data.get("token").toString()).apply();
        prefs.edit().putString("chat_token", data.get("chat_token").toString()).apply();
        prefs.edit().putString("phone", data.get("mobile").toString()).apply();
        String role = data.get("roleRank").toString();
        // Dropping the last two characters removes the ".0" from the Double text. For example,
        // "3.0" becomes "3" and is stored as the int 3.
        String userRole = role.substring(0, role.length()-2);
        int userRoles = Integer.valueOf(userRole);
        prefs.edit().putInt("user_role", userRoles).apply();

        // fetchUserInfo runs after the puts above because it reads user_id and user_token back
        // from preferences; apply updates the in-memory values immediately.
        fetchUserInfo();

        connectChat(data.get("chat_token").toString());
    }

    private void connectChat(String chat_token) {
        // Both a successful connect and an incorrect token clear the task, open MainActivity on
        // tabIndex and finish the host. onError only logs, which leaves the login screen showing.
        RongIM.connect(chat_token, new RongIMClient.ConnectCallback() {
                    @Override
                    public void onTokenIncorrect() {
                        Log.e("TAG", "");

                        Intent intent = new Intent(getHostActivity(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("index", tabIndex);
                        getHostActivity().startActivity(intent);
                        getHostActivity().finish();
                    }

                    @Override
                    public void onSuccess(String s) {
                        Log.e("TAG", "onSuccess:uid=" + s);

                        Intent intent = new Intent(getHostActivity(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("index", tabIndex);
                        getHostActivity().startActivity(intent);
                        getHostActivity().finish();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        Log.e("TAG", "errCode=" + e);
                    }
                });
    }

    private void fetchUserInfo() {
        Map<String, String> option = new HashMap<>();
        // Values come from what saveLoginInfo just stored; missing keys fall back to empty
        // strings.
        option.put("user_id", prefs.getString("user_id", ""));
        option.put("token", prefs.getString("user_token", ""));

        RetrofitClient.getInstance().createService(ApiService.class)
                .dailyTransaction(option)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        onleftbadgeSuccess(baseResponse);
                    }

                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable throwable) {
                        Log.e("TAG", "" + throwable.toString());
                    }
                });
    }

    private void onleftbadgeSuccess(BaseResponse baseResponse) {
        if (baseResponse.getCode().equals("1")) {

        }
    }

}
