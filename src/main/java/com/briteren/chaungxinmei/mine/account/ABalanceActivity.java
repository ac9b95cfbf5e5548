/*
 * Account balance screen that shows the user's balance and offers two ways to spend it: a direct
 * move of the balance in multiples of 100, and a transfer to another account through a form. On
 * start, initData fires three requests at once: the balance, the transfer tip, and the IP captcha
 * flag. The balance field bounds both amount checks. The needMsg field decides whether the captcha
 * row shows and whether it is required. Confirming the form goes through validateInput,
 * fetchPayPasswordStatus, handlePayPasswordStatus and showPayPasswordDialog, then submitExchange.
 * A countdown timer posts to handler to drive the captcha button, and the "time" preference lets a
 * running countdown resume.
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
import com.briteren.chaungxinmei.mine.setting.PassSetActivity;
import com.briteren.chaungxinmei.rong.RongBeans;
import com.briteren.chaungxinmei.utils.CaptchaCountDownTimer;
import com.briteren.chaungxinmei.utils.IpUtils;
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

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户中心-我的账户-账户余额
 */

public class ABalanceActivity extends BaseActivity {

    private TitleBarHolder titleBar;
    private TextView balanceText;
    private EditText balanceToMeiInput;
    private Button transferButton;
    private EditText exchangeMoneyInput;
    private EditText exchangeAccountInput;
    private LinearLayout captchaLayout;
    private EditText captchaInput;
    private Button captchaButton;
    private TextView promptText;
    private Button confirmButton;
    /**
     * Shared preference store read for user_id, user_token, phone and the captcha countdown
     * "time".
     */
    private SharedPreferences preferences = PrefsManager.getInstance().getPreferences();
    /**
     * Last known balance as a number. It is set from the server in loadBalance and lowered locally
     * after each successful transfer. It starts at 0, so until loadBalance succeeds every positive
     * amount fails both the text watcher and validateInput.
     */
    private double balance = 0.00;
    /**
     * Captcha flag from checkIp. "0" hides the captcha row, and only "1" makes validateInput
     * demand a code. The value is sent unchanged as needMsg in submitExchange.
     */
    private String needMsg;
    /**
     * Confirm button view kept so the pay-password popup can be anchored to it later, once the
     * asynchronous checkAccount reply arrives.
     */
    private View anchorView;
    /**
     * Countdown that posts MSG_TICK and MSG_FINISH messages to handler. It is replaced on each
     * captcha tap or resumed countdown.
     */
    private CaptchaCountDownTimer countDownTimer;
    /**
     * Holds the is_close value from the transfer tip response.
     */
    private String closeFlag;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Every field bound here is dereferenced by initData and bindListeners, so this must run
        // before either of them.
        setContentView(R.layout.activity_account_balance);
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        balanceText = (TextView) findViewById(R.id.tv_balance_useful);
        balanceToMeiInput = (EditText) findViewById(R.id.et_balance_to_mei);
        transferButton = (Button) findViewById(R.id.btn_balance_to_mei);
        exchangeMoneyInput = (EditText) findViewById(R.id.et_mei_exchange_money);
        exchangeAccountInput = (EditText) findViewById(R.id.et_mei_exchange_account);
        captchaLayout = (LinearLayout) findViewById(R.id.ll_exchange_captcha);
        captchaInput = (EditText) findViewById(R.id.et_balance_captcha);
        captchaButton = (Button) findViewById(R.id.btn_balance_captcha);
        promptText = (TextView) findViewById(R.id.tv_balance_prompt);
        confirmButton = (Button) findViewById(R.id.btn_exchange_sure);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.title_mine_bp_t);
        // The three requests run concurrently. Each success or error path below calls hideLoading,
        // so the loading state shown next is cleared by whichever reply handler runs.
        loadBalance();
        loadTransferTip();
        loadNeedMsgFlag();
        showLoading();
        // A stored "time" of -1 means no countdown is pending. Any other value is treated as
        // seconds, since it is multiplied by 1000 for the timer.
        if(preferences.getInt("time", -1)!=-1) {
            int time = preferences.getInt("time", -1);
            // A stored 1 is raised to a full count: 1 becomes 60, giving a 60000 ms countdown
            // instead of 1000 ms.
            if(time == 1){
                time = 60;
            }
            // Disabled before starting, so the button stays locked until handler receives
            // MSG_FINISH.
            captchaButton.setEnabled(false);
            countDownTimer = new CaptchaCountDownTimer(time*1000,1000,handler);
            countDownTimer.start();
        }
    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        balanceToMeiInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables the move button only for an amount above 0, no larger than balance, and
                // a multiple of 100. For example, with a balance of 350, typing 300 enables it,
                // 350 disables it (350 % 100 = 50), and 400 disables it. Clearing the text also
                // disables it.
                if (!TextUtils.isEmpty(s.toString())){
                    if ((Double.valueOf(s.toString())>0)&&(Double.valueOf(s.toString())<=balance)
                            &&(Double.valueOf(s.toString())%100==0)){
                        transferButton.setBackgroundResource(R.drawable.bg_oval_main);
                        transferButton.setEnabled(true);
                    } else {
                            transferButton.setBackgroundResource(R.drawable.bg_btn_clickable_false);
                            transferButton.setEnabled(false);
                    }
                } else {
                    transferButton.setBackgroundResource(R.drawable.bg_btn_clickable_false);
                    transferButton.setEnabled(false);
                }
            }

        });

        transferButton.setOnClickListener(new ThrottleClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // The button is only enabled under the watcher's rules, so the amount sent here
                // has already passed those checks against the balance known at typing time.
                transferToMei(balanceToMeiInput.getText().toString().trim());
                showLoading();
            }
        });

        captchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is locked and the 60-second count starts before the request goes out,
                // so repeated taps cannot resend the code while the count runs.
                captchaButton.setEnabled(false);
                countDownTimer = new CaptchaCountDownTimer(1000*60,1000,handler);
                countDownTimer.start();
                sendCaptcha();
            }
        });

        confirmButton.setOnClickListener(new ThrottleClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // validateInput shows its own toast on failure, so nothing further happens for bad
                // input.
                if (validateInput()) {
                     // Stored before the asynchronous check, because the popup is only opened from
                     // that request's reply handler.
                     anchorView = v;
                     fetchPayPasswordStatus();
                    showLoading();
                }
            }
        });
    }

    /**
     * 获取用户余额
     */
    private void loadBalance(){
        // Requests the user's score using the saved id and token.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("token", preferences.getString("user_token", ""));
        RetrofitClient.getInstance().createService(ApiService.class)
                .getUserScore(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", e.toString()+"");
                        hideLoading();
                    }

                    // On code "1" the balance text and the numeric balance both come from
                    // total_t_score. Error codes 10001 and 02000 show the server message and open
                    // LoginActivity. Loading is hidden in every case.
                    public void handleResponse(BaseResponse baseResponse){
                        if (baseResponse.getCode().equals("1")) {
                            // The data arrives as an untyped LinkedTreeMap. Converting it to JSON
                            // and back turns it into a typed MineScoreEntity.
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            MineScoreEntity scoreEntity = gson.fromJson(gson.toJson((LinkedTreeMap) baseResponse.getData()), MineScoreEntity.class);
                            balanceText.setText(StringUtils.formatMoney(scoreEntity.getTotal_t_score()));
                            balance = Double.valueOf(scoreEntity.getTotal_t_score());
                        } else {
                            if (baseResponse.getErrorCode().equals("10001")) {
                                showToast(baseResponse.getErrorMsg());
                                startActivity(new Intent(ABalanceActivity.this, LoginActivity.class));
                            }
                            if (baseResponse.getErrorCode().equals("02000")) {
                                showToast(baseResponse.getErrorMsg());
                                startActivity(new Intent(ABalanceActivity.this, LoginActivity.class));
                            }
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * 获取转账提示
     */
    private void loadTransferTip(){
        // Requests the transfer tip. A reply with any code other than "1" leaves the prompt text
        // unchanged.
        RetrofitClient.getInstance().createService(ApiService.class)
                .getTips()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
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
                    public void handleResponse(BaseResponse<PromptEntity> baseResponse){
                        if (baseResponse.getCode().equals("1")) {
                            promptText.setText(baseResponse.getData().getTransfer_tip().getTip());
                            // Kept from the same tip object whose text is shown above.
                            closeFlag = baseResponse.getData().getTransfer_tip().getIs_close();
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * 获取IP验证码flag
     */
    private void loadNeedMsgFlag(){
        // Asks the server whether a captcha is needed for this user. The device IP is only logged,
        // not sent in params.
        Log.e("TAG", "ip address="+ IpUtils.getIpAddress(this));
        Map<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("token", preferences.getString("user_token", ""));
        RetrofitClient.getInstance().createService(ApiService.class)
                .checkIp(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", e.toString()+"");
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse baseResponse){
                        if (baseResponse.getCode().equals("1")) {
                            LinkedTreeMap<String,String> data =(LinkedTreeMap<String,String>) baseResponse.getData();
                            needMsg = data.get("needMsg");
                            // Only "0" hides the captcha row; any other value shows it.
                            // validateInput, however, requires a code only when the value is
                            // exactly "1".
                            if (needMsg.equals("0")){
                                captchaLayout.setVisibility(View.GONE);
                            } else {
                                captchaLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        hideLoading();
                    }
                });
    }
    /**
     * 余额转出
     */
    private void transferToMei(final String money){
        // Moves the given amount with transactionX. The money string is final so the reply handler
        // can subtract the same amount that was sent.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("token", preferences.getString("user_token", ""));
        params.put("money", money);
        RetrofitClient.getInstance().createService(ApiService.class)
                .transactionX(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", e.toString()+"");
                        hideLoading();
                    }
                    public void handleResponse(BaseResponse baseResponse){
                        if (baseResponse.getCode().equals("1")) {
                            String toast_success = getResources().getString(R.string.toast_to_success);
                            DialogUtils.showPromptWithoutCancel(ABalanceActivity.this,toast_success,null);
                            // Local update instead of reloading the balance. For example, a
                            // balance of 350 with 300 moved leaves 50, and that value is formatted
                            // back into the text view.
                            balance = PriceUtils.subtract(balance,Double.valueOf(money));
                            balanceText.setText(StringUtils.formatMoney(""+balance));
                            // Clearing the input fires the text watcher, which disables the move
                            // button again.
                            balanceToMeiInput.setText("");
                            // Broadcasts a "balance" change so that EventBus subscribers elsewhere
                            // can refresh.
                            EventBus.getDefault().post(new RongBeans.StringPairFlagBean("balance", true));
                        } else {
                            // Session errors 10001 and 02000 send the user to login. Every other
                            // error only shows the server message.
                            if (baseResponse.getErrorCode().equals("10001")||baseResponse.getErrorCode().equals("02000")) {
                                showToast(baseResponse.getErrorMsg());
                                startActivity(new Intent(ABalanceActivity.this, LoginActivity.class));
                            } else {
                                showToast(baseResponse.getErrorMsg());
                            }
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * 发送验证码
     */
    private void sendCaptcha(){
        // Sends a code to the saved phone number with type "5". A successful reply shows nothing.
        // Only error codes 00001 and 00002 show the server message, and network failure shows a
        // fixed toast.
        String phone = preferences.getString("phone","");
        RetrofitClient.getInstance().createService(ApiService.class)
                .sendMsg(phone,"5")
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast("获取验证码失败，请检查网络");
                    }
                    public void handleResponse(BaseResponse baseResponse){
                        if (!baseResponse.getCode().equals("1")) {
                            if (baseResponse.getErrorCode().equals("00001")) {
                                showToast(baseResponse.getErrorMsg());
                            }
                            if (baseResponse.getErrorCode().equals("00002")){
                                showToast(baseResponse.getErrorMsg());
                            }
                        }
                    }
                });
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CaptchaCountDownTimer.MSG_TICK){
                captchaButton.setText(msg.obj.toString());
            } else if (msg.what == CaptchaCountDownTimer.MSG_FINISH){
                // On finish the button is re-enabled and "time" is reset to -1, so the next
                // initData does not resume a countdown.
                captchaButton.setEnabled(true);
                captchaButton.setText(msg.obj.toString());
                preferences.edit().putInt("time",-1).apply();
            }
        }
    };

    /**
     * 校验输入框是否正确
     */
    private boolean validateInput(){
        // Checks run in order, and the first failure shows its toast and returns false. For
        // example, with a balance of 500 an amount of 250 is rejected as not a multiple of 100
        // before the balance check is reached, while 600 passes that check but fails the balance
        // one.
        boolean flag = false;
        if (TextUtils.isEmpty(exchangeMoneyInput.getText().toString().trim())) {
            showToast(R.string.hint_et_mei_exchange_money);
        } else if (Double.valueOf(exchangeMoneyInput.getText().toString().trim())%100!=0) {
            showToast("转账金额必须是100的整数倍");
        } else if (Double.valueOf(exchangeMoneyInput.getText().toString().trim())>balance) {
            showToast("转账金额不能多余当前额度，请检查");
        } else if (TextUtils.isEmpty(exchangeAccountInput.getText().toString().trim())) {
            showToast(R.string.hint_et_exchange_account);
        } else if ("1".equals(needMsg)&&TextUtils.isEmpty(captchaInput.getText().toString().trim())) {
            showToast(R.string.hint_et_login_captcha);
        } else
            flag = true;
        return flag;
    }

    /**
     * 获取用户是否设置支付密码
     */
    private void fetchPayPasswordStatus(){
        // Asks whether the user has a pay password. A successful reply is passed to
        // handlePayPasswordStatus; session errors 10001 and 02000 open LoginActivity.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("token", preferences.getString("user_token", ""));
        RetrofitClient.getInstance().createService(ApiService.class)
                .checkAccount(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", e.toString()+"");
                        hideLoading();
                    }
                    public void handleResponse(BaseResponse baseResponse){
                        if (baseResponse.getCode().equals("1")) {
                            LinkedTreeMap<String, String> data = (LinkedTreeMap<String, String>) baseResponse.getData();
                            handlePayPasswordStatus(data);
                        } else {
                            if (baseResponse.getErrorCode().equals("10001")) {
                                showToast(baseResponse.getErrorMsg());
                                startActivity(new Intent(ABalanceActivity.this, LoginActivity.class));
                            }
                            if (baseResponse.getErrorCode().equals("02000")) {
                                showToast(baseResponse.getErrorMsg());
                                startActivity(new Intent(ABalanceActivity.this, LoginActivity.class));
                            }
                        }
                        hideLoading();
                    }
                });
    }
    private void handlePayPasswordStatus(LinkedTreeMap<String, String> data) {
        // "1" opens the password popup. Any other value shows a prompt whose confirm opens
        // PassSetActivity with source "pay", and in that case no transfer is sent.
        if (data.get("hasPayPassword").equals("1")) {
            showPayPasswordDialog();
        } else {
            DialogUtils.showPromptDialog(this, getResources().getString(R.string.prompt_pay_pass_set),
                    null, new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(ABalanceActivity.this, PassSetActivity.class);
                            intent.putExtra("source","pay");
                            startActivity(intent);
                        }
                    });
        }
    }

    /**
     * 显示支付密码弹框
     */
    private void showPayPasswordDialog(){
        // The popup sits at the bottom, anchored to the confirm button saved in anchorView.
        // Cancelling only shows a toast.
        PayPasswordPopup.getInstance()
                .withActivity(this)
                .showAtBottom(anchorView, new CancelListener() {
                    @Override
                    public void onCancel() {
                        showToast(R.string.toast_exchange_cancel);
                    }
                }, new SelectListener() {
                    @Override
                    public void onSelected(String password) {
                        try {
                            // The entered password is sent only as its Md5Utils.md5 hash. If
                            // hashing throws, the stack trace is printed, no request is made, and
                            // no loading is shown.
                            submitExchange(Md5Utils.md5(password));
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
     * 提交转账数据
     */
    private void submitExchange(String password) {
        // Form fields are read again at submit time, so the values sent are whatever the inputs
        // hold when the password is chosen.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("token", preferences.getString("user_token", ""));
        params.put("account",exchangeAccountInput.getText().toString().trim());
        params.put("m_score",exchangeMoneyInput.getText().toString().trim());
        params.put("password",password);
        params.put("msg",captchaInput.getText().toString().trim());
        // needMsg is sent as the current flag value, which tells the server whether the msg
        // captcha field applies.
        params.put("needMsg",needMsg);
        RetrofitClient.getInstance().createService(ApiService.class)
                .transfer(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", e.toString()+"");
                        hideLoading();
                    }
                    public void handleResponse(BaseResponse baseResponse){
                        if (baseResponse.getCode().equals("1")) {
                            LinkedTreeMap<String,String> data =(LinkedTreeMap<String,String>) baseResponse.getData();
                            // This must run before the inputs are cleared below, because it reads
                            // the sent amount back from exchangeMoneyInput. For example, a balance
                            // of 800 with 300 sent leaves 500.
                            balance = PriceUtils.subtract(balance,Double.valueOf(exchangeMoneyInput.getText().toString().trim()));
                            balanceText.setText(StringUtils.formatMoney("" +balance));
                            // The success message shown is the "msg" value from the reply data,
                            // not a local string.
                            DialogUtils.showPromptWithoutCancel(ABalanceActivity.this, data.get("msg"), null);
                            EventBus.getDefault().post(new RongBeans.StringPairFlagBean("balance", true));
                            exchangeAccountInput.setText("");
                            exchangeMoneyInput.setText("");
                            // After success the captcha row is hidden and needMsg becomes "".
                            // checkIp is not asked again, so the next validateInput call skips the
                            // captcha requirement.
                            captchaLayout.setVisibility(View.GONE);
                            captchaInput.setText("");
                            needMsg = "";
                        } else {
                            if (baseResponse.getErrorCode().equals("10001")||baseResponse.getErrorCode().equals("02000")) {
                                showToast(baseResponse.getErrorMsg());
                                startActivity(new Intent(ABalanceActivity.this, LoginActivity.class));
                            } else if (baseResponse.getErrorCode().equals("10008")) {
                                DialogUtils.showPromptWithDismiss(ABalanceActivity.this,baseResponse.getErrorMsg(), null, new DismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        captchaLayout.setVisibility(View.VISIBLE);
                                        needMsg="1";
                                    }
                                });
                            } else {
                                showToast(baseResponse.getErrorMsg());
                            }
                        }
                        // Called for both success and failure replies, which clears the loading
                        // shown when the password was chosen.
                        hideLoading();
                    }
                });
    }

}
