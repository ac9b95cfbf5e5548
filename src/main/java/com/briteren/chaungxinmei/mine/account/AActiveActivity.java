/*
 * Lets a signed-in user spend equal amounts from two score balances to activate the account
 * entered in the member field. On start it loads both usable balances and the activation tip with
 * its allowed total range. On submit it checks the amounts locally, asks the server whether a
 * payment password exists, then shows either a password popup or a prompt that leads to password
 * setup. The entered password is MD5-hashed and sent with the account and both amounts; on success
 * the shown balances drop, a "balance" event is posted on the default EventBus and the screen
 * closes. Every request carries user_id and user_token from shared preferences, and error codes
 * 10001 or 02000 open the login screen.
 */
package com.briteren.chaungxinmei.mine.account;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.MineScoreEntity;
import com.briteren.chaungxinmei.entity.PromptEntity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.rong.RongBeans;
import com.briteren.chaungxinmei.utils.DecimalInputFilter;
import com.briteren.chaungxinmei.utils.Md5Utils;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.briteren.chaungxinmei.utils.ThrottleClickListener;
import com.briteren.chaungxinmei.utils.dialog.ConfirmListener;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;
import com.briteren.chaungxinmei.utils.payment.CancelListener;
import com.briteren.chaungxinmei.utils.payment.PayPasswordPopup;
import com.briteren.chaungxinmei.utils.payment.SelectListener;
import com.briteren.chaungxinmei.utils.PriceUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import rx.Subscriber;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class AActiveActivity extends BaseActivity{
    private TitleBarHolder titleBarHolder;
    /**
     * Taken from the PrefsManager singleton when the activity is constructed, so every request
     * below reads the current user_id and user_token from it.
     */
    private SharedPreferences sharedPreferences = PrefsManager.getInstance().getPreferences();
    private TextView tvBalanceMei,tvBalanceXiao,tvPrompt;
    private EditText etMember, etMei, etXiao;
    private Button btnSubmit;

    /**
     * Parsed from the score response and used as upper limits in validateInput; while they are
     * still 0, any positive amount is rejected.
     */
    private double availableMScore = 0;
    private double availableConsumeScore = 0;
    /**
     * Set on each valid submit click; the password popup is anchored to this view, so it must be
     * assigned before the account check returns.
     */
    private View clickedView;
    /**
     * Bounds for the sum of both amounts; these defaults hold only until the tip response replaces
     * them.
     */
    private double minTotal=100,maxTotal=20000;

    /**
     * Inflates the layout first, because findViewById returns views only after setContentView;
     * initData and bindListeners use titleBarHolder and these views, so they rely on this having
     * run.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_account_active);
        titleBarHolder = new TitleBarHolder(getWindow().getDecorView());
        tvBalanceMei = (TextView) findViewById(R.id.tv_consume_balance_mei);
        tvBalanceXiao = (TextView) findViewById(R.id.tv_consume_balance_xiao);
        etMember = (EditText) findViewById(R.id.et_consume_recharge_member);
        etMei = (EditText) findViewById(R.id.et_consume_recharge_mei);
        etXiao = (EditText) findViewById(R.id.et_consume_recharge_xiao);
        tvPrompt = (TextView) findViewById(R.id.tv_active_prompt);
        btnSubmit = (Button) findViewById(R.id.btn_consume_sure);
    }

    /**
     * Starts the score and tip requests together, then shows loading; each request's success or
     * error path calls hideLoading.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBarHolder.titleText.setText(R.string.title_consume_active);
        loadUserScore();
        loadActivatePrompt();
        showLoading();

        // One filter array is shared by both amount fields, so both accept the same input format.
        InputFilter[] filters = {new DecimalInputFilter()};
        etMei.setFilters(filters);
        etXiao.setFilters(filters);

    }

    @Override
    protected void bindListeners() {
        titleBarHolder.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnSubmit.setOnClickListener(new ThrottleClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // Only input that passes validateInput remembers the button and starts the account
                // check; loading is shown after the request is sent and hidden in its callbacks.
                if (validateInput()){
                    clickedView = v;
                    fetchUserInfo();
                    showLoading();
                }
            }
        });
    }

    /**
     * 获取用户资金
     */
    private void loadUserScore() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("user_id", sharedPreferences.getString("user_id", ""));
        paramsMap.put("token", sharedPreferences.getString("user_token", ""));
        RetrofitClient.getInstance().createService(ApiService.class).getUserScore(paramsMap)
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
                Log.e("TAG", "e:" + e.toString());
                hideLoading();
            }

            public void handleResponse(BaseResponse response) {
                if (response.getCode().equals("1")) {
                    // The raw response data arrives as a Gson LinkedTreeMap; serializing it back
                    // to JSON and parsing that text maps the fields onto MineScoreEntity.
                    Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                    LinkedTreeMap<String,String> map = (LinkedTreeMap<String,String>)response.getData();
                    String s = gson.toJson(map);
                    MineScoreEntity mineScoreEntity = gson.fromJson(s,MineScoreEntity.class);

                    // The balances are kept as numbers for the limit checks in validateInput,
                    // while the text views show the StringUtils-formatted strings.
                    availableMScore = Double.valueOf(mineScoreEntity.getUseable_m_score());
                    tvBalanceMei.setText(StringUtils.format(mineScoreEntity.getUseable_m_score()));

                    availableConsumeScore = Double.valueOf(mineScoreEntity.getUseable_consume_score());
                    tvBalanceXiao.setText(StringUtils.format(mineScoreEntity.getUseable_consume_score()));

                } else if (response.getErrorCode().equals("10001") || response.getErrorCode().equals("02000")) {
                    showToast(response.getErrorMsg());
                    startActivity(new Intent(AActiveActivity.this, LoginActivity.class));
                }
                hideLoading();
            }
        });
    }

    /**
     *  激活提示
     */
    private void loadActivatePrompt() {
        RetrofitClient.getInstance().createService(ApiService.class).getTips()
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
                hideLoading();
            }

            public void handleResponse(BaseResponse<PromptEntity> response) {
                if(response.getCode().equals("1")) {
                    tvPrompt.setText(response.getData().getActivate_tip().getTip());
                    // Replacing the bounds changes validation; for example, a total_min of "200"
                    // makes an entry of 50 and 50 fail the range check.
                    minTotal = Double.valueOf(response.getData().getActivate_tip().getTotal_min());
                    maxTotal = Double.valueOf(response.getData().getActivate_tip().getTotal_max());
                }
                hideLoading();
            }
        });
    }

    /**
     * Runs the checks in order and stops at the first failure, showing its toast; it returns true
     * only when every check passes.
     */
    private boolean validateInput() {
        boolean isValid = false;
        if (TextUtils.isEmpty(etMember.getText().toString().trim())) {
            showToast(R.string.hint_et_active_member);
        } else if(TextUtils.isEmpty(etMei.getText().toString().trim())){
            showToast(R.string.hint_et_active_h);
        } else if(TextUtils.isEmpty(etXiao.getText().toString().trim())){
            showToast(R.string.hint_et_active_xiao);
        }else if(!etMei.getText().toString().trim().equals(etXiao.getText().toString().trim())){
            showToast(R.string.prompt_active_equal);
        }else {
            double mei = Double.valueOf(etMei.getText().toString().trim());
            double xiao = Double.valueOf(etXiao.getText().toString().trim());

            if(mei > availableMScore || xiao > availableConsumeScore){
                showToast("输入值不能多余当前值");
            }else if(((mei+xiao)%100)!=0 || (mei+xiao)<minTotal || (mei+xiao)>maxTotal){
                showToast("输入值相加后必须是100的整数，范围在"+minTotal+"-"+maxTotal+"内");
            }else {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * 校验用户信息
     */
    private void fetchUserInfo() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("user_id", sharedPreferences.getString("user_id", ""));
        paramsMap.put("token", sharedPreferences.getString("user_token", ""));
        RetrofitClient.getInstance().createService(ApiService.class).checkAccount(paramsMap)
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
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            // On success the data is a string map whose hasPayPassword entry
                            // decides the next step.
                            LinkedTreeMap<String,String> map = (LinkedTreeMap<String, String>) response.getData();
                            handlePayPasswordState(map);
                        } else {
                            if (response.getErrorCode().equals("10001")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(AActiveActivity.this, LoginActivity.class));
                            }
                            if (response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(AActiveActivity.this, LoginActivity.class));
                            }
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * 处理支付密码状态
     */
    private void handlePayPasswordState(LinkedTreeMap<String, String> map) {
        // Only the value "1" opens the password popup; any other value shows a prompt whose
        // confirm action opens PassSetActivity with source "pay", and the activation is not sent.
        if (map.get("hasPayPassword").equals("1")) {
            showPasswordDialog();
        } else {
            DialogUtils.showPromptWithDismiss(AActiveActivity.this, getResources().getString(R.string.prompt_pay_pass_set), new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(AActiveActivity.this, com.briteren.chaungxinmei.mine.setting.PassSetActivity.class);
                            intent.putExtra("source","pay");
                            startActivity(intent);
                        }
                    }, null);
        }
    }

    private void showPasswordDialog() {
        // Uses the PayPasswordPopup singleton bound to this activity; cancelling shows a toast and
        // sends nothing.
        PayPasswordPopup.getInstance().withActivity(this)
                .showAtBottom(clickedView, new CancelListener() {
                    @Override
                    public void onCancel() {
                        showToast(R.string.toast_active_cancel);
                    }
                }, new SelectListener() {
                    @Override
                    public void onSelected(String password) {
                        try {
                            // The password is hashed before it leaves the popup callback; if
                            // Md5Utils throws any of the three caught exceptions, the trace is
                            // printed, no request is sent and loading is not shown.
                            String substring = Md5Utils.md5(password);
                            submitActivation(substring);
                            showLoading();
                        } catch (InvalidKeyException e) {
                            e.printStackTrace();
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 提交激活请求
     */
    private void submitActivation(String md5) {
        // All fields are read again here, when the request is sent, so the account and amounts
        // reflect the text at that moment, not at validation time.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("user_id", sharedPreferences.getString("user_id", ""));
        paramsMap.put("token", sharedPreferences.getString("user_token", ""));
        paramsMap.put("account", etMember.getText().toString().trim());
        paramsMap.put("m_score", etMei.getText().toString().trim());
        paramsMap.put("consume_score", etXiao.getText().toString().trim());
        // The server receives only the MD5 hash of the password, never the typed text.
        paramsMap.put("password", md5);
        RetrofitClient.getInstance().createService(ApiService.class).activateUser(paramsMap)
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
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            showToast(R.string.tv_active_success);
                            // On success, the entered amounts are taken off the shown balances
                            // before the screen closes.
                            availableMScore = PriceUtils.subtract(availableMScore,Double.valueOf(etMei.getText().toString().trim()).doubleValue());
                            tvBalanceMei.setText(StringUtils.format(""+availableMScore));
                            availableConsumeScore = PriceUtils.subtract(availableConsumeScore,Double.valueOf(etXiao.getText().toString().trim()).doubleValue());
                            tvBalanceXiao.setText(StringUtils.format(""+availableConsumeScore));
                            // Other screens subscribed on the default EventBus get a "balance"
                            // flag set to true, so they can refresh their balances after the
                            // activation.
                            org.greenrobot.eventbus.EventBus.getDefault().post(new RongBeans.StringPairFlagBean("balance",true));
                            finish();
                        } else if (response.getErrorCode().equals("10001") || response.getErrorCode().equals("02000")) {
                            showToast(response.getErrorMsg());
                            startActivity(new Intent(AActiveActivity.this, LoginActivity.class));
                        } else {
                            showToast(response.getErrorMsg());
                        }
                        hideLoading();
                    }
                });
    }

}
