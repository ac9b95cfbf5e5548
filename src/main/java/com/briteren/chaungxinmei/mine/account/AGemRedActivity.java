/*
 * Shows the user's score balances and lets them move usable score elsewhere in multiples of 100,
 * or cash it out to an entered account after a pay-password popup and, when the server asks, an
 * SMS captcha. initData starts three separate requests (balances, tip text, captcha requirement);
 * each updates views on the main thread and hides the loading indicator. The usableScore and
 * needMsg fields are shared: usableScore limits both the transfer field and the cash-out
 * validation, and needMsg decides whether a captcha is required and is sent with the cash-out.
 * Cash-out runs sureButton → validateInputs → requestExchange → handleAccountCheck →
 * showPayPasswordPopup → submitExchange, with clickedView set first so the popup has an anchor.
 * The captcha countdown reports through timerHandler and is resumed from the "time" preference.
 */
package com.briteren.chaungxinmei.mine.account;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briteren.chaungxinmei.utils.PriceUtils;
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
import com.briteren.chaungxinmei.mine.jifen.MDetailRecordActivity;
import com.briteren.chaungxinmei.mine.setting.PassSetActivity;
import com.briteren.chaungxinmei.rong.RongBeans.StringPairFlagBean;
import com.briteren.chaungxinmei.utils.CaptchaCountDownTimer;
import com.briteren.chaungxinmei.utils.Md5Utils;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.briteren.chaungxinmei.utils.ThrottleClickListener;
import com.briteren.chaungxinmei.utils.dialog.ConfirmListener;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;
import com.briteren.chaungxinmei.utils.dialog.DismissListener;
import com.briteren.chaungxinmei.utils.payment.CancelListener;
import com.briteren.chaungxinmei.utils.payment.PayPasswordPopup;
import com.briteren.chaungxinmei.utils.payment.SelectListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class AGemRedActivity extends BaseActivity {

    private TitleBarHolder titleBarHolder;

    /**
     * Read once when the activity is constructed. It supplies user_id, user_token and phone for
     * every request, and the "time" key used to resume a captcha countdown.
     */
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();
    private TextView totalText,frozenText,usableText,relingText;
    private EditText transferEdit,moneyEdit,accountEdit,captchaEdit;
    private Button transferButton,detailButton,captchaButton,sureButton;
    private TextView exchangePromptText,promptText;
    private LinearLayout exchangeLayout,captchaLayout;
    private CaptchaCountDownTimer captchaTimer;
    /**
     * Anchor view for the pay-password popup. It is assigned in the sure-button click before
     * requestExchange starts, and showPayPasswordPopup reads it only after the account check
     * returns, so that order must be kept.
     */
    private View clickedView;
    /**
     * Captcha requirement flag: "1" makes validateInputs demand a captcha. It is null until
     * loadNeedMsg succeeds, set to "" after a successful cash-out, and set to "1" when the server
     * answers error 10008. It is sent unchanged as the needMsg parameter.
     */
    private String needMsg;

    /**
     * usableScore starts at 0, so until loadUserScore succeeds every positive amount fails both
     * the transfer check and validateInputs. Both fields are refreshed after each successful
     * transfer or cash-out.
     */
    private double totalScore = 0,usableScore = 0;

    @Override
    protected void initView(Bundle bundle) {
        // The fields bound here are dereferenced without null checks by initData, bindListeners
        // and every network callback.
        setContentView(R.layout.activity_account_gem_red);

        titleBarHolder = new TitleBarHolder(this.getWindow().getDecorView());

        totalText = (TextView)findViewById(R.id.tv_mei_all);                        // 总美美币
        frozenText = (TextView)findViewById(R.id.tv_mei_release);                  // 冻结美美币
        usableText = (TextView)findViewById(R.id.tv_mei_useful);                   // 可用美美币
        relingText = (TextView)findViewById(R.id.tv_mei_exchange);                  // 可兑换美美币
        transferEdit = (EditText)findViewById(R.id.et_mei_to_t);                    // 转到天天赢积分
        transferButton = (Button)findViewById(R.id.btn_mei_to_t);                     // 转为天天赢积分按钮
        detailButton = (Button)findViewById(R.id.btn_mei_exchange_detail);      // 兑现记录
        exchangePromptText = (TextView)findViewById(R.id.tv_exchange_prompt);              // 关闭兑现提示
        exchangeLayout = (LinearLayout)findViewById(R.id.ll_mei_exchange);  // 兑现布局
        moneyEdit = (EditText)findViewById(R.id.et_mei_exchange_money);             // 兑现金额
        accountEdit = (EditText) findViewById(R.id.et_mei_exchange_account);     //  日通宝账户
        captchaLayout = (LinearLayout)findViewById(R.id.ll_mei_captcha);        // 验证码布局
        captchaEdit = (EditText)findViewById(R.id.et_mei_captcha);                  // 验证码
        captchaButton = (Button)findViewById(R.id.btn_mei_captcha);                //  获取验证码
        promptText = (TextView)findViewById(R.id.tv_mei_exchange_prompt);
        sureButton = (Button)findViewById(R.id.btn_exchange_sure);             // 兑现确认
    }

    @Override
    protected void initData(Bundle bundle) {
        titleBarHolder.titleText.setText(R.string.tv_mine_bp_h);

        loadUserScore();
        loadTips();
        loadNeedMsg();

        // All three requests above are already running. Each one hides the loading indicator when
        // it finishes or fails, so the first callback to arrive hides it.
        showLoading();

        // A saved value other than -1 means an earlier countdown was running. It is resumed with
        // that many seconds and 1000 ms ticks; for example, a saved 25 gives a 25000 ms timer. A
        // saved 1 is treated as a fresh 60-second countdown (60000 ms). Only timerHandler's finish
        // branch writes -1 back.
        int time = prefs.getInt("time", -1); // 直接获取时间
        if (time != -1) {
            // 继续之前未结束的倒计时
            if (time == 1) {
                time = 60;
            }
            // 按钮设置不可用
            captchaButton.setEnabled(false);
            captchaTimer = new CaptchaCountDownTimer(time * 1000, 1000, timerHandler);
            captchaTimer.start();
        }

    }

    @Override
    protected void bindListeners() {

        titleBarHolder.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        transferEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The transfer button is enabled only when the text parses to a positive amount
                // that is no more than usableScore and is an exact multiple of 100. With
                // usableScore 350: "300" enables it, "250" fails the multiple check, "400" exceeds
                // the balance. Empty text always disables it.
                if(!TextUtils.isEmpty(s.toString())){
                    if((Double.valueOf(s.toString())>0) && (Double.valueOf(s.toString())<=usableScore) && (Double.valueOf(s.toString())%100==0)){
                        transferButton.setBackgroundResource(R.drawable.bg_oval_main);
                        transferButton.setEnabled(true);
                    }else{
                        transferButton.setBackgroundResource(R.drawable.bg_btn_clickable_false);
                        transferButton.setEnabled(false);
                    }
                }else{
                    transferButton.setBackgroundResource(R.drawable.bg_btn_clickable_false);
                    transferButton.setEnabled(false);
                }
            }
        });

        transferButton.setOnClickListener(new ThrottleClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // Sends the trimmed text as it stands. The watcher above is the only gate on the
                // amount, since transferToT does not check it again.
                transferToT(transferEdit.getText().toString().trim());
            }
        });

        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AGemRedActivity.this, MDetailRecordActivity.class);
                // Opens the record screen with index 2 as an extra; the target activity decides
                // what that value selects.
                intent.putExtra("index",2);
                startActivity(intent);
            }
        });

        captchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled and the 60-second timer started before the request is
                // sent, so a failed sendCaptcha still leaves the button locked until the countdown
                // finishes.
                captchaButton.setEnabled(false);    // 不可用

                captchaTimer = new CaptchaCountDownTimer(60 * 1000, 1000, timerHandler);
                captchaTimer.start();   // 开启计时器

                sendCaptcha();
            }
        });

        sureButton.setOnClickListener(new ThrottleClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // Nothing is sent unless every input check passes. clickedView must be stored
                // before requestExchange, because the popup later opened from that response
                // anchors on it. showLoading runs after the request is queued, and its callback,
                // delivered on the main thread, hides the indicator.
                if(validateInputs()){
                    clickedView = v;
                    requestExchange();
                    showLoading();
                }
            }
        });

    }

    /**
     * Fetches balances with user_id and token. On code "1" it fills all four balance views and
     * stores the total and usable amounts as doubles for later checks. Error codes 10001 and 02000
     * show the server message and open the login screen. Other failures only hide loading.
     */
    private void loadUserScore(){
        Map<String,String> params = new HashMap<>();
        params.put("user_id",prefs.getString("user_id",""));
        params.put("token",prefs.getString("user_token",""));

        RetrofitClient.getInstance().createService(ApiService.class).getUserScore(params)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        onSuccess((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG",""+e.toString());
                        hideLoading();
                    }

                    public void onSuccess(BaseResponse response) {
                        if(response.getCode().equals("1")){
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            // Gson delivers the generic data as a LinkedTreeMap. Serializing it
                            // back to JSON and parsing again turns it into a typed
                            // MineScoreEntity.
                            MineScoreEntity mEntity = gson.fromJson(gson.toJson((LinkedTreeMap<String,String>)response.getData()),MineScoreEntity.class);

                            totalScore = Double.valueOf(mEntity.getTotal_m_score());
                            totalText.setText(StringUtils.formatMoney(mEntity.getTotal_m_score()));
                            frozenText.setText(StringUtils.formatMoney(mEntity.getFrozen_m_score()));
                            usableText.setText(StringUtils.formatMoney(mEntity.getUseable_m_score()));
                            usableScore = Double.valueOf(mEntity.getUseable_m_score());
                            relingText.setText(StringUtils.formatMoney(mEntity.getReling_m_score()));

                            // An is_m_close of "0" shows the cash-out form and hides the
                            // closed-notice text. Any other value does the opposite, so the two
                            // views are never both visible after this runs.
                            if(mEntity.getIs_m_close().equals("0")){
                                exchangePromptText.setVisibility(View.GONE);        // 关闭兑现提示
                                exchangeLayout.setVisibility(View.VISIBLE);
                            }else{
                                exchangePromptText.setVisibility(View.VISIBLE);
                                exchangeLayout.setVisibility(View.GONE);
                            }
                        }else if(response.getErrorCode().equals("10001") || response.getErrorCode().equals("02000")){
                            showToast(response.getErrorMsg());
                            startActivity(new Intent(AGemRedActivity.this,LoginActivity.class));
                        }

                        hideLoading();
                    }
                });
    }

    /**
     * Loads the tip text and puts the same xm_tip text into both the closed-notice view and the
     * prompt under the cash-out form. Non-"1" responses leave both views unchanged.
     */
    private void loadTips(){
        RetrofitClient.getInstance().createService(ApiService.class).getTips()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        onSuccess((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                    }

                    public void onSuccess(BaseResponse<PromptEntity> response) {
                        if(response.getCode().equals("1")){
                            exchangePromptText.setText(response.getData().getXm_tip().getTip());
                            promptText.setText(response.getData().getXm_tip().getTip());
                        }

                        hideLoading();
                    }
                });
    }

    /**
     * Asks the server whether a cash-out needs an SMS captcha. needMsg "0" hides the captcha row
     * and any other value shows it. The stored value is later read by validateInputs and sent by
     * submitExchange.
     */
    private void loadNeedMsg(){
        Map<String,String> params = new HashMap<>();
        params.put("user_id",prefs.getString("user_id",""));
        params.put("token",prefs.getString("user_token",""));

        RetrofitClient.getInstance().createService(ApiService.class).checkIp(params)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        onSuccess((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG",""+e.toString());
                        hideLoading();
                    }

                    public void onSuccess(BaseResponse response) {
                        if(response.getCode().equals("1")){
                            LinkedTreeMap<String,String> ipMap = (LinkedTreeMap) response.getData();
                            needMsg = ipMap.get("needMsg");
                            if(needMsg.equals("0")){
                                captchaLayout.setVisibility(View.GONE);
                            }else{
                                captchaLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        hideLoading();
                    }
                });
    }

    /**
     * Submits the amount from the transfer field. On success it reloads the balances so
     * usableScore reflects the move, shows a fixed prompt, clears the field and posts a "balance"
     * event for other EventBus subscribers. 10001 and 02000 send the user to login; other errors
     * only toast the server message.
     */
    private void transferToT(final String money){
        Map<String,String> params = new HashMap<>();
        params.put("user_id",prefs.getString("user_id",""));
        params.put("token",prefs.getString("user_token",""));
        params.put("money",money);

        RetrofitClient.getInstance().createService(ApiService.class).transactionT(params)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        onSuccess((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG",""+e.toString());
                        hideLoading();
                    }

                    public void onSuccess(BaseResponse response) {
                        if(response.getCode().equals("1")){
                            loadUserScore();          // 可用美美币数量

                            String tip = getResources().getString(R.string.prompt_mei_to_t);
                            DialogUtils.showPromptWithoutCancel(AGemRedActivity.this,tip,null);

                            // Clearing the text runs the watcher's empty branch, which disables
                            // the transfer button until a new valid amount is typed.
                            transferEdit.setText("");

                            EventBus.getDefault().post(new StringPairFlagBean("balance", true));
                        }else if(response.getErrorCode().equals("10001") || response.getErrorCode().equals("02000")){
                            showToast(response.getErrorMsg());
                            startActivity(new Intent(AGemRedActivity.this,LoginActivity.class));
                        }else{
                            showToast(response.getErrorMsg());
                        }

                        hideLoading();
                    }
                });
    }

    /**
     * Receives countdown messages from CaptchaCountDownTimer. Ticks put the message text on the
     * captcha button. Finish re-enables the button, shows the final text and stores -1 under
     * "time", so the next initData does not resume a countdown.
     */
    @SuppressLint("HandlerLeak")
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==CaptchaCountDownTimer.MSG_TICK){
                captchaButton.setText(msg.obj.toString());
            } else if(msg.what==CaptchaCountDownTimer.MSG_FINISH){
                captchaButton.setEnabled(true);
                captchaButton.setText(msg.obj.toString());

                prefs.edit().putInt("time",-1).apply();
            }
        }
    };

    /**
     * Requests an SMS code for the saved phone number with type "5". On a non-"1" reply only error
     * codes 00001 and 00002 show the server message; other codes are silent. A network error shows
     * a toast but leaves the button disabled until the timer ends.
     */
    private void sendCaptcha() {
        String phone = prefs.getString("phone","");
        RetrofitClient.getInstance().createService(ApiService.class).sendMsg(phone, "5")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        onSuccess((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast("获取验证码失败，请检查网络");
                    }

                    public void onSuccess(BaseResponse response) {
                        if(!response.getCode().equals("1")){
                            if(response.getErrorCode().equals("00001")){
                                showToast(response.getErrorMsg());
                            }
                            if(response.getErrorCode().equals("00002")){
                                showToast(response.getErrorMsg());
                            }
                        }
                    }
                });
    }

    /**
     * Checks run in order and the first failure shows its toast and returns false. With
     * usableScore 500, "600" passes the multiple-of-100 check but fails the balance check, and
     * "550" fails the multiple check first. The captcha is required only when needMsg is exactly
     * "1"; a null, "0" or "" value skips that check.
     */
    private boolean validateInputs(){
        if(TextUtils.isEmpty(moneyEdit.getText().toString().trim())){
            showToast(R.string.hint_et_mei_exchange_money);
            return false;
        }else if(Double.valueOf(moneyEdit.getText().toString().trim())%100!=0){
            showToast("转账金额必须是100的整数倍");
            return false;
        }else if(Double.valueOf(moneyEdit.getText().toString().trim())>usableScore){
            showToast("转账金额不能多余当前额度，请检查");
            return false;
        }else if(TextUtils.isEmpty(accountEdit.getText().toString().trim())){
            showToast(R.string.hint_et_exchange_account);
            return false;
        }else if("1".equals(needMsg)&&TextUtils.isEmpty(captchaEdit.getText().toString().trim())){
            showToast(R.string.hint_et_login_captcha);
            return false;
        }

        return true;
    }

    /**
     * First step of a cash-out: checks the user's account state with user_id and token. On code
     * "1" it passes the returned map to handleAccountCheck. 10001 and 02000 show the message and
     * open login; any other error code only hides loading.
     */
    private void requestExchange(){
        Map<String,String> params = new HashMap<>();
        params.put("user_id",prefs.getString("user_id",""));
        params.put("token",prefs.getString("user_token",""));

        RetrofitClient.getInstance().createService(ApiService.class).checkAccount(params)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        onSuccess((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG",""+e.toString());
                        hideLoading();
                    }

                    public void onSuccess(BaseResponse response) {
                        if(response.getCode().equals("1")){
                            LinkedTreeMap<String,String> accountData = (LinkedTreeMap<String,String>) response.getData();
                            handleAccountCheck(accountData);
                        }else{
                            if(response.getErrorCode().equals("10001")){
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(AGemRedActivity.this,LoginActivity.class));
                            }
                            if(response.getErrorCode().equals("02000")){
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(AGemRedActivity.this,LoginActivity.class));
                            }
                        }

                        hideLoading();
                    }
                });
    }

    /**
     * With hasPayPassword "1" the flow continues to the password popup. Otherwise a dialog is
     * shown whose confirm opens PassSetActivity with source "pay". The cash-out stops there, so
     * the user must tap confirm again after setting a password.
     */
    private void handleAccountCheck(final LinkedTreeMap<String, String> accountData) {
        // 如果有支付密码，进入输入阶段
        if (accountData.get("hasPayPassword").equals("1")) {
            showPayPasswordPopup();
        } else {
            DialogUtils.showPromptWithDismiss(this, getResources().getString(R.string.prompt_pay_pass_set), new ConfirmListener() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent(AGemRedActivity.this,PassSetActivity.class);
                    intent.putExtra("source","pay");
                    startActivity(intent);
                }
            }, null);
        }
    }


    /**
     * Anchors the popup on clickedView. Cancelling only toasts. A selected password is passed
     * through Md5Utils.md5 and the result sent by submitExchange. If md5 throws any of the three
     * caught exceptions, the stack trace is printed and neither the request nor showLoading
     * happens.
     */
    private void showPayPasswordPopup() {
        PayPasswordPopup.getInstance().withActivity(AGemRedActivity.this).showAtBottom(clickedView,
                new CancelListener() {

                    @Override
                    public void onCancel() {
                        showToast(R.string.toast_exchange_cancel);
                    }
                },
                new SelectListener() {

                    @SuppressWarnings("static-access")
                    @Override
                    public void onSelected(String payPassword) {
                        try {
                            submitExchange(Md5Utils.md5(payPassword));
                            // Called after submitExchange has queued the request. The response
                            // arrives later on the main thread, so its hideLoading runs after this
                            // call.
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
     * Sends the account, amount, processed password, captcha text and current needMsg, all read
     * from the form at this moment rather than when validation ran. The server's reply message is
     * shown in a dialog. 10001 and 02000 lead to login, and 10008 switches the form to require a
     * captcha.
     */
    private void submitExchange(String payPassword) {
        Map<String,String> params = new HashMap<>();
        params.put("user_id",prefs.getString("user_id",""));
        params.put("token",prefs.getString("user_token",""));
        params.put("account",accountEdit.getText().toString().trim());                   // 日通宝账户
        params.put("m_score",moneyEdit.getText().toString().trim());                    // 兑现美美币数量
        params.put("password",payPassword);                                       // 支付密码
        params.put("msg",captchaEdit.getText().toString().trim());                      // 验证码
        params.put("needMsg",needMsg);                                                // 是否需要验证码 1：需要获取验证码 0：不需要获取验证码

        RetrofitClient.getInstance().createService(ApiService.class).transferUserM(params)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        onSuccess((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG",""+e.toString());
                        hideLoading();
                    }

                    public void onSuccess(BaseResponse response) {
                        if(response.getCode().equals("1")){
                            LinkedTreeMap<String,String> resultMap = (LinkedTreeMap) response.getData();

                            // Reloads balances so usableScore matches the deduction before the
                            // next validation.
                            loadUserScore();                       // 总美美币、可用美美币数量

                            DialogUtils.showPromptWithoutCancel(AGemRedActivity.this,resultMap.get("msg"),null);

                            EventBus.getDefault().post(new StringPairFlagBean("balance", true));

                            // 清空布局内容

                            accountEdit.setText("");
                            moneyEdit.setText("");

                            captchaLayout.setVisibility(View.GONE);
                            captchaEdit.setText("");
                            // With needMsg "" and the row hidden, the next cash-out skips the
                            // captcha check until loadNeedMsg runs again or a 10008 reply arrives.
                            needMsg = "";

                        }else if(response.getErrorCode().equals("10001") || response.getErrorCode().equals("02000")){
                            showToast(response.getErrorMsg());
                            startActivity(new Intent(AGemRedActivity.this,LoginActivity.class));
                        }else if(response.getErrorCode().equals("10008")){
                            // The captcha row appears and needMsg becomes "1" only after the
                            // dialog is dismissed, so the next validateInputs demands a captcha
                            // before resubmitting.
                            DialogUtils.showPromptWithDismiss(AGemRedActivity.this, response.getErrorMsg(), null, new DismissListener() {
                                @Override
                                public void onDismiss() {
                                    captchaLayout.setVisibility(View.VISIBLE);
                                    needMsg = "1";
                                }
                            });

                        }else{
                            showToast(response.getErrorMsg());
                        }

                        hideLoading();
                    }
                });
    }

}
