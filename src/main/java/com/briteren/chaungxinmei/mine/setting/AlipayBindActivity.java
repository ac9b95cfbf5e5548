/*
 * Lets the user bind or modify an Alipay account by entering the account and the owner's name. The
 * alipay preference picks the mode. When it is 1, the screen loads the stored account and the
 * title button modifies it; otherwise the fields start empty and the button binds. Both modes
 * validate the two fields and send the same bind request. On success, the flag is set to 1, a
 * StringPairFlagBean event is posted and the screen closes.
 */
package com.briteren.chaungxinmei.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.rong.RongBeans;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.briteren.chaungxinmei.utils.dialog.ConfirmListener;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;
import com.google.gson.internal.LinkedTreeMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付宝绑定
 */
public class AlipayBindActivity extends BaseActivity {

    /**
     * Holds user_id, user_token and the alipay flag; the flag is read in initData and in the click
     * handler, and written after a successful bind.
     */
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();
    private TitleBarHolder titleBar;
    private EditText accountInput;
    private EditText nameInput;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_alipay_bind);
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        accountInput = (EditText) findViewById(R.id.et_alipay_account);
        nameInput = (EditText) findViewById(R.id.et_alipay_name);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The stored account is fetched only in modify mode; the loading dialog shown next is
        // hidden by that request's callbacks.
        if (prefs.getString("alipay", "").equals("1")) {
            titleBar.titleText.setText(R.string.title_zfb_mine);
            titleBar.rightText.setText(R.string.tv_modify);
            loadAlipayInfo();
            showLoading();
        } else {
            titleBar.titleText.setText(R.string.title_zfb_bind);
            titleBar.rightText.setText(R.string.tv_confirm);
        }
        // The right text is visible in both modes; only its label and the title differ.
        titleBar.rightText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt passed to bindAlipay becomes the success toast: modify success when
                // already bound, bind success otherwise.
                if (validateInput()) {
                    if (prefs.getString("alipay", "").equals("1")) {
                        bindAlipay(getResources().getString(R.string.toast_modify_success));
                        showLoading();
                    } else {
                        bindAlipay(getResources().getString(R.string.tv_bind_success));
                        showLoading();
                    }
                }
            }
        });
    }

    /**
     * Returns true only when both trimmed fields are non-empty. The account is checked first, so
     * with both empty only the account hint appears.
     */
    private boolean validateInput() {
        boolean isLegal = false;
        if (StringUtils.isEmpty(accountInput.getText().toString().trim())) {
            showToast(R.string.hint_et_alipay_account);
        } else if (StringUtils
                .isEmpty(nameInput.getText().toString().trim())) {
            showToast(R.string.hint_et_alipay_name);
        } else {
            isLegal = true;
        }
        return isLegal;
    }

    private void reserved() {
    }

    /**
     * 获取支付宝信息
     */
    private void loadAlipayInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));
        map.put("type", "2");
        RetrofitClient.getInstance().createService(ApiService.class).getAccountInfo(map)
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
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            // The data arrives as a Gson LinkedTreeMap, so the fields are read by
                            // the keys ac_account and ac_owner and cast to CharSequence.
                            LinkedTreeMap data = (LinkedTreeMap) response.getData();
                            accountInput.setText((CharSequence) data.get("ac_account"));
                            nameInput.setText((CharSequence) data.get("ac_owner"));
                        } else if (response.getErrorCode().equals("10001")
                                || response.getErrorCode().equals("02000")) {
                            // Error code 10001 or 02000 shows the message and opens LoginActivity;
                            // other codes only show the message.
                            showToast(response.getErrorMsg());
                            startActivity(new Intent(AlipayBindActivity.this,
                                    LoginActivity.class));
                        } else {
                            showToast(response.getErrorMsg());
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * 支付宝帐号绑定
     */
    private void bindAlipay(final String prompt) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));
        // Account and owner are sent trimmed, the same values validateInput checked.
        map.put("account", accountInput.getText().toString().trim());
        map.put("owner", nameInput.getText().toString().trim());
        RetrofitClient.getInstance().createService(ApiService.class).bindAliAccount(map)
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
                        // A failed request only logs and hides the loading dialog, and the fields
                        // keep what the user typed.
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            showToast(prompt);
                            // Setting the flag makes a later visit open in modify mode and load
                            // the stored account.
                            prefs.edit().putString("alipay", "1").apply();
                            EventBus.getDefault().post(new RongBeans.StringPairFlagBean("alipay", true));
                            finish();
                        } else if (response.getErrorCode().equals("10001")
                                || response.getErrorCode().equals("02000")) {
                            showToast(response.getErrorMsg());
                            startActivity(new Intent(AlipayBindActivity.this,
                                    LoginActivity.class));
                        } else if (response.getErrorCode().equals("10005")) {
                            DialogUtils.showPromptWithoutCancel((Context) AlipayBindActivity.this,
                                    "认证信息审核中，请耐心等待", (ConfirmListener) null);
                        } else if (response.getErrorCode().equals("40011")) {
                            DialogUtils.showPromptDialog(AlipayBindActivity.this, "您还未进行实名认证，请前往认证", null,
                                    new ConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            startActivity(new Intent(AlipayBindActivity.this, CertifyActivity.class));
                                        }
                                    });
                        } else {
                            showToast(response.getErrorMsg());
                        }
                        // Runs after every branch, including success after finish, so the loading
                        // dialog is always hidden.
                        hideLoading();
                    }
                });
    }
}
