/*
 * Runs the phone-and-SMS-code registration/login screen. The captcha button checks the phone
 * number, starts a countdown that drives the button through a Handler, and asks the server for a
 * code. The login button first validates the phone fields and the protocol flag. It then posts the
 * form, saves the returned identity into shared preferences, requests user info and connects to
 * RongIM. Whether that connection succeeds or reports a bad token, it opens MainActivity on the
 * tab index it was given. The protocol flag changes only through the dialog's confirm and cancel
 * callbacks.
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
import android.text.Html;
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
import com.briteren.chaungxinmei.utils.CaptchaCountDownTimer;
import com.briteren.chaungxinmei.utils.ThrottleClickListener;
import com.briteren.chaungxinmei.utils.dialog.CancelListener;
import com.briteren.chaungxinmei.utils.dialog.ConfirmListener;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;
import com.google.gson.internal.LinkedTreeMap;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnClickListener so that one onClick method serves both the login button and the
 * captcha button, told apart by view id.
 */
public class LoginRegisterFragment extends BaseFragment implements View.OnClickListener {

    private EditText phoneParentEdit;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button captchaButton;
    private Button loginButton;
    private LinearLayout protocolLayout;
    private ImageView protocolSelectImage;
    private TextView protocolText;

    /**
     * Read once when the fragment is constructed, from the PrefsManager singleton; every read and
     * write of login state in this class goes through this instance.
     */
    private SharedPreferences preferences = PrefsManager.getInstance().getPreferences();

    private CaptchaCountDownTimer captchaTimer;
    /**
     * Starts false and is changed only by the protocol dialog's callbacks; validateInput refuses
     * to log in while it is false.
     */
    private boolean protocolChecked = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The three init steps must run in this order, because initData and initListeners use the
        // views that initViews looks up.
        View view = inflater.inflate(R.layout.fragment_login_register, container, false);
        initViews(view);
        initData();
        initListeners();
        return view;
    }

    private void initViews(View view) {
        phoneParentEdit = view.findViewById(R.id.et_login_phone_parent);
        phoneEdit = view.findViewById(R.id.et_login1);
        codeEdit = view.findViewById(R.id.et_login2);
        captchaButton = view.findViewById(R.id.btn_login_captcha);
        loginButton = view.findViewById(R.id.btn_login);
        protocolLayout = view.findViewById(R.id.ll_register_protocol);
        protocolSelectImage = view.findViewById(R.id.img_register_protocol_select);
        protocolText = view.findViewById(R.id.tv_register_protocol);
    }

    private void initData() {
        Bundle data = getArguments();
        // The "timer" argument carries the countdown to resume: -1 means none is running, 1 is
        // treated as a full 60 seconds, and any other value is used as seconds, so 45 gives a
        // 45000 ms timer ticking every 1000 ms.
        int time = data.getInt("timer");
        // Kept only to be passed on as the "index" extra when MainActivity is launched after
        // login.
        tabIndex = data.getInt("index");
        if (time != -1) {
            if (time == 1) {
                time = 60;
            }
            // The button stays disabled until the handler receives MSG_FINISH, so a resumed
            // countdown cannot be cut short by another request.
            captchaButton.setEnabled(false);
            captchaTimer = new CaptchaCountDownTimer(time * 1000, 1000, handler);
            captchaTimer.start();
        }
        // Wraps the protocol label in <u> tags so that Html.fromHtml renders it underlined.
        protocolText.setText(Html.fromHtml("<u>" + getResources().getString(R.string.protocol_register) + "</u>"));
    }

    private void initListeners() {
        captchaButton.setOnClickListener(this);
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables login only while the code field has text; validateInput does not check
                // the code, so this state is the only guard against an empty code.
                if (!TextUtils.isEmpty(s.toString())) {
                    loginButton.setBackgroundResource(R.drawable.bg_oval_main);
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setBackgroundResource(R.drawable.bg_btn_clickable_false);
                    loginButton.setEnabled(false);
                }
            }
        });
        loginButton.setOnClickListener(this);
        protocolLayout.setOnClickListener(new ThrottleClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // Shows the protocol page loaded from the server; cancelling clears the agreement
                // and confirming sets it, and the checkbox image is updated to match.
                DialogUtils.showWebViewDialog(getActivity(), ApiService.BASE_URL + "common/getProtocol", new CancelListener() {
                    @Override
                    public void onCancel() {
                        protocolChecked = false;
                        protocolSelectImage.setImageResource(R.mipmap.register_unselected);
                    }
                }, new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        protocolChecked = true;
                        protocolSelectImage.setImageResource(R.mipmap.register_selected);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // requestLogin subscribes on the io scheduler and delivers results through the
                // main thread, so the hideLoading calls in its callbacks cannot run before
                // showLoading returns.
                if (validateInput()) {
                    requestLogin();
                    showLoading();
                }
                break;
            case R.id.btn_login_captcha:
                if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    showToast(R.string.hint_et_login_phone);
                    return;
                }
                // Checks only the trimmed length; for example "138 0013 8000" trims to itself at
                // 13 characters and is rejected.
                if (phoneEdit.getText().toString().trim().length() != 11) {
                    showToast(R.string.prompt_phone_error);
                } else {
                    // The button is disabled and a fresh 60-second timer is started before the
                    // request goes out, so the countdown keeps running even when the request
                    // fails.
                    captchaButton.setEnabled(false);
                    captchaTimer = new CaptchaCountDownTimer(60 * 1000, 1000, handler);
                    captchaTimer.start();
                    requestCaptcha();
                }
                break;
        }
    }

    /**
     * Posts the trimmed phone number with type "1"; the observer is told apart from the login call
     * only by how it handles results.
     */
    private void requestCaptcha() {
        String phone = phoneEdit.getText().toString().trim();
        RetrofitClient.getInstance().createService(ApiService.class)
                .sendMsg(phone, "1")
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Network or parsing failures end with a toast alone; the countdown
                        // already started in onClick is not stopped.
                        showToast("获取验证码失败，请检查网络");
                    }

                    public void handleResponse(BaseResponse response) {
                        // A code other than "1" means failure; only error codes "00001" and
                        // "00002" show the server's message, and any other code fails silently.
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

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CaptchaCountDownTimer.MSG_TICK) {
                captchaButton.setText(msg.obj.toString());
            } else if (msg.what == CaptchaCountDownTimer.MSG_FINISH) {
                captchaButton.setEnabled(true);
                captchaButton.setText(msg.obj.toString());
                // Writes -1 under "time", the same "no countdown" value that initData expects,
                // once the countdown ends.
                preferences.edit().putInt("time", -1).apply();
            }
        }
    };

    /**
     * Checks run in screen order: referrer phone, then user phone, then protocol agreement. The
     * first failure shows its toast and returns false, so only one message appears per click.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(phoneParentEdit.getText().toString().trim())) {
            showToast(R.string.hint_et_login_phone_parent);
            return false;
        }
        if (phoneParentEdit.getText().toString().trim().length() != 11) {
            showToast(R.string.prompt_phone_error);
            return false;
        }
        if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
            showToast(R.string.hint_et_login_phone);
            return false;
        }
        if (phoneEdit.getText().toString().trim().length() != 11) {
            showToast(R.string.prompt_phone_error);
            return false;
        }
        if (!protocolChecked) {
            showToast("请同意《示例用户注册协议》");
            return false;
        }
        return true;
    }

    private void requestLogin() {
        // Builds the form body for register: both phone numbers, the code, the stored "cid" client
        // id (empty if none is stored), and empty openid, headimg and nickname values.
        Map<String, String> loginMap = new HashMap<>();
        loginMap.put("re_mobile", phoneParentEdit.getText().toString().trim());
        loginMap.put("u_mobile", phoneEdit.getText().toString().trim());
        loginMap.put("type", "1");
        loginMap.put("msg", codeEdit.getText().toString().trim());
        loginMap.put("clientid", preferences.getString("cid", ""));
        loginMap.put("device", "android");
        loginMap.put("openid", "");
        loginMap.put("headimg", "");
        loginMap.put("nickname", "");
        RetrofitClient.getInstance().createService(ApiService.class)
                .register(loginMap)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On transport failure the error is only logged and the loading view is
                        // removed, leaving the form as it was for a retry.
                        Log.e("TAG", "e=" + throwable.toString());
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse response) {
                        // Code "1" hands the data object, deserialized by Gson as a LinkedTreeMap,
                        // to saveLoginInfo; hideLoading below runs on both the success and the
                        // failure path.
                        if (response.getCode().equals("1")) {
                            saveLoginInfo((LinkedTreeMap<String, Object>) response.getData());
                        } else {
                            // Error "01000" shows the local phone-format message; "10001" to
                            // "10003" show the server's own message, and other codes show nothing.
                            if (response.getErrorCode().equals("01000")) {
                                showToast(R.string.prompt_phone_error);
                            }
                            if (response.getErrorCode().equals("10001")) {
                                showToast(response.getErrorMsg());
                            }
                            if (response.getErrorCode().equals("10002")) {
                                showToast(response.getErrorMsg());
                            }
                            if (response.getErrorCode().equals("10003")) {
                                showToast(response.getErrorMsg());
                            }
                        }
                        hideLoading();
                    }
                });
    }

    private void saveLoginInfo(LinkedTreeMap<String, Object> loginMap) {
        // Each value is written with its own apply, which updates the in-memory preferences at
        // once; requestUserInfo depends on this when it reads user_id and user_token back just
        // below.
        preferences.edit().putString("is_login", "logined").apply();
        // Numbers arrive as doubles ("123.0", "1.2345678E7"); their whole value is stored
        preferences.edit().putString("user_id", String.valueOf(Double.valueOf(loginMap.get("user_id").toString()).longValue())).apply();
        preferences.edit().putString("user_token", loginMap.get("token").toString()).apply();
        preferences.edit().putString("chat_token", loginMap.get("chat_token").toString()).apply();
        preferences.edit().putString("phone", loginMap.get("mobile").toString()).apply();
        // roleRank also arrives as a double's text, and its last two characters are cut off before
        // parsing, so "2.0" becomes "2", giving role 2.
        int role = Integer.valueOf(loginMap.get("roleRank").toString().substring(0, loginMap.get("roleRank").toString().length() - 2));
        preferences.edit().putInt("user_role", role).apply();

        // Must come after the writes above, because it takes its parameters from the preferences
        // rather than from loginMap.
        requestUserInfo();

        connectRongIM(loginMap.get("chat_token").toString());
    }

    /**
     * Set in initData from the "index" argument and read in connectRongIM.
     */
    private int tabIndex;

    private void connectRongIM(String token) {
        // Navigation happens only inside these callbacks, so the user stays on this screen until
        // RongIM answers.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String s) {
                Log.e("TAG", "onSuccess:uid=" + s);
                Intent intent = new Intent(getHostActivity(), MainActivity.class);
                // NEW_TASK together with CLEAR_TASK starts MainActivity as the only activity in a
                // new task, so Back cannot return to the login screen; finish also closes the
                // host.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("index", tabIndex);
                getHostActivity().startActivity(intent);
                getHostActivity().finish();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // A connection error only logs the code; the user stays here even though the login
                // data has already been saved.
                Log.e("TAG", "errCode=" + errorCode);
            }

            @Override
            public void onTokenIncorrect() {
                Log.e("TAG", "onTokenIncorrect:连接失败，需要重新获取 Token");
                // A rejected chat token still moves on to MainActivity, the same way onSuccess
                // does.
                Intent intent = new Intent(getHostActivity(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("index", tabIndex);
                getHostActivity().startActivity(intent);
                getHostActivity().finish();
            }
        });
    }

    private void requestUserInfo() {
        Map<String, String> params = new HashMap<>();
        // Reads the values that saveLoginInfo has just stored; the "" defaults would be sent only
        // if they were missing.
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("token", preferences.getString("user_token", ""));
        RetrofitClient.getInstance().createService(ApiService.class).dailyTransaction(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Failures are only logged, and nothing on screen depends on this call.
                        Log.e("TAG", "e:" + throwable.toString());
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                        }
                    }
                });
    }
}
