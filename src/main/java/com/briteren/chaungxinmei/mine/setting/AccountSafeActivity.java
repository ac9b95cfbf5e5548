/*
 * Shows one screen in two roles: account security with the two password rows, or payment binding
 * with the bank card and Alipay rows. initData picks the role from the intent extra, hides the
 * other pair of rows and requests the account status. The response sets hasPassword and
 * hasPayPassword, the four row labels and two stored preference flags. A tap on a password row
 * opens the set or modify screen depending on that status. A tap on a binding row first runs an
 * authentication check, which opens a bind screen, shows a prompt or sends the user to login.
 * Events from other screens update the labels and flags while this screen is open.
 */
package com.briteren.chaungxinmei.mine.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.rong.RongBeans;
import com.briteren.chaungxinmei.utils.dialog.ConfirmListener;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;
import com.google.gson.internal.LinkedTreeMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 账号安全
 */
public class AccountSafeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key of the intent extra that holds the title. initData compares its value with
     * TITLE_ACCOUNT_SAFE and TITLE_PAY_BIND to decide which rows stay visible.
     */
    public static final String EXTRA_SOURCE = "source";
    /**
     * These titles are matched exactly with equals, so the extra must carry exactly one of these
     * strings for a pair of rows to be hidden.
     */
    public static final String TITLE_ACCOUNT_SAFE = "账号与安全";
    public static final String TITLE_PAY_BIND = "支付绑定";

    private TitleBarHolder header;
    private RelativeLayout loginPassLayout, payPassLayout, creditBindLayout, zfbBindLayout;
    private TextView loginPassText, payPassText, creditBindText, zfbBindText;

    /**
     * Read once when the activity is constructed. It supplies user_id and user_token to both
     * requests and receives the "credit" and "alipay" flags in applyAccountStatus.
     */
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();
    /**
     * Both flags stay null until the status response arrives. "1" means the password is set.
     */
    private String hasPassword, hasPayPassword;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_account_safe);

        header = new TitleBarHolder(getWindow().getDecorView());
        loginPassLayout = findViewById(R.id.fl_safe_loginpass_modify);
        loginPassText =  findViewById(R.id.tv_safe_loginpass);
        payPassLayout =  findViewById(R.id.fl_safe_paypass_modify);
        payPassText =  findViewById(R.id.tv_safe_paypass);

        creditBindLayout = (RelativeLayout) findViewById(R.id.fl_safe_credit_bind);
        creditBindText = (TextView) findViewById(R.id.tv_safe_credit_bind);
        zfbBindLayout = (RelativeLayout) findViewById(R.id.fl_safe_zfb_bind);
        zfbBindText = (TextView) findViewById(R.id.tv_safe_zfb_bind);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The title comes straight from the extra. TITLE_ACCOUNT_SAFE hides the two binding rows and
        // TITLE_PAY_BIND hides the two password rows; any other value keeps all four rows.
        if (getIntent() != null) {
            header.titleText.setText(getIntent().getStringExtra(EXTRA_SOURCE));
            if (getIntent().getStringExtra(EXTRA_SOURCE).equals(TITLE_ACCOUNT_SAFE)) {
                creditBindLayout.setVisibility(View.GONE);
                zfbBindLayout.setVisibility(View.GONE);
            } else if (getIntent().getStringExtra(EXTRA_SOURCE).equals(TITLE_PAY_BIND)) {
                loginPassLayout.setVisibility(View.GONE);
                payPassLayout.setVisibility(View.GONE);
            }
            // The request goes out before showLoading. This is fine because observeOn(mainThread)
            // delivers the result on a later main-thread turn, after initData has returned, so
            // hideLoading cannot run before the loading view appears.
            loadAccountStatus();
            showLoading();
        }
    }

    @Override
    protected void initListener() {
        header.backLayout.setOnClickListener(this);
        loginPassLayout.setOnClickListener(this);
        payPassLayout.setOnClickListener(this);
        creditBindLayout.setOnClickListener(this);
        zfbBindLayout.setOnClickListener(this);
    }

    /**
     * hasPassword and hasPayPassword come from applyAccountStatus and turn "1" once a password is
     * set from here, so the password rows route on the latest status.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_back:
                finish();
                break;
            case R.id.fl_safe_loginpass_modify:
                 // "1" means a login password exists, so the modify screen opens. Any other value
                 // opens the set screen. Both get source "login". Nothing opens before the status
                 // has arrived.
                 if (hasPassword == null) break;
                 if (hasPassword.equals("1")) {
                     Intent intent = new Intent(new Intent(this, PassModifyActivity.class));
                     intent.putExtra("source", "login");
                     startActivity(intent);
                 } else {
                     Intent intent = new Intent(new Intent(this, PassSetActivity.class));
                     intent.putExtra("source", "login");
                     startActivity(intent);
                 }
                break;
            case R.id.fl_safe_paypass_modify:
                if (hasPayPassword == null) break;
                if (hasPayPassword.equals("1")) {
                    Intent intent = new Intent(new Intent(this, PassModifyActivity.class));
                    intent.putExtra("source", "pay");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(new Intent(this, PassSetActivity.class));
                    intent.putExtra("source", "pay");
                    startActivity(intent);
                }
                break;
            // The binding rows go through checkCertification, which checks authentication before
            // opening a bind screen.
            case R.id.fl_safe_credit_bind:
                checkCertification("credit");
                break;
            case R.id.fl_safe_zfb_bind:
                checkCertification("alipay");
                break;
        }
    }


    /**
     * Runs on the main thread, and only marked events change anything. Primary "1" reports that a
     * login password was set and "2" a payment password; both switch the label to its modify form
     * and set the flag to "1", so the next tap opens PassModifyActivity. "credit" and "alipay"
     * change only the labels; the stored preference flags are left as they were.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountSetEvent(RongBeans.StringPairFlagBean event) {
        if (event.isMarked()) {
            if (event.getPrimary().equals("1")) {
                loginPassText.setText(R.string.title_password_login_modify);
                hasPassword = "1";
            }
            if (event.getPrimary().equals("2")) {
                payPassText.setText(R.string.title_password_pay_modify);
                hasPayPassword = "1";
            }
            if (event.getPrimary().equals("credit")) {
                creditBindText.setText(R.string.title_credit_mine);
            }
            if (event.getPrimary().equals("alipay")) {
                zfbBindText.setText(R.string.title_zfb_mine);
            }
        }
    }


    /**
     * Sends user_id and token to checkAccount; a missing preference is sent as an empty string.
     * The call runs on the io scheduler and the result is handled on the main thread.
     */
    private void loadAccountStatus() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("token", prefs.getString("user_token", ""));
        RetrofitClient.getInstance().createService(ApiService.class)
                .checkAccount(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object model) {
                        // Every emitted item is cast to BaseResponse before handling.
                        handleResponse((BaseResponse) model);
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
                        // Code "1" means success. In that case data is cast to a string map of
                        // Gson's LinkedTreeMap type and applied.
                        if (response.getCode().equals("1")) {
                            applyAccountStatus((LinkedTreeMap<String, String>) response.getData());
                        } else {
                            // Error codes "10001" and "02000" are handled the same way: a toast,
                            // then the login screen opens while this screen stays beneath it.
                            // Other error codes show nothing. Every path reaches hideLoading.
                            if (response.getErrorCode().equals("10001")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(AccountSafeActivity.this, LoginActivity.class));
                            }

                            if (response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(AccountSafeActivity.this, LoginActivity.class));
                            }
                        }

                        hideLoading();
                    }
                });
    }


    /**
     * Reads four keys from the status map. For each key, "1" picks the modify or "mine" label and
     * any other value picks the set or bind label. For example, hasPassword "0" shows
     * tv_safe_loginpass_set, and a later tap opens PassSetActivity. The raw hasBank and
     * hasAliAccount values are also stored under "credit" and "alipay" with apply(), which writes
     * asynchronously.
     */
    private void applyAccountStatus(LinkedTreeMap<String, String> response) {
        hasPassword = response.get("hasPassword");
        if (response.get("hasPassword").equals("1")) {
            loginPassText.setText(R.string.tv_safe_loginpass_modify);
        } else {
            loginPassText.setText(R.string.tv_safe_loginpass_set);
        }

        hasPayPassword = response.get("hasPayPassword");
        if (response.get("hasPayPassword").equals("1")) {
            payPassText.setText(R.string.tv_safe_paypass_modify);
        } else {
            payPassText.setText(R.string.tv_safe_paypass_set);
        }

        prefs.edit().putString("credit", response.get("hasBank")).apply();
        if (response.get("hasBank").equals("1")) {
            creditBindText.setText(R.string.title_credit_mine);
        } else {
            creditBindText.setText(R.string.title_credit_bind);
        }

        prefs.edit().putString("alipay", response.get("hasAliAccount")).apply();
        if (response.get("hasAliAccount").equals("1")) {
            zfbBindText.setText(R.string.title_zfb_mine);
        } else {
            zfbBindText.setText(R.string.title_zfb_bind);
        }
    }


    /**
     * value is "credit" or "alipay" as passed from onClick. This request does not call showLoading
     * itself; its handlers only hide the loading view.
     */
    private void checkCertification(final String value) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("token", prefs.getString("user_token", ""));
        RetrofitClient.getInstance().createService(ApiService.class)
                .checkAuthenticate(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object model) {
                        handleResponse((BaseResponse) model);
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
                        // On success, value selects CreditBindActivity or AlipayBindActivity. Any
                        // other value opens nothing.
                        if (response.getCode().equals("1")) {
                            if (value.equals("credit")) {
                                startActivity(new Intent(AccountSafeActivity.this, CreditBindActivity.class));
                            } else if (value.equals("alipay")) {
                                 startActivity(new Intent(AccountSafeActivity.this, AlipayBindActivity.class));
                            }
                        } else {
                            if (response.getErrorCode().equals("10001")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(AccountSafeActivity.this, LoginActivity.class));
                            }

                            if (response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(AccountSafeActivity.this, LoginActivity.class));
                            }

                            // "10005" shows a prompt without a cancel button. "40011" shows a
                            // prompt whose confirm button opens CertifyActivity. "10001" and
                            // "02000" open login, as in the status request.
                            if (response.getErrorCode().equals("10005")) {
                                DialogUtils.showPromptWithoutCancel(AccountSafeActivity.this, "认证信息审核中，请耐心等待", null);
                            }

                            if (response.getErrorCode().equals("40011")) {
                                DialogUtils.showPromptDialog(AccountSafeActivity.this, "您还未进行实名认证，请前往认证", null, new ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        startActivity(new Intent(AccountSafeActivity.this, CertifyActivity.class));
                                    }
                                });
                            }
                        }

                        hideLoading();
                    }
                });
    }


}
