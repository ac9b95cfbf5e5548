/*
 * Transfers consumption balance to another account, with an optional SMS captcha and a payment
 * password. On start, loadConsumeInfo fetches the balance and limits and loadNeedMsg decides
 * whether the captcha row is shown; a captcha countdown saved in preferences is resumed.
 * Confirming first runs validateInput, then loadPayInfo checks whether a payment password exists.
 * It either opens the password popup anchored at the clicked button or offers to open
 * PassSetActivity. The popup's password is MD5-hashed and passed to submitTransfer, which sends
 * the form and on success lowers the local balance and resets the form. The needMsg field links
 * all of these steps: it controls the captcha row, validation and the submitted form.
 */
package com.briteren.chaungxinmei.mine.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.MineScoreEntity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.mine.setting.PassSetActivity;
import com.briteren.chaungxinmei.rong.RongBeans;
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

import rx.Subscriber;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 消费余额转账
 * 包括：获取消费余额、转账
 */
public class AXiaoActivity extends BaseActivity {

    /**
     * 标题栏
     */
    private TitleBarHolder titleBar;
    /**
     * 消费余额文字
     */
    private TextView balanceText;
    /**
     * 转账金额输入框
     */
    private EditText amountEdit;
    /**
     * 转账账号输入框
     */
    private EditText accountEdit;
    /**
     * 验证码所在布局
     */
    private LinearLayout captchaLayout;
    /**
     * 验证码输入框
     */
    private EditText captchaEdit;
    /**
     * 验证码获取按钮
     */
    private Button captchaButton;
    /**
     * 提示文字
     */
    private TextView promptText;
    /**
     * 确认转账按钮
     */
    private Button sureButton;

    /**
     * 被点击的转账按钮，支付密码框依附于它弹出
     */
    private View clickedView;

    /**
     * 验证码倒计时计时器
     */
    private CaptchaCountDownTimer countDownTimer;

    /**
     * 用户信息存储
     */
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();

    /**
     * 消费余额
     */
    private double balance = 0;
    /**
     * 转账限额
     */
    private String userLimitedConsume;
    /**
     * 每日转账总限额
     */
    private Double dailyConsumeLimit;
    /**
     * 是否需要验证码
     */
    private String needMsg;

    /**
     * The Handler is created on the thread that builds the activity and receives the
     * CaptchaCountDownTimer messages, so the captcha button is only touched from that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick message carries the button text in msg.obj, which is written to the button
            // as-is.
            if (msg.what == CaptchaCountDownTimer.MSG_TICK) {
                captchaButton.setText(msg.obj.toString());
            } else if (msg.what == CaptchaCountDownTimer.MSG_FINISH) {
                captchaButton.setEnabled(true);
                captchaButton.setText(msg.obj.toString());
                // On finish, "time" is reset to -1 so that initData will not restart a countdown
                // the next time the screen opens.
                prefs.edit().putInt("time", -1).apply();
            }
        }
    };

    /**
     * Binds every view field, which initData and initListener then rely on, so it must run first.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_account_xiao);
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        balanceText = (TextView) findViewById(R.id.tv_balance_useful);
        amountEdit = (EditText) findViewById(R.id.et_mei_exchange_money);
        accountEdit = (EditText) findViewById(R.id.et_mei_exchange_account);
        captchaLayout = (LinearLayout) findViewById(R.id.ll_exchange_captcha);
        captchaEdit = (EditText) findViewById(R.id.et_exchange_captcha);
        captchaButton = (Button) findViewById(R.id.btn_exchange_captcha);
        promptText = (TextView) findViewById(R.id.tv_xiao_prompt);
        sureButton = (Button) findViewById(R.id.btn_exchange_sure);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.title_mine_xiao);

        // 加载消费余额
        loadConsumeInfo();
        // 加载验证码需求
        loadNeedMsg();
        // One showLoading covers both requests above; whichever of them answers first calls
        // hideLoading, so the indicator can vanish before the other result arrives.
        showLoading();

        // 如果存在倒计时，重新启动倒计时
        int time = prefs.getInt("time", -1);
        // A stored "time" other than -1 restarts the countdown and keeps the captcha button
        // disabled until the timer's finish message re-enables it.
        if (time != -1) {
            // The value 1 is turned into a full 60-second countdown. Any other value is used as
            // seconds: for example 25 becomes 25 * 1000 = 25000 ms, ticking every 1000 ms.
            if (time == 1) {
                // 值为1时按60秒倒计时
                time = 60;
            }
            captchaButton.setEnabled(false);
            countDownTimer = new CaptchaCountDownTimer(time * 1000, 1000, handler);
            countDownTimer.start();
        }
    }

    @Override
    protected void initListener() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        captchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled and the 60000 ms countdown started before the SMS request
                // goes out. A failed send does not stop the timer, so the user waits out the
                // countdown either way.
                captchaButton.setEnabled(false);

                countDownTimer = new CaptchaCountDownTimer(60000, 1000, handler);
                countDownTimer.start();

                sendCaptcha();
            }
        });
        // Throttled click: the input is checked locally first, and only if it passes is the
        // payment-password check sent to the server.
        sureButton.setOnClickListener(new ThrottleClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                if (validateInput()) {
                    // The clicked view is kept because showPayPasswordDialog, reached later
                    // through two callbacks, anchors the popup to it.
                    clickedView = v;
                    loadPayInfo();
                    showLoading();
                }
            }
        });
    }

    /**
     * 获取消费余额信息
     * <p>
     * 同时保存转账限额和每日限额
     */
    private void loadConsumeInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));

        // Sends the user id and token, with "" as the default for each, to the consumption-info
        // endpoint.
        RetrofitClient.getInstance().createService(ApiService.class).transactionC(map)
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
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            // Data arrives as a generic LinkedTreeMap, so it is turned back into
                            // JSON and parsed as MineScoreEntity to get typed getters.
                            MineScoreEntity entity = gson.fromJson(gson.toJson((LinkedTreeMap) response.getData()), MineScoreEntity.class);

                            balanceText.setText(StringUtils.formatMoney(entity.getConsume()));
                            // balance becomes the upper bound used by validateInput; until this
                            // response arrives it stays 0, so any non-empty amount fails the
                            // balance check.
                            balance = Double.valueOf(entity.getConsume());
                            // Both limits are stored here, but this class only writes
                            // userLimitedConsume and dailyConsumeLimit and never reads them.
                            userLimitedConsume = entity.getUser_limited_consume();
                            dailyConsumeLimit = Double.valueOf(entity.getDaily_consume_sum_limit());
                            promptText.setText(entity.getTips());
                        } else {
                            // 请求失败
                            if (response.getErrorCode().equals("10001")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(AXiaoActivity.this, LoginActivity.class));
                            }
                            if (response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(AXiaoActivity.this, LoginActivity.class));
                            }
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * 是否需要发送短信验证码
     */
    private void loadNeedMsg() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));

        RetrofitClient.getInstance().createService(ApiService.class).checkIp(map)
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
                            // needMsg is kept as the server's string. "0" hides the captcha row;
                            // any other value shows it. Only "1" makes validateInput demand a
                            // captcha.
                            needMsg = (String) data.get("needMsg");
                            if (needMsg.equals("0")) {
                                // 不需要发送短信验证码，隐藏验证码框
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
     * 验证码发送
     */
    private void sendCaptcha() {
        // The captcha goes to the phone number saved in preferences, not to anything typed on this
        // screen.
        String phone = prefs.getString("phone", "");

        RetrofitClient.getInstance().createService(ApiService.class).sendMsg(phone, "5")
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
                        // A network error only shows a toast; the countdown started by the click
                        // keeps running.
                        showToast("获取验证码失败，请检查网络");
                    }

                    public void handleResponse(BaseResponse response) {
                        // Success is silent. Of the failure codes, only 00001 and 00002 show the
                        // server's message; any other code is ignored.
                        if (!response.getCode().equals("1")) {
                            // 请求失败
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

    /**
     * 校验转账输入
     *
     * @return 是否验证通过
     */
    private boolean validateInput() {
        // Checks run in order and stop at the first failure, so only one toast appears per
        // attempt.
        boolean result = false;
        if (TextUtils.isEmpty(amountEdit.getText().toString().trim())) {
            showToast(R.string.hint_et_mei_exchange_money);
        } else if (Double.valueOf(amountEdit.getText().toString().trim()) % 100 != 0) {
            showToast("转账金额必须是100的整数倍");
        } else if (Double.valueOf(amountEdit.getText().toString().trim()) > balance) {
            showToast("转账金额不能多余当前额度，请检查");
        } else if (TextUtils.isEmpty(accountEdit.getText().toString().trim())) {
            showToast(R.string.hint_et_exchange_account);
        } else if ("1".equals(needMsg)
                && TextUtils.isEmpty(captchaEdit.getText().toString().trim())) {
            showToast(R.string.hint_et_login_captcha);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 获取是否已设置支付密码
     */
    private void loadPayInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));

        RetrofitClient.getInstance().createService(ApiService.class).checkAccount(map)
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
                            LinkedTreeMap<String, String> map = (LinkedTreeMap) response.getData();
                            handlePayInfo(map);
                        } else {
                            // 请求失败
                            if (response.getErrorCode().equals("10001")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(AXiaoActivity.this, LoginActivity.class));
                            }
                            if (response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(AXiaoActivity.this, LoginActivity.class));
                            }
                        }
                        hideLoading();
                    }
                });
    }

    private void handlePayInfo(LinkedTreeMap<String, String> map) {
        // The value "1" opens the password popup. Anything else shows a prompt whose confirm
        // button opens PassSetActivity with source "pay"; the transfer then has to be started
        // again.
        if (map.get("hasPayPassword").equals("1")) {
            // 已设置支付密码
            showPayPasswordDialog();
        } else {
            // 未设置支付密码
            DialogUtils.showPromptDialog(this,
                    getResources().getString(R.string.prompt_pay_pass_set),
                    null,
                    new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(AXiaoActivity.this, PassSetActivity.class);
                            intent.putExtra("source", "pay");
                            startActivity(intent);
                        }
                    });
        }
    }

    private void showPayPasswordDialog() {
        // PayPasswordPopup is a shared instance, so it is bound to this activity before it is
        // shown at the bottom, anchored to the stored clickedView.
        PayPasswordPopup.getInstance()
                .withActivity(this)
                .showAtBottom(clickedView, new CancelListener() {
                    @Override
                    public void onCancel() {
                        showToast(R.string.toast_exchange_cancel);
                    }
                }, new SelectListener() {
                    @Override
                    public void onSelected(String password) {
                        try {
                            // Only the MD5 of the entered password is sent. If hashing throws one
                            // of the caught exceptions, the stack trace is printed and nothing is
                            // submitted, and no loading indicator is shown.
                            submitTransfer(Md5Utils.md5(password));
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

    private void submitTransfer(String password) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));
        // The account, amount, and captcha are read from the fields again at submit time, so edits
        // made while the popup is open are what gets sent.
        map.put("to_user", accountEdit.getText().toString().trim());
        map.put("money", amountEdit.getText().toString().trim());
        map.put("password", password);
        map.put("msg", captchaEdit.getText().toString().trim());
        // The current needMsg is sent with the form, together with the captcha text, which may be
        // empty.
        map.put("needMsg", needMsg);

        RetrofitClient.getInstance().createService(ApiService.class).doTransactionC(map)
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

                            // The local balance drops by the submitted amount through
                            // PriceUtils.subtract instead of being fetched again. For example, 500
                            // minus 300 shows 200.
                            balance = com.briteren.chaungxinmei.utils.PriceUtils.subtract(balance, Double.valueOf(amountEdit.getText().toString().trim()));
                            balanceText.setText(StringUtils.formatMoney(balance + ""));

                            DialogUtils.showPromptWithoutCancel(AXiaoActivity.this,
                                    (String) data.get("msg"),
                                    (ConfirmListener) null);

                            // Posts a ("balance", true) event on the default EventBus so that
                            // other subscribers can refresh.
                            org.greenrobot.eventbus.EventBus.getDefault().post(new RongBeans.StringPairFlagBean("balance", true));

                            accountEdit.setText("");
                            amountEdit.setText("");
                            // After success, the captcha row is hidden and needMsg cleared to "".
                            // Later transfers in this session therefore skip the captcha until a
                            // 10008 reply turns it back on.
                            captchaLayout.setVisibility(View.GONE);
                            captchaEdit.setText("");
                            needMsg = "";
                        } else {
                            // 请求失败
                            if (response.getErrorCode().equals("10001") || response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(AXiaoActivity.this, LoginActivity.class));
                            } else if (response.getErrorCode().equals("10008")) {
                                DialogUtils.showPromptWithDismiss(AXiaoActivity.this, response.getErrorMsg(), null, new DismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        captchaLayout.setVisibility(View.VISIBLE);
                                        needMsg = "1";
                                    }
                                });
                            } else {
                                showToast(response.getErrorMsg());
                            }
                        }
                        hideLoading();
                    }
                });
    }
}
