/*
 * A checkout screen that loads an order's payable amount and deadline, lets the user pick a
 * payment method, and runs one of three payment flows: a balance payment guarded by a pay
 * password, an Alipay payment, or a WeChat payment. loadPayInfo fetches the order and hands it to
 * showCashier, which fills the amount, starts the countdown and builds the method list with a
 * default choice. The pay button reads the shared selectedPayWay and starts the matching request.
 * Each flow that reports success calls onPaySuccess, which asks the server to confirm the order
 * before posting EventBus events and leaving. Every request runs on the IO scheduler and delivers
 * its result on the main thread.
 */
package com.briteren.chaungxinmei.mine.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.PayWayCashierAdapter;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.custom.TimerDownPayRemainView;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.CashierEntity;
import com.briteren.chaungxinmei.entity.PayOnlineEntity;
import com.briteren.chaungxinmei.entity.PayWayEntity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.mine.setting.PassSetActivity;
import com.briteren.chaungxinmei.rong.RongBeans.StringIntFlagBean;
import com.briteren.chaungxinmei.rong.RongBeans.StringPairFlagBean;
import com.briteren.chaungxinmei.rong.RongBeans.VisibleState;
import com.briteren.chaungxinmei.utils.Md5Utils;
import com.briteren.chaungxinmei.utils.PayResult;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.briteren.chaungxinmei.utils.ThrottleClickListener;
import com.briteren.chaungxinmei.utils.decoration.DividerDecoration;
import com.briteren.chaungxinmei.utils.dialog.ConfirmListener;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;
import com.briteren.chaungxinmei.utils.dialog.DismissListener;
import com.briteren.chaungxinmei.utils.payment.CancelListener;
import com.briteren.chaungxinmei.utils.payment.PayPasswordPopup;
import com.briteren.chaungxinmei.utils.payment.SelectListener;
import com.briteren.chaungxinmei.utils.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Each server call builds a map with user_id and token from preferences, plus order_id where the
 * order matters. Any call answered with error code 10001 or 02000 shows the message and opens
 * LoginActivity.
 */
public class CashierDeskActivity extends BaseActivity {

    /**
     * Intent extra key. When the caller sets it to any non-empty value, leaving or paying sends
     * the user to OrderDetailActivity instead of just finishing. PassSetActivity receives the same
     * key with the value "pay".
     */
    public static final String EXTRA_SOURCE = "source";
    public static final String EXTRA_CONFIRM = "confirm";
    /**
     * Key for the order id read in initData. It is also the key used when passing the id on to
     * OrderDetailActivity.
     */
    public static final String EXTRA_ORDER_ID = "oid";

    /**
     * The Alipay worker thread sends a Message with this what code to payHandler, and payHandler's
     * switch acts only on this code.
     */
    private static final int MSG_PAY_RESULT = 1;

    private TitleBarHolder titleBar;
    private SwipeRefreshLayout refreshLayout;
    private TextView moneyView;
    private TimerDownPayRemainView countDownView;
    private RecyclerView payWayList;
    private PayWayCashierAdapter payWayAdapter;
    private TextView totalCostView;
    private Button payButton;

    /**
     * Handle used by payWithWechat to send the built PayReq to the WeChat client.
     */
    private IWXAPI wxApi;
    /**
     * Holds the view of the pay-button click that started a balance payment. showPasswordDialog
     * later uses it as the anchor for the password popup, so it must be set before
     * checkPayPassword runs.
     */
    private View pendingClickView;
    /**
     * Read once in initData. Every request that adds order_id sends this value, and the success
     * and exit paths forward it to OrderDetailActivity.
     */
    private String orderId;
    /**
     * Filled when the activity object is created, before any lifecycle method runs. All requests
     * read the user_id and user_token entries from it, with "" as the default.
     */
    private SharedPreferences preferences = PrefsManager.getInstance().getPreferences();
    /**
     * Holds "yue", "zhifu" or "weixin", or "" when no method is selected. showCashier resets it
     * and sets the default, item clicks change it, and both the pay button and onWXPayEvent branch
     * on it.
     */
    private String selectedPayWay = "";

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The layout must be inflated first, because TitleBarHolder and every findViewById below
        // look up views inside it.
        setContentView(R.layout.activity_cashier_desk);
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_pay);
        moneyView = (TextView) findViewById(R.id.tv_pay_money);
        countDownView = (TimerDownPayRemainView) findViewById(R.id.tdv_pay_time);
        payWayList = (RecyclerView) findViewById(R.id.rv_pay_way);
        payWayList.setLayoutManager(new LinearLayoutManager(this));
        // A divider of height list_divider_1 in grayF0, inset by list_divider_15 on both sides,
        // separates the payment method rows.
        payWayList.addItemDecoration(new DividerDecoration.DividerBuilder(this)
                .color(getResources().getColor(R.color.grayF0))
                .sizeResId(R.dimen.list_divider_1)
                .marginResId(R.dimen.list_divider_15, R.dimen.list_divider_15)
                .build());
        payWayAdapter = new PayWayCashierAdapter();
        payWayList.setAdapter(payWayAdapter);
        totalCostView = (TextView) findViewById(R.id.tv_pay_total_cost);
        payButton = (Button) findViewById(R.id.btn_pay_sure);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.title_cashier_desk);

        //创建微信接口实例
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        // loadPayInfo is only reached when an intent exists. If the oid extra is missing, orderId
        // stays null and is sent as the order_id value.
        if (getIntent() != null) {
            orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
            loadPayInfo();
            // The spinner is shown after the request is started. This is safe because the
            // subscription delivers its response later through the main-thread scheduler, and
            // every outcome calls hideLoading.
            showLoading();
        }
    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title-bar back button and the hardware back key (see onKeyDown) share the
                // same exit rule.
                confirmExit();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the order. showCashier then rebuilds the list and resets
                // selectedPayWay to the default, so any manual selection is lost.
                loadPayInfo();
            }
        });
        //选中支付方式
        payWayAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Selection only changes when the clicked row has is_enough equal to "1". The test
                // uses the clicked position, not i, so a click on an insufficient row changes
                // nothing. A click on an allowed row selects it, clears every other row, and
                // copies its way into selectedPayWay.
                for (int i = 0; i < payWayAdapter.getData().size(); i++) {
                    if (payWayAdapter.getItem(position).getIs_enough().equals("1")) {
                        if (i == position) {
                            payWayAdapter.getItem(i).setSelected(true);
                            selectedPayWay = payWayAdapter.getItem(i).getWay();
                        } else {
                            payWayAdapter.getItem(i).setSelected(false);
                        }
                    }
                }
                // The whole list is redrawn because, in the allowed case, every row's selected
                // flag may have changed.
                payWayAdapter.notifyDataSetChanged();
            }
        });
        //确认支付
        payButton.setOnClickListener(new ThrottleClickListener() {
            @Override
            protected void onThrottledClick(View view) {
                // With selectedPayWay still "" (no method shown), none of the branches match and
                // the click does nothing. The throttled listener limits repeated taps from
                // starting the same request twice.
                if (selectedPayWay.equals("yue")) {
                    //余额支付
                    pendingClickView = view;
                    //先检查是否设置支付密码
                    checkPayPassword();
                    // A balance payment first checks whether a pay password exists. The actual
                    // payment request is only sent after the user enters the password in the
                    // popup.
                    showLoading();
                } else if (selectedPayWay.equals("zhifu")) {
                    //支付宝
                    payWithAlipay();
                    showLoading();
                } else if (selectedPayWay.equals("weixin")) {
                    //微信
                    if (UMShareAPI.get(CashierDeskActivity.this).isInstall(
                            CashierDeskActivity.this, SHARE_MEDIA.WEIXIN)) {
                        // The WeChat payment request is only sent after UMShareAPI reports that
                        // WeChat is installed. Otherwise a prompt is shown and no request or
                        // spinner starts.
                        payWithWechat();
                        showLoading();
                    } else {
                        showToast(R.string.prompt_auth_weixin);
                    }
                }
            }
        });
    }

    /**
     * Runs on the main thread when a VisibleState event is posted. It only counts as a WeChat
     * payment result when the event is visible and WeChat is the current method. Even then,
     * success is only taken as final after onPaySuccess's server check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWXPayEvent(VisibleState event) {
        //传递微信支付回调，处理支付结果
        if (event.isVisible() && selectedPayWay.equals("weixin")) {
            //微信支付结果通知
            onPaySuccess();
        }
    }

    /**
     * Receives the Alipay result from the worker thread in payWithAlipay, so that the toasts and
     * onPaySuccess run on the main thread. msg.obj is the map returned by PayTask.payV2.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.parseResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        onPaySuccess();
                        //支付宝成功回调
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // Status "6001" gets the cancel message. Every status other than "9000"
                        // and "6001" gets the generic failure message.
                        showToast(R.string.tv_pay_cancel);
                    } else {
                        showToast(R.string.tv_pay_fail);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //获取支付信息
    private void loadPayInfo() {
        // Requests the order's cashier data with user_id, token and order_id. It runs on first
        // load and on every pull-to-refresh.
        Map<String, String> user = new HashMap<>();
        user.put("user_id", preferences.getString("user_id", ""));
        user.put("token", preferences.getString("user_token", ""));
        user.put("order_id", this.orderId);
        ApiService service = RetrofitClient.getInstance()
                .createService(ApiService.class);
        // The subscriber is raw, so each handleResponse casts the emitted object to BaseResponse.
        service.readyToPay(user)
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
                        // Both spinners are stopped on network failure too, so neither refresh nor
                        // load stays visible.
                        refreshLayout.setRefreshing(false);
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse response) {
                        // A code of "1" means success. Any other code is treated as an error and
                        // checked against errorCode.
                        if (response.getCode().equals("1")) {
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            // Gson parses getData() as a generic map, so the data is written back
                            // to JSON and parsed again to get a typed CashierEntity.
                            CashierEntity data = gson.fromJson(gson.toJson(response.getData()),
                                    CashierEntity.class);
                            showCashier(data);
                        } else if (response.getErrorCode().equals("10001") || response.getErrorCode().equals("02000")) {
                            //过期
                            showToast(response.getErrorMsg());
                            startActivity(new Intent(CashierDeskActivity.this, LoginActivity.class));
                        } else {
                            showToast(response.getErrorMsg());
                        }
                        // The refresh indicator and the loading dialog are cleared after every
                        // response, whether it succeeded or failed.
                        refreshLayout.setRefreshing(false);
                        hideLoading();
                    }
                });
    }

    /**
     * Shows the amount in both money fields and starts the deadline countdown. It then builds the
     * method list and picks a default.
     */
    private void showCashier(CashierEntity data) {
        moneyView.setText(StringUtils.nullToEmpty(data.getMoney()));
        totalCostView.setText(StringUtils.nullToEmpty(data.getMoney()));

        //更新剩余时间
        long remaining = TimeUtils.getTimeSpan(TimeUtils.getNowTime(),
                TimeUtils.parseTime(StringUtils.nullToEmpty(data.getExpire_time())));
        // The milliseconds left are split into whole units. Example: 90,061,000 ms gives days=1,
        // hours=25−24=1, minutes=1501−1440−60=1, seconds=90061−86400−3600−60=1.
        int days = (int) (remaining / (1000 * 60 * 60 * 24));
        int hours = (int) (remaining / (1000 * 60 * 60) - days * 24);
        int minutes = (int) (remaining / (1000 * 60) - days * 24 * 60 - hours * 60);
        int seconds = (int) (remaining / 1000 - days * 24 * 60 * 60 - hours * 60 * 60 - minutes * 60);
        // The countdown view takes total hours, so days are folded back in. In the example above
        // this is setTime(25, 1, 1).
        countDownView.setTime(days * 24 + hours, minutes, seconds);
        countDownView.start();

        ArrayList<PayWayEntity> payWayEntities = new ArrayList<>();
        // Cleared before the rebuild, so the default below depends only on this response and not
        // on an earlier choice.
        selectedPayWay = "";
        // The order of these checks sets the default priority. The balance row is picked only when
        // payable is "1". Otherwise the first shown of Alipay, then WeChat, is picked. If no
        // method is shown, the list is empty and selectedPayWay stays "".
        if (data.getTpay_show().equals("1")) {
            //显示购物币支付
            //查看余额是否够
            if (data.getPayable().equals("1")) {
                // For the balance row, payable is passed through as the row's is_enough value,
                // which the click handler checks. A balance that is not enough still appears, but
                // it cannot be selected.
                payWayEntities.add(new PayWayEntity("yue", data.getT_score(), data.getPayable(), true));
                selectedPayWay = "yue";
            } else {
                payWayEntities.add(new PayWayEntity("yue", data.getT_score(), data.getPayable(), false));
            }
        }
        if (data.getAlipay_show().equals("1")) {
            //显示支付宝支付
            if (TextUtils.isEmpty(selectedPayWay)) {
                // Online methods always pass "1" as is_enough, so they can always be selected.
                // Example: balance shown but not payable, and Alipay shown, gives an unselected
                // balance row and a selected Alipay row.
                payWayEntities.add(new PayWayEntity("zhifu", "", "1", true));
                selectedPayWay = "zhifu";
            } else {
                payWayEntities.add(new PayWayEntity("zhifu", "", "1", false));
            }
        }
        if (data.getWxpay_show().equals("1")) {
            //显示微信支付
            if (TextUtils.isEmpty(selectedPayWay)) {
                payWayEntities.add(new PayWayEntity("weixin", "", "1", true));
                selectedPayWay = "weixin";
            } else {
                payWayEntities.add(new PayWayEntity("weixin", "", "1", false));
            }
        }
        // Replaces all rows at once. The selected flags set here must match selectedPayWay,
        // because the pay button reads only the field.
        payWayAdapter.setNewData(payWayEntities);
    }

    //检查是否设置支付密码
    private void checkPayPassword() {
        // Asks the server whether the user has set a pay password. A success response leads to
        // either the password popup or the set-password prompt.
        Map<String, String> user = new HashMap<>();
        user.put("user_id", preferences.getString("user_id", ""));
        user.put("token", preferences.getString("user_token", ""));
        ApiService service = RetrofitClient.getInstance()
                .createService(ApiService.class);
        service.checkAccount(user)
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
                            // On success the data arrives as a string map. It is passed on
                            // unconverted, and its hasPayPassword entry is read next.
                            handlePasswordStatus((LinkedTreeMap<String, String>) response.getData());
                        } else {
                            // Both login-expiry codes are handled the same way. Any other error
                            // code only stops the spinner, with no toast.
                            if (response.getErrorCode().equals("10001")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(CashierDeskActivity.this, LoginActivity.class));
                            }
                            if (response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(CashierDeskActivity.this, LoginActivity.class));
                            }
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * A hasPayPassword value of "1" opens the password popup. Any other value asks the user to set
     * a password first.
     */
    private void handlePasswordStatus(LinkedTreeMap<String, String> data) {
        if (data.get("hasPayPassword").equals("1")) {
            //已设置，弹出支付框
            showPasswordDialog();
        } else {
            //未设置，引导设置
            DialogUtils.showPromptDialog(this, this.getResources().getString(R.string.prompt_pay_pass_set),
                    null, new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            //设置支付密码
                            Intent intent = new Intent(CashierDeskActivity.this, PassSetActivity.class);
                            // Marks the password-setup screen as opened from payment. After setup,
                            // the user is back here and must tap pay again.
                            intent.putExtra(EXTRA_SOURCE, "pay");
                            startActivity(intent);
                        }
                    });
        }
    }

    //弹出支付框
    private void showPasswordDialog() {
        // The popup is anchored at the view saved in pendingClickView. Cancelling only shows a
        // toast, and the spinner is not reopened.
        PayPasswordPopup.getInstance().withActivity(this)
                .showAtBottom(pendingClickView, new CancelListener() {
                    @Override
                    public void onCancel() {
                        showToast(R.string.tv_pay_cancel);
                    }
                }, new SelectListener() {
                    @Override
                    public void onSelected(String pwd) {
                        try {
                            // Only the MD5 hash of the entered password is sent. If hashing
                            // throws, the stack trace is printed and no payment request is made.
                            payWithBalance(Md5Utils.md5(pwd));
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

    //提交余额支付
    private void payWithBalance(String pwd) {
        // Submits the balance payment for this order with the hashed pay password.
        Map<String, String> user = new HashMap<>();
        user.put("user_id", preferences.getString("user_id", ""));
        user.put("token", preferences.getString("user_token", ""));
        user.put("order_id", this.orderId);
        // The password field carries the hash produced in showPasswordDialog, not the raw input.
        user.put("password", pwd);
        ApiService service = RetrofitClient.getInstance()
                .createService(ApiService.class);
        service.payByBalance(user)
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
                        // A "1" code from the balance request goes through the same server
                        // confirmation as the online methods, and is not accepted on its own.
                        if (response.getCode().equals("1")) {
                            //支付成功
                            onPaySuccess();
                        } else if (response.getErrorCode().equals("10001")
                                || response.getErrorCode().equals("02000")) {
                            //过期
                            showToast(response.getErrorMsg());
                            startActivity(new Intent(CashierDeskActivity.this, LoginActivity.class));
                        } else {
                            if (response.getErrorCode().equals("60001")) {
                                // For error code 60001, a dialog closes the screen when dismissed,
                                // and a "pay" StringIntFlagBean is posted at once so other screens
                                // can react. The online methods handle this code the same way.
                                DialogUtils.showPromptWithDismiss(CashierDeskActivity.this,
                                        response.getErrorMsg(), null, new DismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                finish();
                                            }
                                        });
                                //发送支付事件
                                EventBus.getDefault().post(new StringIntFlagBean("pay", true));
                            } else {
                                showToast(response.getErrorMsg());
                            }
                        }
                        hideLoading();
                    }
                });
    }

    //请求微信提交订单
    private void payWithWechat() {
        // Asks the server to create a WeChat prepay order. Type "2" selects WeChat in the shared
        // payOnline call, and Alipay uses "1".
        Map<String, String> user = new HashMap<>();
        user.put("user_id", preferences.getString("user_id", ""));
        user.put("token", preferences.getString("user_token", ""));
        user.put("order_id", this.orderId);
        user.put("type", "2");
        ApiService service = RetrofitClient.getInstance()
                .createService(ApiService.class);
        service.payOnline(user)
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
                            //获取预支付信息成功
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            PayOnlineEntity data = gson.fromJson(gson.toJson(response.getData()),
                                    PayOnlineEntity.class);
                            // The WeChat request is only sent when return_code is "SUCCESS".
                            // Otherwise the return message is logged and the spinner is closed
                            // with no toast.
                            if (data.getReturn_code().equals("SUCCESS")) {
                                // Seconds since the epoch. This is used as the timestamp only when
                                // the server sends none.
                                long currentTime = System.currentTimeMillis() / 1000;
                                PayReq req = new PayReq();
                                req.appId = data.getAppid();		//应用ID
                                req.partnerId = data.getMch_id();		//商户号
                                req.prepayId = data.getPrepay_id();		//预支付交易会话ID
                                // packageValue is fixed to "Sign=WXPay" and is not read from the
                                // server response.
                                req.packageValue = "Sign=WXPay";	//扩展字段
                                req.nonceStr = data.getNonce_str();		//随机字符串
                                // The server's timestamp is preferred whenever it is non-empty,
                                // because it is the one the returned sign was computed over.
                                if (!StringUtils.isEmpty(data.getTimestamp())) {
                                    req.timeStamp = StringUtils.nullToEmpty(data.getTimestamp());		//时间戳
                                } else {
                                    req.timeStamp = StringUtils.nullToEmpty(currentTime + "");
                                }
                                req.sign = data.getSign();		//签名
                                // This only hands the request to the WeChat client. The result
                                // comes back later as a VisibleState event in onWXPayEvent.
                                wxApi.sendReq(req);
                            } else {
                                Log.e("TAG", "返回错误:" + data.getReturn_msg());
                            }
                        } else if (response.getErrorCode().equals("10001")
                                || response.getErrorCode().equals("02000")) {
                            //过期
                            showToast(response.getErrorMsg());
                            startActivity(new Intent(CashierDeskActivity.this, LoginActivity.class));
                        } else {
                            if (response.getErrorCode().equals("60001")) {
                                DialogUtils.showPromptWithDismiss(CashierDeskActivity.this,
                                        response.getErrorMsg(), null, new DismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                finish();
                                            }
                                        });
                                //发送支付事件
                                EventBus.getDefault().post(new StringIntFlagBean("pay", true));
                            } else {
                                showToast(response.getErrorMsg());
                            }
                        }
                        hideLoading();
                    }
                });
    }

    //支付宝提交订单
    private void payWithAlipay() {
        Map<String, String> user = new HashMap<>();
        user.put("user_id", preferences.getString("user_id", ""));
        user.put("token", preferences.getString("user_token", ""));
        user.put("order_id", this.orderId);
        user.put("type", "1");
        ApiService service = RetrofitClient.getInstance()
                .createService(ApiService.class);
        service.payOnline(user)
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
                            //获取支付信息成功
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            PayOnlineEntity data = gson.fromJson(gson.toJson(response.getData()),
                                    PayOnlineEntity.class);
                            // For Alipay, the sign field carries the whole order string. Any &amp;
                            // entities are turned back into & before it goes to the SDK.
                            final String payInfo = data.getSign().replace("&amp;", "&");
                            // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new
                            // worker thread instead of the main thread.
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(CashierDeskActivity.this);
                                    Map<String, String> result = alipay.payV2(payInfo, true);
                                    Message msg = new Message();
                                    msg.what = MSG_PAY_RESULT;
                                    msg.obj = result;
                                    // The worker cannot touch views, so the result map is posted
                                    // to payHandler to be handled on the main thread.
                                    payHandler.sendMessage(msg);
                                }
                            };
                            // 在子线程中调用支付
                            Thread payThread = new Thread(payRunnable);
                            // A new thread is started for each successful Alipay order response.
                            payThread.start();
                        } else if (response.getErrorCode().equals("10001")
                                || response.getErrorCode().equals("02000")) {
                            //过期
                            showToast(response.getErrorMsg());
                            startActivity(new Intent(CashierDeskActivity.this, LoginActivity.class));
                        } else {
                            if (response.getErrorCode().equals("60001")) {
                                DialogUtils.showPromptWithDismiss(CashierDeskActivity.this,
                                        response.getErrorMsg(), null, new DismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                finish();
                                            }
                                        });
                                //发送支付事件
                                EventBus.getDefault().post(new StringIntFlagBean("pay", true));
                            } else {
                                showToast(response.getErrorMsg());
                            }
                        }
                        hideLoading();
                    }
                });
    }

    //支付成功
    private void onPaySuccess() {
        // Confirms with the server that the order is actually paid. It runs after Alipay status
        // 9000, the WeChat event, or a successful balance payment.
        Map<String, String> user = new HashMap<>();
        user.put("user_id", preferences.getString("user_id", ""));
        user.put("token", preferences.getString("user_token", ""));
        user.put("order_id", this.orderId);
        ApiService service = RetrofitClient.getInstance()
                .createService(ApiService.class);
        // Only a "1" response here produces the success toast and events. A client-side success
        // without server confirmation just shows the error message.
        service.checkOrderPay(user)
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
                            //支付成功
                            showToast(R.string.tv_pay_success);
                            //发送支付及订单事件
                            EventBus.getDefault().post(new StringIntFlagBean("pay", true));
                            // Both a "pay" and an "order" event are posted before finishing, so
                            // listening screens can refresh.
                            EventBus.getDefault().post(new StringPairFlagBean("order", true));
                            // This uses the same source rule as confirmExit. With no source extra
                            // the screen simply closes. Otherwise the order detail screen is
                            // opened for the same order id.
                            if (getIntent() == null || StringUtils.isEmpty(getIntent().getStringExtra(EXTRA_SOURCE))) {
                                finish();
                            } else {
                                Intent intent = new Intent(CashierDeskActivity.this, OrderDetailActivity.class);
                                intent.putExtra(EXTRA_ORDER_ID, orderId);
                                startActivity(intent);
                                finish();
                            }
                        } else if (response.getErrorCode().equals("10001")
                                || response.getErrorCode().equals("02000")) {
                            //过期
                            showToast(response.getErrorMsg());
                            startActivity(new Intent(CashierDeskActivity.this, LoginActivity.class));
                        } else {
                            showToast(response.getErrorMsg());
                        }
                        hideLoading();
                    }
                });
    }

    //离开支付
    private void confirmExit() {
        // Without a source extra the screen closes at once. With one, the user must confirm, and
        // is then sent to the order detail screen instead of simply going back.
        if (getIntent() == null || StringUtils.isEmpty(getIntent().getStringExtra(EXTRA_SOURCE))) {
            finish();
        } else {
            DialogUtils.showPromptDialog(this, "是否离开支付页面", null, new ConfirmListener() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent(CashierDeskActivity.this, OrderDetailActivity.class);
                    intent.putExtra(EXTRA_ORDER_ID, orderId);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is consumed and routed to confirmExit. Repeats from a held
        // key, and all other keys, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            confirmExit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
