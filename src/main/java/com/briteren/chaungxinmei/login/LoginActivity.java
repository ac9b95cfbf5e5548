/*
 * Hosts the login and register fragments in one container and swaps them through the title bar's
 * right text. It also runs QQ or WeChat sign-in through UMShareAPI. A completed authorization
 * sends the platform's openid, avatar and name to authorizeLogin. A success code stores the
 * returned account fields in shared preferences, requests user info and connects RongIM, and that
 * connection opens MainActivity in a cleared task. authType is set by the icon click before
 * authorization and is read later by the login request and by the 20003 branch. onActivityResult
 * forwards results to UMShareAPI so the authorization callbacks can arrive.
 */
package com.briteren.chaungxinmei.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.MainActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.rong.RongBeans;
import com.briteren.chaungxinmei.utils.auth.EventReporter;
import com.google.gson.internal.LinkedTreeMap;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Tab index taken from the launching intent, with a default of 0. It is passed on to both
	 * fragments and to MainActivity.
	 */
	public static final String EXTRA_INDEX = "index";
	/**
	 * Argument key whose value comes from the "time" preference, with a default of -1.
	 */
	public static final String EXTRA_TIMER = "timer";

	private LinearLayout backButtonLayout;
	private TextView backText;
	private TextView titleText;
	private TextView rightText;
	private ImageView qqIcon, weixinIcon;
	private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();

	private Fragment loginFragment;
	private Fragment registerFragment;
	private UMShareAPI shareApi;

	/**
	 * The request sends authType - 1 as "type", so QQ sends "2" and WeChat sends "1". The event
	 * report uses the raw value.
	 */
	private int authType;//登录类型（3为QQ授权登录，2为微信授权登录）

	/**
	 * Either "login" or "register". onClick uses it to decide which fragment the right text
	 * switches to.
	 */
	private String currentMode = "login";

/**
 * onComplete reads the "openid", "iconurl" and "name" keys from the platform data. A missing key
 * is sent as null in the login request.
 */
UMAuthListener authListener = new UMAuthListener() {
    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
        Log.e("TAG", "data=" + data.keySet());
        thirdPartyLogin(data.get("openid"), data.get("iconurl"), data.get("name"));
        // The loading indicator is hidden either by the request's onError or at the end of
        // handleResponse.
        showLoading();
    }

    @Override
    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        Log.e("TAG", "message=" + t.getMessage());
        showToast(R.string.tv_auth_fail);
    }

    @Override
    public void onCancel(SHARE_MEDIA platform, int action) {
        showToast(R.string.tv_auth_cancel);
    }
};

    @Override
    protected void initView(Bundle savedInstanceState) {
    setContentView(R.layout.activity_login_fragment);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    shareApi = UMShareAPI.get(this);

    backButtonLayout = findViewById(R.id.ll_login_back);
    backText = findViewById(R.id.tv_login_back);
    titleText = findViewById(R.id.tv_login_title);
    rightText = findViewById(R.id.tv_login_right);

    qqIcon = findViewById(R.id.img_login_qq);
    weixinIcon = findViewById(R.id.img_login_weixin);
}

@Override
protected void initData(Bundle savedInstanceState) {
    // Fragments that the manager restored under these tags are picked up here, so hideFragments
    // can remove them before switchFragment(0) adds a fresh login fragment. Without this, two
    // fragments could sit in the container.
    loginFragment = getSupportFragmentManager().findFragmentByTag("login");
    registerFragment = getSupportFragmentManager().findFragmentByTag("register");
    switchFragment(0);
}

@Override
protected void bindListeners() {
    backButtonLayout.setOnClickListener(this);
    rightText.setOnClickListener(this);

    qqIcon.setOnClickListener(this);
    weixinIcon.setOnClickListener(this);
}

@Override
public void onClick(View v) {
    switch (v.getId()) {
        case R.id.ll_login_back:
            closeScreen();
            break;
        case R.id.tv_login_right:
            if (currentMode.equals("login")) {
                switchFragment(1);
            } else if (currentMode.equals("register")) {
                switchFragment(0);
            }
            break;
        case R.id.img_login_qq:
            authType = 3;
            authQq();
            break;
        case R.id.img_login_weixin:
            authType = 2;
            authWeixin();
            break;
    }
}

private void switchFragment(int position) {
    // One transaction is shared by the hide and show steps. The show method commits it, so the
    // removals and the add apply together.
    FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
    hideFragments(manager);

    switch (position) {
        case 0:
            showLoginFragment(manager);
            break;
        case 1:
            showRegisterFragment(manager);
            break;
    }
}

/**
 * Both fragments are removed and their references dropped here, so the show step that follows
 * always builds a new fragment with current arguments.
 */
private void hideFragments(FragmentTransaction manager) {
    if (loginFragment != null) {
        manager.remove(loginFragment);
        loginFragment = null;
    }
    if (registerFragment != null) {
        manager.remove(registerFragment);
        registerFragment = null;
    }
}

private void showLoginFragment(FragmentTransaction manager) {
    currentMode = "login";
    rightText.setText(R.string.title_register);

    if (loginFragment == null) {
        loginFragment = new LoginFragment();
        Bundle bundle = new Bundle();
        // The fragment's arguments are read at creation time, so a new fragment always gets the
        // current intent index and the current "time" preference.
        bundle.putInt(EXTRA_INDEX, getIntent().getIntExtra(EXTRA_INDEX, 0));
        bundle.putInt(EXTRA_TIMER, prefs.getInt("time", -1));
        loginFragment.setArguments(bundle);
        manager.add(R.id.fl_login_container, loginFragment, "login");
    } else {
        manager.show(loginFragment);
    }

    manager.commit();
}

private void showRegisterFragment(FragmentTransaction manager) {
    currentMode = "register";
    rightText.setText(R.string.title_login);

    if (registerFragment == null) {
        registerFragment = new LoginRegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_INDEX, getIntent().getIntExtra(EXTRA_INDEX, 0));
        bundle.putInt(EXTRA_TIMER, prefs.getInt("time", -1));
        registerFragment.setArguments(bundle);
        manager.add(R.id.fl_login_container, registerFragment, "register");
    } else {
        manager.show(registerFragment);
    }

    manager.commit();
}

private void authQq() {
    // Authorization starts only if the platform app is installed. Otherwise a prompt toast is
    // shown and authType stays set without a request.
    if (shareApi.isInstall(this, SHARE_MEDIA.QQ)) {
        shareApi.getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
    } else {
        showToast(R.string.prompt_auth_qq);
    }
}

private void authWeixin() {
    if (shareApi.isInstall(this, SHARE_MEDIA.WEIXIN)) {
        shareApi.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
    } else {
        showToast(R.string.prompt_auth_weixin);
    }
}

private void thirdPartyLogin(final String openId, final String headImg, final String nickname) {
    Map<String, String> data = new HashMap<>();
    data.put("type", (authType - 1) + "");
    data.put("openid", openId);
    data.put("headimg", headImg);
    data.put("nickname", nickname);
    // Uses the stored "cid" value, or an empty string if none is stored.
    data.put("clientid", prefs.getString("cid", ""));
    data.put("device", "android");

    // The request runs on the IO scheduler and its callbacks run on the main thread, so they can
    // show toasts and update views.
    RetrofitClient.getInstance().createService(ApiService.class).authorizeLogin(data)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber() {
                @Override
                public void onNext(Object o) {
                    handleResponse((BaseResponse) o);
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    Log.e("TAG", "e=" + e.toString());
                    showToast(R.string.tv_auth_fail);
                    hideLoading();
                }

                @SuppressWarnings("unchecked")
                public void handleResponse(BaseResponse response) {
                    // "1" is the success code. For any other code, only the error codes 10001 and
                    // 20003 lead to an action; others just hide the loading indicator.
                    if (response.getCode().equals("1")) {
                        LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) response.getData();
                        saveUserInfo(map);
                    } else {
                        if (response.getErrorCode().equals("10001")) {
                            showToast(response.getErrorMsg());
                        }
                        if (response.getErrorCode().equals("20003")) {
                            // For 20003 the login flag is set with empty user id, tokens and
                            // phone. The third-party data is then reported, the "login" event is
                            // posted and the screen closes.
                            prefs.edit().putString("is_login", "logined").apply();
                            prefs.edit().putString("user_id", "").apply();
                            prefs.edit().putString("user_token", "").apply();
                            prefs.edit().putString("chat_token", "").apply();
                            prefs.edit().putString("phone", "").apply();

                            EventReporter.getInstance().reportThirdPartyLogin(authType + "", openId, headImg, nickname);
                            EventBus.getDefault().post(new RongBeans.StringPairFlagBean("login", "", true));
                            finish();
                        }
                    }
                    // Runs after every branch, including after finish() in the 20003 branch.
                    hideLoading();
                }
            });
}


/**
 * 保存个人信息
 *
 * @param map 个人信息
 */
private void saveUserInfo(LinkedTreeMap<String, Object> map) {
    prefs.edit().putString("is_login", "logined").apply();
    // Gson reads JSON numbers into a LinkedTreeMap as Double, so 123 arrives as "123.0" and
    // 12345678 as "1.2345678E7". Both are stored by their whole value. The key must be present.
    prefs.edit().putString("user_id", String.valueOf(Double.valueOf(map.get("user_id").toString()).longValue())).apply();
    prefs.edit().putString("user_token", map.get("token").toString()).apply();
    prefs.edit().putString("chat_token", map.get("chat_token").toString()).apply();
    prefs.edit().putString("phone", map.get("mobile").toString()).apply();

    // Cuts the last two characters, so a Gson double such as "2.0" becomes "2" and "10.0" becomes
    // "10". The string must be at least two characters long and leave an integer.
    int userRole = Integer.valueOf(map.get("roleRank").toString().substring(0, map.get("roleRank").toString().length() - 2));
    prefs.edit().putInt("user_role", userRole).apply();

    // fetchUserInfo reads user_id and user_token back from prefs. apply() updates the in-memory
    // preferences at once, so the values written above are already visible.
    fetchUserInfo();

    connectChat(map.get("chat_token").toString());
}

/**
 * Both onSuccess and onTokenIncorrect open MainActivity with the original index. onError only
 * logs, so the user stays on this screen.
 */
private void connectChat(String token) {
    RongIM.connect(token, new RongIMClient.ConnectCallback() {

        @Override
        public void onSuccess(String s) {
            Log.e("TAG", "onSuccess:uid=" + s);
            int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
            Intent mIntent = new Intent(LoginActivity.this, MainActivity.class);
            // NEW_TASK with CLEAR_TASK empties the task, so going back from MainActivity does not
            // return to login.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mIntent.putExtra(EXTRA_INDEX, index);
            startActivity(mIntent);
            finish();
        }

        @Override
        public void onTokenIncorrect() {
            Log.e("TAG", "onTokenIncorrect:连接失败，需要重新获取 Token");
            int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
            Intent mIntent = new Intent(LoginActivity.this, MainActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mIntent.putExtra(EXTRA_INDEX, index);
            startActivity(mIntent);
            finish();
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
            Log.e("TAG", "errCode=" + errorCode);
        }
    });
}

private void fetchUserInfo() {
    // Sends the id and token that saveUserInfo has just stored.
    Map<String, String> data = new HashMap<>();
    data.put("user_id", prefs.getString("user_id", ""));
    data.put("token", prefs.getString("user_token", ""));

    RetrofitClient.getInstance().createService(ApiService.class).getUserInfo(data)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber() {
                @Override
                public void onNext(Object o) {
                    handleResponse((BaseResponse) o);
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    Log.e("TAG", "e:" + e.toString());
                }

                public void handleResponse(BaseResponse response) {
                    if (response.getCode().equals("1")) {
                    }
                }
            });
}

public void closeScreen() {
    finish();
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
    // A repeat count of 0 makes a held back key call closeScreen once. The key is consumed and only
    // closes this screen.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        closeScreen();
        return true;
    }
    return super.onKeyDown(keyCode, event);
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Passes the platform app's result on to UMShareAPI. Without this, authListener would not
    // receive the authorization callbacks.
    UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
}
}
