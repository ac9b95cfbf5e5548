/*
 * Shows one order fetched from the server by the id in the launch intent, and lets the user act on
 * it. loadOrderDetail's response is converted into an OrderDetailEntity and passed to
 * showOrderDetail. showOrderDetail stores it in orderDetail and fills the receiver, goods, cost,
 * remark and time sections, then calls showOrderStatus to set the status texts and the labels of
 * the two action buttons. Click handlers read those labels to choose between cancelling, deleting,
 * paying, reminding, confirming receipt and evaluating. Server-side changes go through
 * updateOrderStatus, which posts EventBus events and closes the screen, while a StringIntFlagBean
 * event with its flag set triggers a reload.
 */
package com.briteren.chaungxinmei.mine.order;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.OrderGoodAdapter;
import com.briteren.chaungxinmei.adapter.OrderInfoAdapter;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.custom.TimerDownDHMSView;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.GoodEntity;
import com.briteren.chaungxinmei.entity.OrderDetailEntity;
import com.briteren.chaungxinmei.entity.OrderInfoEntity;
import com.briteren.chaungxinmei.home.detail.GoodDetailActivity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.rong.RongBeans;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.briteren.chaungxinmei.utils.decoration.DividerDecoration;
import com.briteren.chaungxinmei.utils.dialog.ConfirmListener;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;
import com.briteren.chaungxinmei.utils.PriceUtils;
import com.briteren.chaungxinmei.utils.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import io.rong.imkit.RongIM;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderDetailActivity extends BaseActivity {

    /**
     * Intent extra key for the order id; gotoCashier and evaluateOrder pass the id on under the
     * same "oid" key.
     */
    public static final String EXTRA_ORDER_ID = "oid";

    // Intent
    private Intent launchIntent;
    // Layouts & UIs
    private TitleBarHolder titleBar;
    private TextView statusText;
    private TextView orderStatus2Text;
    private TimerDownDHMSView countdownView;
    private TextView timeText;
    private TextView orderNumberText;
    // Info of receiver
    private TextView receiptPersonText;
    private TextView receiptPhoneText;
    private TextView receiptAddressText;
        // RecyclerView
    private RecyclerView goodRecyclerView;
    private OrderGoodAdapter goodAdapter;
        // Good cost info
    private FrameLayout totalCostLayout;
    private TextView totalCostText;
    private FrameLayout gemDeductionLayout;
    private TextView gemDeductionText;
    private TextView realCostYueText;
    private TextView realCostCouponText;
    private TextView remarksText;
        // RecyclerView
    private RecyclerView infoRecyclerView;
    private OrderInfoAdapter infoAdapter;
        // Contact
    private LinearLayout contactChatLayout;
    private LinearLayout contactPhoneLayout;
        // Interact button
    private LinearLayout interactButtonLayout;
    private Button handleButton;
    private Button interactButton;

    /**
     * Session source for every request here: user_id and user_token are read from it on each call,
     * falling back to an empty string when absent.
     */
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();
    /**
     * Last loaded detail. It stays null until the first successful response and is read later by
     * showOrderStatus and evaluateOrder.
     */
    private OrderDetailEntity orderDetail;
    private String orderId;
    /**
     * Set by showOrderDetail from the order type ("1" for type 2, "2" for type 1) and sent as the
     * type of the customer-service request. Other order types leave it unchanged, so it stays null
     * if no order of type 1 or 2 has loaded.
     */
    private String payType;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_detail);
        // Kept so initData can read the order id, which makes initData depend on initView having
        // run first.
        launchIntent = getIntent();

        titleBar = new TitleBarHolder(getWindow().getDecorView());
        statusText = (TextView) findViewById(R.id.tv_order_status);
        countdownView = (TimerDownDHMSView) findViewById(R.id.tdv_order_status_time);
        timeText = (TextView) findViewById(R.id.tv_order_status_time);
        receiptPersonText = (TextView) findViewById(R.id.tv_receipt_person);
        receiptPhoneText = (TextView) findViewById(R.id.tv_receipt_phone);
        receiptAddressText = (TextView) findViewById(R.id.tv_receipt_address);
        orderNumberText = (TextView) findViewById(R.id.tv_order_number);
        orderStatus2Text = (TextView) findViewById(R.id.tv_order_status2);

        goodRecyclerView = (RecyclerView) findViewById(R.id.rv_order_good);
        // Nested scrolling is switched off so this list does not take part in a parent's nested
        // scroll; the info list below does the same.
        goodRecyclerView.setNestedScrollingEnabled(false);
        goodRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        goodAdapter = new OrderGoodAdapter();
        goodRecyclerView.setAdapter(goodAdapter);

        totalCostLayout = (FrameLayout) findViewById(R.id.fl_order_total_cost);
        totalCostText = (TextView) findViewById(R.id.tv_order_total_cost);
        gemDeductionLayout = (FrameLayout) findViewById(R.id.fl_order_gem_deduction);
        gemDeductionText = (TextView) findViewById(R.id.tv_order_gem_deduction);
        realCostYueText = (TextView) findViewById(R.id.tv_order_real_cost_yue);
        realCostCouponText = (TextView) findViewById(R.id.tv_order_real_cost_coupon);
        remarksText = (TextView) findViewById(R.id.tv_order_remarks);

        infoRecyclerView = (RecyclerView) findViewById(R.id.rv_order_info);
        infoRecyclerView.setNestedScrollingEnabled(false);
        infoRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Info rows are separated by a grayF0 divider of list_divider_1 thickness, inset by
        // list_divider_15 on both sides.
        DividerDecoration divider = new DividerDecoration.DividerBuilder(this)
                .color(getResources().getColor(R.color.grayF0))
                .sizeResId(R.dimen.list_divider_1)
                .marginResId(R.dimen.list_divider_15, R.dimen.list_divider_15)
                .build();
        infoRecyclerView.addItemDecoration(divider);
        infoAdapter = new OrderInfoAdapter();
        infoRecyclerView.setAdapter(infoAdapter);

        contactChatLayout = (LinearLayout) findViewById(R.id.ll_order_contact_chat);
        contactPhoneLayout = (LinearLayout) findViewById(R.id.ll_order_contact_phone);
        interactButtonLayout = (LinearLayout) findViewById(R.id.fl_btn);
        handleButton = (Button) findViewById(R.id.btn_order_handle);
        interactButton = (Button) findViewById(R.id.btn_order_interact);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.title_order_detail);

        // Without a launch intent no request is made and orderId stays null.
        if (launchIntent != null) {
            orderId = launchIntent.getStringExtra(EXTRA_ORDER_ID);
            // loadOrderDetail requests the order detail for orderId; the spinner
            // shown next is hidden by its response or error handler.
            loadOrderDetail();
            showLoading();
        }
    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opens the tapped good's detail page, passing its p_id under the "id" key.
        goodAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(OrderDetailActivity.this, GoodDetailActivity.class);
                intent.putExtra("id", goodAdapter.getItem(position).getP_id());
                startActivity(intent);
            }
        });

        contactChatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner shown next is hidden by whichever contactService handler runs.
                contactService();
                showLoading();
            }
        });

        contactPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialer prefilled with the service number from resources; the user
                // still places the call.
                String phone = getResources().getString(R.string.tv_service_phone);
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                startActivity(intent);
            }
        });

        handleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is picked by the button's current label, so the labels set in
                // showOrderStatus must match these string resources exactly.
                if (handleButton.getText().toString().equals(getResources().getString(R.string.btn_order_cancel))) {
                    final String prompt_click = getResources().getString(R.string.prompt_order_cancel);

                    DialogUtils.showPromptDialog(OrderDetailActivity.this, prompt_click, null, new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Type "1" asks the server to cancel, and the dialog only reaches this
                            // line on confirm.
                            updateOrderStatus("1");
                            showLoading();
                        }
                    });
                }

                // Both checks run, but a label can equal at most one of the two strings, so one
                // click opens at most one dialog.
                if (handleButton.getText().toString().equals(getResources().getString(R.string.btn_order_delete))) {
                    final String prompt_click = getResources().getString(R.string.prompt_order_delete);

                    DialogUtils.showPromptDialog(OrderDetailActivity.this, prompt_click, null, new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            updateOrderStatus("2");
                            showLoading();
                        }
                    });
                }
            }
        });

        interactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on the current label; a label matching none of the four, such as the
                // one remindShipping sets, makes the click do nothing.
                if (interactButton.getText().toString().equals(getResources().getString(R.string.btn_order_pay))) {
                    gotoCashier();
                }

                if (interactButton.getText().toString().equals(getResources().getString(R.string.btn_order_remind))) {
                    remindShipping();
                }

                if (interactButton.getText().toString().equals(getResources().getString(R.string.btn_order_receipt))) {
                    // Confirming receipt goes straight to the server with type "3", with no prompt
                    // dialog.
                    updateOrderStatus("3");
                    showLoading();
                }

                if (interactButton.getText().toString().equals(getResources().getString(R.string.btn_order_evaluate))) {
                    evaluateOrder();
                }
            }
        });
    }

    /**
     * Reloads the detail when a StringIntFlagBean with its flag set is posted, the same event type
     * updateOrderStatus sends, and runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderHandleEvent(RongBeans.StringIntFlagBean flag) {
        if (flag.isSelected()) {
            loadOrderDetail();
        }
    }

    /**
     * 获取订单详情
     */
    private void loadOrderDetail() {
        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // handleResponse may touch views.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("token", prefs.getString("user_token", ""));
        params.put("order_id", orderId);
        RetrofitClient.getInstance().createService(ApiService.class)
                .getOrderDetail(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @SuppressWarnings("unchecked")
                    public void handleResponse(BaseResponse object) {
                        if (object.getCode().equals("1")) {
                            // data arrives as a Gson LinkedTreeMap, so it is written back to JSON
                            // and parsed again to get a typed OrderDetailEntity.
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            OrderDetailEntity bean = gson.fromJson(gson.toJson(
                                    (LinkedTreeMap) object.getData()), OrderDetailEntity.class);
                            showOrderDetail(bean);
                        } else if (object.getErrorCode().equals("10001")
                                || object.getErrorCode().equals("02000")) {
                            // Codes 10001 and 02000 show the message and open the login screen,
                            // leaving this screen in the back stack.
                            showToast(object.getErrorMsg());
                            startActivity(new Intent(OrderDetailActivity.this, LoginActivity.class));
                        } else if (object.getErrorCode().equals("30007")) {
                            // Code 30007 shows the message and closes this screen.
                            showToast(object.getErrorMsg());
                            finish();
                        } else {
                            showToast(object.getErrorMsg());
                        }
                        // Reached by every branch, including the finish and login paths, so the
                        // spinner is always cleared after a response.
                        hideLoading();
                    }

                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        // A transport failure only toasts, leaving any previously shown detail in
                        // place.
                        showToast("网络异常，请稍后重试");
                        hideLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                        // Each emission is cast to BaseResponse before handling.
                        handleResponse((BaseResponse)o);
                    }
                });
    }

    /**
     * Fills every section from one entity. The time rows follow the numeric status, while the
     * buttons are set by showOrderStatus from the same status turned into a string.
     */
    private void showOrderDetail(OrderDetailEntity entity) {
        // Must be stored before showOrderStatus, which reads expiry, cancel state and auto-confirm
        // time from orderDetail.
        orderDetail = entity;
        // Forces remind_status to "1" on the stored entity on each load, whatever the server sent.
        orderDetail.setRemind_status("1");

        // Order status
        showOrderStatus(entity.getOrder_status() + "");

                // Receipt info
        receiptPersonText.setText(entity.getConsignee());
        receiptPhoneText.setText(entity.getMobile());
        String area = entity.getArea();
        // area is expected as at least three hyphen-separated parts. For example, "A-B-C" gives
        // the address label followed by "ABC" and then the street address. Fewer than three parts
        // throws ArrayIndexOutOfBoundsException.
        String[] parts = area.split("-");
        String address = getResources().getString(R.string.tv_receipt_address) + parts[0] + parts[1] + parts[2];
        receiptAddressText.setText(address + entity.getAddress());

                // OrderNumber
        orderNumberText.setText(getResources().getString(R.string.tv_order_number) + entity.getOrder_sn());

        // Good info
        for (int i = 0; i < entity.getOrder_goods().size(); i++) {
            // Copies the order's type onto each good before the list is handed to the adapter.
            entity.getOrder_goods().get(i).setOrder_type(entity.getOrder_type());
        }
        goodAdapter.setNewData(entity.getOrder_goods());

        // Cost info
        if (entity.getOrder_type() == 2) {
            // Order type 2 shows total, gem deduction and real cost, each with a ¥ prefix. Type 1
            // hides those rows and shows only the real cost, without the prefix, in the coupon
            // field.
            totalCostText.setText("¥ " + PriceUtils.formatPrice(entity.getOrder_money()));
            gemDeductionText.setText("¥ " + PriceUtils.formatPrice(entity.getOrder_discount()));
            realCostYueText.setText("¥ " + PriceUtils.formatPrice(entity.getReal_money()));
            realCostCouponText.setVisibility(View.GONE);
            payType = "1";
        } else if (entity.getOrder_type() == 1) {
            totalCostLayout.setVisibility(View.GONE);
            gemDeductionLayout.setVisibility(View.GONE);
            realCostYueText.setVisibility(View.GONE);
            realCostCouponText.setText(PriceUtils.formatPrice(entity.getReal_money()));
            payType = "2";
        }

        // Remarks
        if (StringUtils.isEmpty(entity.getOrder_remarks())) {
            // Empty remarks fall back to the "none" string resource.
            remarksText.setText(R.string.tv_order_remark_none);
        } else {
            remarksText.setText(entity.getOrder_remarks());
        }

        // Time info
        List<OrderInfoEntity> infoList = new ArrayList<>();
        // Rows accumulate by status: 1 shows only the place time, 2 adds the pay time, 3 adds the
        // delivery time, and 4 and 5 add the finish time. For example, status 3 yields place, pay
        // and deliver rows in that order.
        infoList.add(new OrderInfoEntity(R.string.tv_order_place_time, entity.getOrder_gmt_create()));
        if (entity.getOrder_status() == 2 || entity.getOrder_status() == 3
                || entity.getOrder_status() == 4 || entity.getOrder_status() == 5) {
            infoList.add(new OrderInfoEntity(R.string.tv_order_pay_time, entity.getOrder_gmt_pay()));
        }
        if (entity.getOrder_status() == 3 || entity.getOrder_status() == 4
                || entity.getOrder_status() == 5) {
            infoList.add(new OrderInfoEntity(R.string.tv_order_deliver_time, entity.getOrder_gmt_send()));
        }
        if (entity.getOrder_status() == 4 || entity.getOrder_status() == 5) {
            infoList.add(new OrderInfoEntity(R.string.tv_order_finish_time, entity.getOrder_gmt_sure()));
        }
        infoAdapter.setNewData(infoList);
    }

    /**
     * Show the status views and buttons for the given order status
     */
    private void showOrderStatus(String mOrderStatus) {
        // The status arrives as a string built from the int status; any value other than "1" to
        // "4" falls to the final branch.
        if (mOrderStatus.equals("1")) { //未付款
            statusText.setText(R.string.tv_order_status_pay);

            // Time left until order_gmt_expire; the divisors below treat getTimeDiff's result as
            // milliseconds.
            Date payDate = TimeUtils.getCurrentTime();
            Date expireDate = TimeUtils.parseDate(StringUtils.formatTimestamp(orderDetail.getOrder_gmt_expire()));
            long secondDiff = TimeUtils.getTimeDiff(payDate, expireDate);
            // Splits the difference into parts: for example, 90,061,000 gives day 1, hour 1, min 1
            // and s 1, because each line subtracts the larger units already taken.
            int day = (int) (secondDiff / (24 * 60 * 60 * 1000));
            int hour = (int) (secondDiff / (60 * 60 * 1000) - day * 24);
            int min = (int) ((secondDiff / (60 * 1000)) - day * 24 * 60 - hour * 60);
            int s = (int) (secondDiff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
            // Only an exact zero in hour, minute and second counts as expired here.
            if (hour == 0 && min == 0 && s == 0) { //未付款，超时自动取消
                countdownView.setVisibility(View.GONE);
                timeText.setText("订单已自动取消");
            } else if (orderDetail.getOrder_cancel() == 3) {
                countdownView.setVisibility(View.GONE);
                timeText.setText("订单已失效");
            } else {
                countdownView.setTime(day, hour, min, s); //倒计时
                countdownView.start();
                timeText.setText(R.string.tv_order_status_pay_time);
            }

            interactButtonLayout.setVisibility(View.VISIBLE);
            // order_cancel 1 offers cancel and pay, and 3 offers delete and hides the pay button.
            // Other values leave both buttons with their existing labels.
            if (orderDetail.getOrder_cancel() == 1) {
                orderStatus2Text.setText(R.string.tab_order_pay);
                handleButton.setText(R.string.btn_order_cancel);
                interactButton.setText(R.string.btn_order_pay); // Button for paying
            } else if (orderDetail.getOrder_cancel() == 3) {
                orderStatus2Text.setText("已失效");
                handleButton.setText(R.string.btn_order_delete);
                interactButton.setVisibility(View.GONE);
            }

        } else if (mOrderStatus.equals("2")) {
            // Status "2" offers no buttons: fl_btn stays hidden, as the layout leaves it.
            statusText.setText(R.string.tv_order_status_deliver);
            countdownView.setVisibility(View.GONE);

            orderStatus2Text.setText(R.string.tab_order_deliver);

        } else if (mOrderStatus.equals("3")) {
            statusText.setText(R.string.tv_order_status_receipt);

            Date now = TimeUtils.getCurrentTime();
            // Same countdown split as the unpaid branch, measured up to order_auto_sure instead of
            // the expiry time.
            Date curDate = TimeUtils.parseDate(StringUtils.formatTimestamp(orderDetail.getOrder_auto_sure()));
            long secondDiff = TimeUtils.getTimeDiff(now, curDate);
            int day = (int) (secondDiff / (24 * 60 * 60 * 1000));
            int hour = (int) (secondDiff / (60 * 60 * 1000) - day * 24);
            int min = (int) ((secondDiff / (60 * 1000)) - day * 24 * 60 - hour * 60);
            int s = (int) (secondDiff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
            if (hour == 0 && min == 0 && s == 0) {
                countdownView.setVisibility(View.GONE);
                timeText.setText("订单已自动确认");
            } else {
                countdownView.setTime(day, hour, min, s);
                countdownView.start();
                timeText.setText(R.string.tv_order_status_receipt_time);
            }

            interactButtonLayout.setVisibility(View.VISIBLE);
            orderStatus2Text.setText(R.string.tab_order_receipt);
            interactButton.setText(R.string.btn_order_receipt); // Button for receipting
            // Only the confirm-receipt button stays visible in this state.
            handleButton.setVisibility(View.GONE);

        } else if (mOrderStatus.equals("4")) { // 4 - 待评价
            statusText.setText(R.string.tv_order_status_finish);
            countdownView.setVisibility(View.GONE);

            interactButtonLayout.setVisibility(View.VISIBLE);
            orderStatus2Text.setText(R.string.tab_order_evaluate);
            // Status 4 offers delete and evaluate.
            handleButton.setText(R.string.btn_order_delete);
            interactButton.setText(R.string.btn_order_evaluate);

        } else {
            // Status 5 and any unexpected value show the finished text with only the delete
            // button.
            statusText.setText(R.string.tv_order_status_finish);
            countdownView.setVisibility(View.GONE);

            orderStatus2Text.setText(R.string.tv_order_finish);
            interactButtonLayout.setVisibility(View.VISIBLE);
            handleButton.setText(R.string.btn_order_delete);
            interactButton.setVisibility(View.GONE);
        }
    }

    /**
     * 联系客服
     */
    private void contactService() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("token", prefs.getString("user_token", ""));
        // Sends payType as the type, so the service contact depends on the loaded order's type.
        params.put("type", payType);
        RetrofitClient.getInstance().createService(ApiService.class)
                .getCustomService(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @SuppressWarnings("unchecked")
                    public void handleResponse(BaseResponse object) {
                        if (object.getCode().equals("1")) {
                            try {
                                // Uses the whole value of the id that Gson read as a Double as the
                                // chat target.
                                String contactId = String.valueOf(Double.valueOf(object.getData().toString()).longValue());
                                String title = getResources().getString(R.string.tv_service);
                                // Only ActivityNotFoundException is caught here, and the spinner
                                // is still hidden after it.
                                RongIM.getInstance().startPrivateChat(OrderDetailActivity.this, contactId, title);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }

                        } else if (object.getErrorCode().equals("10001")
                                || object.getErrorCode().equals("02000")) {
                            showToast(object.getErrorMsg());
                            startActivity(new Intent(OrderDetailActivity.this, LoginActivity.class));
                        } else {
                            showToast(object.getErrorMsg());
                        }
                        hideLoading();
                    }

                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike loadOrderDetail, a transport failure here shows no toast.
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse)o);
                    }
                });
    }

    /**
     * 去收银台
     */
    private void gotoCashier() {
        // The cashier gets the order id under "oid", and this screen remains open behind it.
        Intent intent = new Intent(OrderDetailActivity.this, CashierDeskActivity.class);
        intent.putExtra("oid", orderId);
        startActivity(intent);
    }

    /**
     * 修改订单
     * 1、取消  2、删除  3、确认收货
     */
    private void updateOrderStatus(final String type) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("token", prefs.getString("user_token", ""));
        params.put("order_id", orderId);
        params.put("type", type);
        RetrofitClient.getInstance().createService(ApiService.class)
                .dealOrder(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @SuppressWarnings("unchecked")
                    public void handleResponse(BaseResponse object) {
                        if (object.getCode().equals("1")) {
                            // Picks a success toast per type. An unknown type shows none but still
                            // posts the events and closes the screen.
                            if (type.equals("1")) {
                                showToast(R.string.prompt_cancel_success);
                            } else if (type.equals("2")) {
                                showToast(R.string.prompt_delete_success);
                            } else if (type.equals("3")) {
                                showToast(R.string.toast_order_receipt);
                            }
                            //onEvent
                            EventBus.getDefault().post(new RongBeans.StringIntFlagBean(type, true));
                            EventBus.getDefault().post(new RongBeans.StringPairFlagBean("order", true));
                            // Closes on success, so the changed order is not redisplayed on this
                            // screen.
                            finish();
                        } else if (object.getErrorCode().equals("10001")
                                    || object.getErrorCode().equals("02000")) {
                            showToast(object.getErrorMsg());
                            startActivity(new Intent(OrderDetailActivity.this, LoginActivity.class));
                        } else {
                            showToast(object.getErrorMsg());
                        }
                        // Also runs after finish or the login redirect.
                        hideLoading();
                    }

                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse)o);
                    }
                });
    }

    /**
     * After clicking ReminderShippingButton
     */
    private void remindShipping() {
        // Local only, with no request sent; the new label stops later clicks from matching the
        // remind action.
        showToast(R.string.toast_order_remind_success);
        interactButton.setText(R.string.btn_order_reminded);
    }

    /**
     * After clicking EvaluateButton
     */
    private void evaluateOrder() {
        // Several goods go to the multi-good evaluation screen with the whole list, and one good
        // goes to the single evaluation screen; an empty list does nothing. Both casts need the
        // list or the good to be Serializable at runtime.
        if (orderDetail.getOrder_goods().size() > 1) {
            Intent intent = new Intent(OrderDetailActivity.this, EvaluateGoodActivity.class);
            intent.putExtra("oid", orderId);
            intent.putExtra("goods", (Serializable) orderDetail.getOrder_goods());
            startActivity(intent);
        } else if (orderDetail.getOrder_goods().size() == 1) {
            Intent intent = new Intent(OrderDetailActivity.this, EvaluateActivity.class);
            intent.putExtra("oid", orderId);
            intent.putExtra("good", (Serializable) orderDetail.getOrder_goods().get(0));
            startActivity(intent);
        }
    }

}
