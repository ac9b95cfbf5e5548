/*
 * Settings screen that shows the signed-in user's profile, real-name verification state and cache
 * size, and routes each settings row to its own screen. initView binds the views into fields, and
 * initData and initListener read those fields, so initView has to run first. All shared state
 * lives in the prefs store: user_id and user_token select the signed-in path and go with every
 * request, phone gates most rows, and certify and user_role steer labels. Server calls run on the
 * IO scheduler and deliver their results on the main thread, account changes arrive as
 * StringPairFlagBean events, and both logout paths post a "quit" event before finishing.
 */
package com.briteren.chaungxinmei.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.custom.RoundImageView;
import com.briteren.chaungxinmei.entity.AuthInfo;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.MineInfoEntity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.login.PhoneBindActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.mine.setting.AboutUsActivity;
import com.briteren.chaungxinmei.mine.setting.AccountSafeActivity;
import com.briteren.chaungxinmei.mine.setting.AddressReceiptActivity;
import com.briteren.chaungxinmei.mine.setting.CertifyActivity;
import com.briteren.chaungxinmei.mine.setting.FeedbackActivity;
import com.briteren.chaungxinmei.rong.RongBeans.StringPairFlagBean;
import com.briteren.chaungxinmei.utils.AppConstants;
import com.briteren.chaungxinmei.utils.CacheUtils;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.briteren.chaungxinmei.utils.auth.EventReporter;
import com.briteren.chaungxinmei.utils.dialog.ConfirmListener;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置界面
 */
public class MSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built from the window's decor view; its backLayout carries the fl_back id that onClick
     * handles by finishing the screen.
     */
    private TitleBarHolder titleBar;
    private FrameLayout mineInfoLayout;
    private RoundImageView portraitImage;
    private TextView nicknameText;
    private TextView parentText;
    private TextView consumeLevelText;
    private FrameLayout receiptAddressLayout;
    private FrameLayout accountSafeLayout;
    private FrameLayout certifyLayout;
    private TextView certifyText;
    private FrameLayout payBindLayout;
    private FrameLayout cacheLayout;
    private TextView cacheText;
    private FrameLayout feedbackLayout;
    private FrameLayout aboutLayout;
    private Button quitButton;

    /**
     * Read when the activity object is built, before initView, so every method below shares this
     * one store for the user_id, user_token, phone, certify, user_role and is_login keys.
     */
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();

    /**
     * Only inflates and looks up views; nothing is filled in here, so any new row needs a field
     * here, text in initData and a listener in initListener.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_cxm);
        //标题栏
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        //我的信息
        mineInfoLayout = (FrameLayout) findViewById(R.id.fl_mine_info);
        portraitImage = (RoundImageView) findViewById(R.id.img_mine_portrait);
        nicknameText = (TextView) findViewById(R.id.tv_mine_nickname);
        parentText = (TextView) findViewById(R.id.tv_mine_parent);
        consumeLevelText = (TextView) findViewById(R.id.tv_mine_consume_level);

        //常用设置
        receiptAddressLayout = (FrameLayout) findViewById(R.id.fl_setting_receipt_address);
        accountSafeLayout = (FrameLayout) findViewById(R.id.fl_setting_account_safe);
        certifyLayout = (FrameLayout) findViewById(R.id.fl_setting_certify);
        certifyText = (TextView) findViewById(R.id.tv_setting_certify);
        payBindLayout = (FrameLayout) findViewById(R.id.fl_setting_pay_bind);
        cacheLayout = (FrameLayout) findViewById(R.id.fl_setting_cache);
        cacheText = (TextView) findViewById(R.id.tv_setting_cache);
        feedbackLayout = (FrameLayout) findViewById(R.id.fl_setting_feedback);
        aboutLayout = (FrameLayout) findViewById(R.id.fl_setting_about);
        //退出登录
        quitButton = (Button) findViewById(R.id.btn_setting_quit);
    }

    /**
     * Fills static text, then starts the profile load whose path depends on whether a user id is
     * stored.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        //标题栏
        titleBar.titleText.setText(R.string.title_setting);

        //缓存大小
        try {
            // Any exception from measuring the cache is caught and printed, so on failure the
            // cache label keeps whatever the layout gave it.
            String cacheSize = CacheUtils.getCacheSize(this);
            // The label is the prefix resource followed directly by the size string, with no
            // separator added here.
            cacheText.setText(this.getResources().getString(R.string.tv_setting_cache_use) + cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //用户信息
        refreshUserInfo();

    }

    /**
     * Every row and the quit button share this activity as listener, so all click handling is the
     * single switch in onClick.
     */
    @Override
    protected void initListener() {
        titleBar.backLayout.setOnClickListener(this);
        mineInfoLayout.setOnClickListener(this);
        receiptAddressLayout.setOnClickListener(this);
        accountSafeLayout.setOnClickListener(this);
        certifyLayout.setOnClickListener(this);
        payBindLayout.setOnClickListener(this);
        cacheLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        quitButton.setOnClickListener(this);
    }

    /**
     * Dispatches on the clicked view id; every destination except back, cache clearing, about and
     * quit first passes checkPhoneBound.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_back: //返回
                finish();
                break;
            case R.id.fl_mine_info: //信息
                // When this returns false, checkPhoneBound has already opened the phone binding
                // screen, so nothing more happens here.
                if (checkPhoneBound()) {
                    Intent intent = new Intent(this, MInfoActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.fl_setting_receipt_address: //收货地址
                if (checkPhoneBound()) {
                    Intent intent = new Intent(this, AddressReceiptActivity.class);
                    // The "mine" source extra is passed to the address screen, which reads it to
                    // know where it was opened from.
                    intent.putExtra("source", "mine");
                    startActivity(intent);
                }
                break;
            case R.id.fl_setting_account_safe: //账户与安全
                if (checkPhoneBound()) {
                    Intent intent = new Intent(this, AccountSafeActivity.class);
                    // The account-safety row and the pay-binding row below open the same
                    // AccountSafeActivity, and only this "source" extra tells them apart.
                    intent.putExtra("source", "账号与安全");
                    startActivity(intent);
                }
                break;
            case R.id.fl_setting_certify: //实名认证
                if (checkPhoneBound()) {
                    Intent intent = new Intent(this, CertifyActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.fl_setting_pay_bind: //支付绑定
                if (checkPhoneBound()) {
                    Intent intent = new Intent(this, AccountSafeActivity.class);
                    intent.putExtra("source", "支付绑定");
                    startActivity(intent);
                }
                break;
            case R.id.fl_setting_cache: //清除缓存
                //清除缓存
                CacheUtils.clearCache(MSettingActivity.this);
                // The in-progress text is set right after the synchronous clearCache call returns,
                // before the app directory is deleted.
                cacheText.setText(R.string.tv_setting_cache_on);
                //清除应用目录
                CacheUtils.deleteDir(AppConstants.appDirPath);
                // The no-argument Handler binds to the main looper because onClick runs there;
                // after 1000 ms it shows a fixed "0.00KB" rather than measuring the cache again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cacheText.setText("0.00KB");
                    }
                }, 1000);
                break;
            case R.id.fl_setting_feedback: //意见反馈
                if (checkPhoneBound()) {
                    Intent intent = new Intent(this, FeedbackActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.fl_setting_about: //关于我们
                // Opens without a phone check, unlike the rows above.
                Intent intent = new Intent(this, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_setting_quit: //退出登录
                // Nothing happens until the user confirms; the null argument leaves the dialog's
                // second text unset.
                DialogUtils.showPromptDialog(MSettingActivity.this, getResources().getString(R.string.prompt_quit_login), null, new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // A stored user id means a server session exists, so the remote logout
                        // runs and the loading view stays up until its callback hides it; with no
                        // id only local state is reset.
                        if (!StringUtils.isEmpty(prefs.getString("user_id", ""))) {
                            logoutRemote();
                            showLoading();
                        } else {
                            logoutLocal();
                        }
                    }
                });
                break;
        }
    }

    //账户设置变更事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountSetEvent(StringPairFlagBean event) {
        // Unmarked events are ignored; the primary string picks which field changes and the
        // secondary string carries the new value.
        if (event.isMarked()) {
            //头像
            if (event.getPrimary().equals("portrait")) {
                // An empty portrait URL leaves the current image in place.
                if (!StringUtils.isEmpty(event.getSecondary()))
                    Glide.with(MSettingActivity.this).load(event.getSecondary()).into(portraitImage);
            }
            //昵称
            if (event.getPrimary().equals("nickname"))
                nicknameText.setText(event.getSecondary());
            //实名认证
            if (event.getPrimary().equals("certify")) {
                // Stores the same "2" value the status request writes for error code 10005, so
                // both paths leave the same certify state in prefs.
                prefs.edit().putString("certify", "2").apply();
                certifyText.setText("认证信息审核中");
            }
            //登录
            if (event.getPrimary().equals("login")) {
                // A "login" event re-runs the full profile load, which now takes the signed-in
                // branch if a user id was saved.
                refreshUserInfo();
            }
        }
    }

    /**
     * Signed in when user_id is non-empty: both requests start at once and each calls hideLoading
     * when it finishes. Their callbacks are posted to the main thread, where this method runs, so
     * showLoading always runs before either of them.
     */
    private void refreshUserInfo() { //已登录
        if (!StringUtils.isEmpty(prefs.getString("user_id", ""))) {
            //信息
            fetchMineInfo();
            //实名认证状态接口
            fetchCertifyStatus();
            //进度条
            showLoading();
        } else { //未登录
            //信息
            AuthInfo authInfo = EventReporter.getInstance().getAuthInfo();
            // Signed out: the profile comes from the auth info held by EventReporter; when that is
            // null the views keep their layout defaults.
            if (authInfo != null) {
                //头像
                if (!StringUtils.isEmpty(authInfo.getHeadimg())) {
                    // The default portrait shows while loading and again if the URL fails.
                    RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.default_portrait)
                            .error(R.mipmap.default_portrait);
                    Glide.with(MSettingActivity.this).load(authInfo.getHeadimg()).apply(requestOptions).into(portraitImage);
                }
                //昵称
                nicknameText.setText(authInfo.getNickname());
                //提示
                parentText.setText("继续完善账户信息");
            }
        }
    }

    /**
     * Loads the profile using the stored id and token; an empty string is sent for a key that is
     * missing.
     */
    private void fetchMineInfo() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("user_id", prefs.getString("user_id", ""));
        paramsMap.put("token", prefs.getString("user_token", ""));
        RetrofitClient.getInstance().createService(ApiService.class)
                .getUserInfo(paramsMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        // The Subscriber is raw, so each item is cast to BaseResponse; any other
                        // type would throw here.
                        handleResponse((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network or parse failure only the log and the loading view change;
                        // the profile views keep what they showed.
                        Log.e("TAG", "e:" + e.toString());
                        //进度条
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse response) {
                        // Code "1" is success. Gson hands back untyped data as a LinkedTreeMap, so
                        // it is written back to JSON and parsed again into MineInfoEntity; a map
                        // with nickname "A" becomes an entity whose getNickname returns "A".
                        if (response.getCode().equals("1")) {
                            //创建Gson对象
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            LinkedTreeMap data = (LinkedTreeMap) response.getData();
                            MineInfoEntity entity = gson.fromJson(gson.toJson(data), MineInfoEntity.class);
                            //显示信息
                            showMineInfo(entity);
                        } else {
                            // Codes 10001 and 02000 both show the server message and open the
                            // login screen; any other code only hides the loading view.
                            if (response.getErrorCode().equals("10001")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(MSettingActivity.this, LoginActivity.class));
                            }
                            if (response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(MSettingActivity.this, LoginActivity.class));
                            }
                        }
                        //进度条
                        hideLoading();
                    }
                });
    }

    /**
     * Fills the profile views from a parsed entity; only the portrait is skipped when its value is
     * empty.
     */
    private void showMineInfo(MineInfoEntity entity) {
        //头像
        if (!StringUtils.isEmpty(entity.getHeadimg())) {
            RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.default_portrait)
                    .error(R.mipmap.default_portrait);
            Glide.with(MSettingActivity.this).load(entity.getHeadimg()).apply(requestOptions).into(portraitImage);
        }
        //昵称
        nicknameText.setText(entity.getNickname());
        //父级
        if (entity.getHas_invite() == 1) {
            parentText.setText(getResources().getString(R.string.tv_mine_parent) + entity.getInvite_name());
        } else {
            parentText.setText(getResources().getString(R.string.tv_mine_parent) + "无");
        }
        //消耗级别
        if (prefs.getInt("user_role", 0) == 0) {
            consumeLevelText.setText(entity.getDegree());
            consumeLevelText.setTextColor(getResources().getColor(R.color.member_register_color));
            consumeLevelText.setBackground(getResources().getDrawable(R.drawable.bg_member_register));
        } else {
            consumeLevelText.setText(entity.getDegree());
            consumeLevelText.setTextColor(getResources().getColor(R.color.main_color));
            consumeLevelText.setBackground(getResources().getDrawable(R.drawable.bg_recrou_main_block));
        }
    }

    /**
     * Asks the server for verification status with the same id and token parameters as the profile
     * request.
     */
    private void fetchCertifyStatus() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("user_id", prefs.getString("user_id", ""));
        paramsMap.put("token", prefs.getString("user_token", ""));
        RetrofitClient.getInstance().createService(ApiService.class)
                .checkAuthenticate(paramsMap)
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
                        //进度条
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            // Verified: the row is disabled so it can no longer open
                            // CertifyActivity.
                            certifyLayout.setEnabled(false);
                            certifyText.setText(R.string.tv_setting_certify_had);
                        } else {
                            if (response.getErrorCode().equals("10001")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(MSettingActivity.this, LoginActivity.class));
                            }
                            if (response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(MSettingActivity.this, LoginActivity.class));
                            }
                            // 10005 saves the pending "2" state and disables the row, while 40011
                            // enables the row so the user can start verification; other codes
                            // change nothing but the loading view.
                            if (response.getErrorCode().equals("10005")) {
                                prefs.edit().putString("certify", "2").apply();
                                certifyLayout.setEnabled(false);
                                certifyText.setText("认证信息审核中");
                            }
                            if (response.getErrorCode().equals("40011")) { //没实名认证
                                certifyLayout.setEnabled(true);
                                certifyText.setText(R.string.tv_setting_certify_none);
                            }
                        }
                        //进度条
                        hideLoading();
                    }
                });
    }

    //在本地处理退出，并通知IM页面
    private void logoutLocal() {
        //保存登录状态
        prefs.edit().putString("is_login", "no_login").apply();
        //清空原来的用户id
        prefs.edit().putString("user_id", "").apply();
        //清空原来的用户token
        prefs.edit().putString("user_token", "").apply();
        //通知IM页面
        EventBus.getDefault().post(new StringPairFlagBean("quit", "", true));
        //关闭页面
        MSettingActivity.this.finish();
    }

    //接口请求退出，并通知IM页面
    private void logoutRemote() {
        //保存登录状态
        prefs.edit().putString("is_login", "no_login").apply();

        // is_login is already set to no_login above, but the id and token are read here before
        // either path clears them, so the request still carries the current session.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("user_id", prefs.getString("user_id", ""));
        paramsMap.put("token", prefs.getString("user_token", ""));
        RetrofitClient.getInstance().createService(ApiService.class)
                .logout(paramsMap)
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
                        // The failure path does the same cleanup as the success path, so logout
                        // finishes locally even when the server cannot be reached.
                        RongIM.getInstance().logout();
                        //清空原来的用户id
                        prefs.edit().putString("user_id", "").apply();
                        //清空原来的用户token
                        prefs.edit().putString("user_token", "").apply();
                        //通知IM页面
                        EventBus.getDefault().post(new StringPairFlagBean("quit", "", true));
                        //关闭页面
                        MSettingActivity.this.finish();
                        //进度条
                        hideLoading();
                    }

                    // Runs for any response code: the IM session is logged out, id and token are
                    // cleared, the "quit" event is posted and the screen finishes.
                    public void handleResponse(BaseResponse response) {
                        RongIM.getInstance().logout();
                        //清空原来的用户id
                        prefs.edit().putString("user_id", "").apply();
                        //清空原来的用户token
                        prefs.edit().putString("user_token", "").apply();
                        //通知IM页面
                        EventBus.getDefault().post(new StringPairFlagBean("quit", "", true));
                        //关闭页面
                        MSettingActivity.this.finish();
                        //进度条
                        hideLoading();
                    }
                });
    }

    //检测是否绑定了手机号
    private boolean checkPhoneBound() {
        // Returns true when a phone number is stored. Otherwise it opens PhoneBindActivity and
        // returns false, and callers then skip their own navigation.
        boolean boundFlag = true;

        if (StringUtils.isEmpty(prefs.getString("phone", ""))) {
            startActivity(new Intent(MSettingActivity.this, PhoneBindActivity.class));
            boundFlag = false;
        }

        return boundFlag;
    }
    
}
