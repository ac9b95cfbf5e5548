/*
 * Loads the user's team award summary, shows it, and lets the user apply to exchange it.
 * loadGroupInfo sends the user id and token from shared preferences to the award-detail endpoint.
 * It hands the parsed entity to showGroupInfo, which fills the amount and rule texts, stores the
 * server's msg, and enables the apply button. On click, the button sends applyAward only when that
 * stored msg is empty; otherwise it shows msg in a dialog. Both requests run on the io scheduler,
 * deliver results on the main thread, and send the user to LoginActivity for error codes 10001 and
 * 02000.
 */
package com.briteren.chaungxinmei.mine.account;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.MineGroupEntity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.briteren.chaungxinmei.utils.ThrottleClickListener;
import com.briteren.chaungxinmei.utils.dialog.ConfirmListener;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;
import com.briteren.chaungxinmei.rong.RongBeans;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import rx.Subscriber;

import java.util.HashMap;
import java.util.Map;

/**
 * 团队奖励
 * 包括：获取团队信息、申请兑换
 */
public class ATeamAwardActivity extends BaseActivity {

    /**
     * 标题栏
     */
    private TitleBarHolder titleBar;
    /**
     * 金额
     */
    private TextView moneyText;
    /**
     * 兑换规则
     */
    private TextView ruleText;
    /**
     * 申请兑换按钮
     */
    private Button exchangeButton;

    /**
     * 用户信息存储
     */
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();

    /**
     * 状态信息
     */
    private String msg = "";
    /**
     * 可兑换
     */
    private int takeCount = 0;

    /**
     * Binds every view field. It must run before initData and initListener, because both of them
     * dereference titleBar and exchangeButton.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_account_team_award);

        titleBar = new TitleBarHolder(getWindow().getDecorView());
        moneyText = (TextView) findViewById(R.id.tv_group_money);
        ruleText = (TextView) findViewById(R.id.tv_exchange_rule);
        exchangeButton = (Button) findViewById(R.id.btn_exchange_apply);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.title_team_award);

        // Starts the detail request without calling showLoading; the handler still calls
        // hideLoading when a response or error arrives.
        loadGroupInfo();
    }

    @Override
    protected void initListener() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // ThrottleClickListener wraps the click, so rapid repeated taps go through
        // onThrottledClick rather than straight to the exchange request.
        exchangeButton.setOnClickListener(new ThrottleClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // If the stored msg is the literal text "msg", the click does nothing: it shows no
                // dialog and sends no request.
                if (msg.equals("msg")) {
                    return;
                }

                // msg starts as "" and is replaced by each successful detail load. An empty value
                // lets the exchange request go out; any other text is shown in a prompt dialog
                // without a cancel button, and nothing is sent.
                if (TextUtils.isEmpty(msg)) {
                    sendExchangeRequest();
                    // showLoading after subscribing still comes before hideLoading, because the
                    // result is delivered on the main thread only after this click handler
                    // returns.
                    showLoading();
                } else {
                    // 显示提示信息
                    DialogUtils.showPromptWithoutCancel(ATeamAwardActivity.this, msg, (ConfirmListener) null);
                }
            }
        });
    }

    /**
     * 获取团队奖励信息
     */
    private void loadGroupInfo() {
        // Both credentials fall back to "" when missing from preferences, so the request is still
        // sent and the server decides how to answer.
        Map<String, String> map = new HashMap<>();
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));

        RetrofitClient.getInstance().createService(ApiService.class).getAwardDetail(map)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        // The service method returns an untyped Observable, so each emitted item
                        // is cast to BaseResponse here.
                        handleResponse((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network or parse error, the error is only logged and the loading
                        // indicator hidden; the button is not enabled and the text fields keep
                        // their layout defaults.
                        Log.e("TAG", "" + e.toString());
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse response) {
                        // Response code "1" marks success; any other code falls through to the
                        // error-code checks below.
                        if (response.getCode().equals("1")) {
                            // 请求成功
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            // Gson has parsed data into a generic LinkedTreeMap, so it is
                            // serialized back to JSON and parsed again to get a typed
                            // MineGroupEntity.
                            MineGroupEntity entity = gson.fromJson(gson.toJson((LinkedTreeMap) response.getData()), MineGroupEntity.class);

                            showGroupInfo(entity);
                        } else {
                            // 请求失败
                            if (response.getErrorCode().equals("10001")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(ATeamAwardActivity.this, LoginActivity.class));
                            }
                            if (response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(ATeamAwardActivity.this, LoginActivity.class));
                            }
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * Runs only after a successful load, so the apply button is enabled only once msg holds the
     * server's value for this session.
     */
    private void showGroupInfo(MineGroupEntity entity) {
        // The raw money value goes through StringUtils.formatMoney before display.
        moneyText.setText(StringUtils.formatMoney(entity.getMoney()));
        ruleText.setText(entity.getTips());
        msg = entity.getMsg();
        takeCount = entity.getTake_count();
        // 申请兑换按钮可用
        exchangeButton.setBackgroundResource(R.drawable.bg_oval_main);
        exchangeButton.setEnabled(true);
    }

    private void sendExchangeRequest() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));

        RetrofitClient.getInstance().createService(ApiService.class).applyAward(map)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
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
                        Log.e("TAG", "" + e.toString());
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            // 请求成功
                            LinkedTreeMap data = (LinkedTreeMap) response.getData();

                            // The success message comes from the "msg" key inside data, not from
                            // the top-level response.
                            showToast(data.get("msg").toString());
                            // The amount shown here is not refreshed. Instead a ("balance", true)
                            // event is posted on the default EventBus for any subscribers
                            // elsewhere.
                            org.greenrobot.eventbus.EventBus.getDefault().post(new RongBeans.StringPairFlagBean("balance", true));
                        } else {
                            // 请求失败
                            if (response.getErrorCode().equals("10001")
                                    || response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(ATeamAwardActivity.this, LoginActivity.class));
                            } else {
                                showToast(response.getErrorMsg());
                            }
                        }
                        hideLoading();
                    }
                });
    }
}
