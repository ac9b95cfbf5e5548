/*
 * Lets the user review goods passed in by intent, pick a delivery address, optionally apply a gem
 * discount, and place the order. The first item's p_type chooses the flow: with "2", gem info is
 * fetched, createOrder is called and the cashier screen opens; with "1", the pay-password status
 * is checked, a popup takes the password, createYOrder gets its MD5, and checkOrderPay confirms
 * payment before the order detail opens. Address fields, discountFlag and payType are shared state
 * that the loaders and event handler write and the request builders read.
 */
package com.briteren.chaungxinmei.mine.order;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.OrderConfirmAdapter;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.AddressEntity;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.GoodEntity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.mine.setting.AddressReceiptActivity;
import com.briteren.chaungxinmei.mine.setting.PassSetActivity;
import com.briteren.chaungxinmei.rong.RongBeans;
import com.briteren.chaungxinmei.utils.Md5Utils;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.briteren.chaungxinmei.utils.ThrottleClickListener;
import com.briteren.chaungxinmei.utils.dialog.ConfirmListener;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;
import com.briteren.chaungxinmei.utils.payment.CancelListener;
import com.briteren.chaungxinmei.utils.payment.PayPasswordPopup;
import com.briteren.chaungxinmei.utils.payment.SelectListener;
import com.google.gson.internal.LinkedTreeMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title： 订单确认
 */
public class OrderConfirmActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys: goods must hold a serializable List of GoodEntity; a source of "cart"
     * makes a successful createOrder also post an EnabledState event.
     */
    public static final String EXTRA_SOURCE = "source";
    public static final String EXTRA_GOODS = "goods";

    /**
     * Used as the gem checkbox's view tag; the tag itself records whether the discount is applied.
     */
    private static final String TAG_SELECTED = "selected";
    private static final String TAG_UNSELECTED = "unselected";

    // view
    private TitleBarHolder titleBar;

    private FrameLayout noAddressLayout;
    private RelativeLayout addressLayout;
    private TextView receiverName;
    private TextView receiverPhone;
    private TextView receiverAddress;

    private LinearLayout gemLayout;
    private TextView gemBlueText;
    private TextView gemEqualText;
    private ImageView gemSelectImage;
    private EditText remarkEdit;

    private RecyclerView recyclerView;
    private TextView totalCostText;
    private TextView couponCostText;
    private Button confirmButton;

    // data
    private Intent intent;
    private OrderConfirmAdapter adapter;
    private SharedPreferences preferences = PrefsManager.getInstance().getPreferences();
    /**
     * Starts true so checkAddress blocks submission until showAddress has filled the address
     * fields.
     */
    private boolean addressMissing = true;

    /**
     * Copies of the shown address that are sent with the order; area keeps the raw dash-joined
     * value, not the displayed text.
     */
    private String addressId = "";
    private String consignee = "";
    private String area = "";
    private String address = "";

    /**
     * Recomputed from zero on each updateTotalCost call.
     */
    private Double totalCost;
    /**
     * Sent as the "discount" parameter: "1" while the gem checkbox is selected, "0" otherwise.
     */
    private String discountFlag = "0";

    /**
     * Taken from the first item's p_type; "2" and "1" select the two ordering flows, and other
     * values match neither branch in the confirm handler or updateTotalCost.
     */
    private String payType;
    /**
     * The confirm button as clicked, kept so the password popup can later be shown against it.
     */
    private View anchorView;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_confirm);

        intent = getIntent();

        titleBar = new TitleBarHolder(getWindow().getDecorView());

        recyclerView = (RecyclerView) findViewById(R.id.rv_confirm);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OrderConfirmAdapter();
        // Header and footer are inflated here, and their view fields are used by initData and
        // bindListeners, so this method has to run first.
        adapter.addHeaderView(createHeaderView());
        adapter.addFooterView(createFooterView());
        recyclerView.setAdapter(adapter);

        totalCostText = (TextView) findViewById(R.id.tv_confirm_total_cost);
        couponCostText = (TextView) findViewById(R.id.tv_confirm_total_cost_coupon);
        confirmButton = (Button) findViewById(R.id.btn_confirm_sure);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.title_order_confirm);

        if (intent != null) {
            // setGoodsData reads the footer views and the gem tag set up in createFooterView.
            setGoodsData();
        }

        loadDefaultAddress();

        // The indicator stays up until the address request, and for payType "2" the gem request,
        // finishes; each of them hides it.
        showLoading();
    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(this);
        noAddressLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        gemSelectImage.setOnClickListener(this);

        confirmButton.setOnClickListener(new ThrottleClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                if (checkAddress()) {
                    // Each branch only starts a request; the showLoading below covers both, and
                    // the response handlers hide it again.
                    if (payType.equals("2")) {
                        submitOrder();
                    } else if (payType.equals("1")) {
                        // Saved for showPasswordDialog, which runs only after the password-status
                        // request returns.
                        anchorView = v;
                        loadPasswordStatus();
                    }

                    showLoading();
                }
            }
        });
    }

    /**
     * Handles back, the two address rows and the gem checkbox; the confirm button has its own
     * throttled listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_back:
                finish();
                break;
            case R.id.fl_receipt:
            case R.id.fl_receipt_none:
                Intent intent = new Intent(this, AddressReceiptActivity.class);
                // Marks the address screen as opened from here; the chosen or changed address
                // comes back through onAddressSelectEvent.
                intent.putExtra("source", "confirm");
                startActivity(intent);
                break;
            case R.id.img_gem_select:
                // Switches between the two tags and mirrors the state into discountFlag, e.g.
                // unselected to selected sets "1", and then the total is recomputed with the gem
                // value subtracted.
                if (gemSelectImage.getTag().toString().equals(TAG_UNSELECTED)) {
                    gemSelectImage.setImageResource(R.mipmap.sex_selected);
                    gemSelectImage.setTag(TAG_SELECTED);
                    discountFlag = "1";
                } else if (gemSelectImage.getTag().toString().equals(TAG_SELECTED)) {
                    gemSelectImage.setImageResource(R.mipmap.sex_unselected);
                    gemSelectImage.setTag(TAG_UNSELECTED);
                    discountFlag = "0";
                }
                updateTotalCost();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread and reacts only to checked events. "select" always shows the event's
     * address, while "edit" and "delete" act only when the event's address_id equals the one
     * shown, so changes to other addresses are ignored. Deleting the shown address sets
     * addressMissing back to true, which blocks submission until another address is chosen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressSelectEvent(RongBeans.AddressBean event) {
        if (event.isChecked()) {
            if (event.getLabel().equals("select")) {
                showAddress(event.getAddress());
            }
            if (event.getLabel().equals("edit")) {
                if (event.getAddress().getAddress_id().equals(addressId)) {
                    showAddress(event.getAddress());
                }
            }
            if (event.getLabel().equals("delete")) {
                if (event.getAddress().getAddress_id().equals(addressId)) {
                    addressMissing = true;
                    addressLayout.setVisibility(View.GONE);
                    noAddressLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private View createHeaderView() {
        // Inflated against the list's parent for layout params without attaching, because the
        // adapter adds the view itself.
        View view = LayoutInflater.from(this).inflate(R.layout.header_receipt_address, (ViewGroup) recyclerView.getParent(), false);
        noAddressLayout = (FrameLayout) view.findViewById(R.id.fl_receipt_none);
        addressLayout = (RelativeLayout) view.findViewById(R.id.fl_receipt);
        receiverName = (TextView) view.findViewById(R.id.tv_receipt_person);
        receiverPhone = (TextView) view.findViewById(R.id.tv_receipt_phone);
        receiverAddress = (TextView) view.findViewById(R.id.tv_receipt_address);
        return view;
    }

    private View createFooterView() {
        View view = LayoutInflater.from(this).inflate(R.layout.footer_order_confirm, (ViewGroup) recyclerView.getParent(), false);
        gemLayout = (LinearLayout) view.findViewById(R.id.ll_gem);
        gemBlueText = (TextView) view.findViewById(R.id.tv_gem_blue);
        gemEqualText = (TextView) view.findViewById(R.id.tv_gem_equal);
        gemSelectImage = (ImageView) view.findViewById(R.id.img_gem_select);
        // The tag has to be set here, since updateTotalCost and the click handler call
        // getTag().toString() on it.
        gemSelectImage.setTag(TAG_UNSELECTED);

        remarkEdit = (EditText) view.findViewById(R.id.et_good_remark);
        return view;
    }

    private void setGoodsData() {
        // The list goes to the adapter as given; payType is then read from item 0, so at least one
        // item is expected.
        List<GoodEntity> goods = (List<GoodEntity>) intent.getSerializableExtra(EXTRA_GOODS);
        adapter.setNewData(goods);

        payType = adapter.getData().get(0).getP_type();
        // For "2" the gem row is settled by loadGemInfo; for "1" it is shown at once.
        if (payType.equals("2")) {
            loadGemInfo();
        } else if (payType.equals("1")) {
            gemLayout.setVisibility(View.VISIBLE);
        }
        // The gem tag is still unselected here, so the total is the plain sum of the goods.
        updateTotalCost();
    }

    private void loadDefaultAddress() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("token", preferences.getString("user_token", ""));

        ApiService service = RetrofitClient.getInstance().createService(ApiService.class);
        service.getDefaultAddress(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                        BaseResponse response = (BaseResponse) o;
                        handleResponse(response);
                    }

                    public void handleResponse(BaseResponse response) {
                        // Code "1" with data means a default address exists. Data whose text is at
                        // most two characters, such as an empty map printing as "{}", means there
                        // is none, so the placeholder is shown instead.
                        if (response.getCode().equals("1")) {
                            if (response.getData() != null && response.getData().toString().length() > 2) {
                                LinkedTreeMap<String, Object> map =
                                        (LinkedTreeMap<String, Object>) response.getData();
                                showAddress(map);
                            } else {
                                addressMissing = true;
                                addressLayout.setVisibility(View.GONE);
                                noAddressLayout.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // Error codes "10001" and "02000" both show the server message and
                            // open the login screen; other codes only hide the loading indicator.
                            if (response.getErrorCode().equals("10001")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(OrderConfirmActivity.this, LoginActivity.class));
                            }
                            if (response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(OrderConfirmActivity.this, LoginActivity.class));
                            }
                        }

                        hideLoading();
                    }
                });
    }

    private void showAddress(LinkedTreeMap<String, Object> map) {
        addressMissing = false;

        addressLayout.setVisibility(View.VISIBLE);
        noAddressLayout.setVisibility(View.GONE);

        // Gson reads JSON numbers in an untyped map as doubles, so an id of 12 arrives as 12.0;
        // going through Double and longValue turns it back into "12".
        addressId = String.valueOf(Double.valueOf(map.get("address_id").toString()).longValue());

        consignee = map.get("consignee").toString();
        receiverName.setText(map.get("consignee").toString());
        receiverPhone.setText(map.get("mobile").toString());

        area = map.get("area").toString();
        address = map.get("address").toString();
        // The area is expected to have at least three dash-separated parts, e.g. "A-B-C". They are
        // joined with no separator after the label string and followed by the street address. The
        // local array shadows the field, which keeps the raw string.
        String[] area = map.get("area").toString().split("-");
        String addr = getResources().getString(R.string.tv_receipt_address) + area[0] + area[1] + area[2] +
                map.get("address").toString();
        receiverAddress.setText(addr);
    }

    /**
     * Same display and state update as the map version, for an address delivered by event, whose
     * id is already a string.
     */
    private void showAddress(AddressEntity entity) {
        addressMissing = false;

        addressLayout.setVisibility(View.VISIBLE);
        noAddressLayout.setVisibility(View.GONE);

        addressId = entity.getAddress_id();

        consignee = entity.getConsignee();
        receiverName.setText(entity.getConsignee());
        receiverPhone.setText(entity.getMobile());

        area = entity.getArea();
        address = entity.getAddress();
        String[] area = entity.getArea().split("-");
        String addr = getResources().getString(R.string.tv_receipt_address) +
                area[0] + area[1] + area[2] + entity.getAddress();
        receiverAddress.setText(addr);
    }

    private void loadGemInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("token", preferences.getString("user_token", ""));
        // Every item is sent as a JSON array so the server can work out the discount.
        params.put("goods", goodsToJson());

        ApiService service = RetrofitClient.getInstance().createService(ApiService.class);
        service.checkDiscount(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e=" + e.toString());
                        hideLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                        BaseResponse response = (BaseResponse) o;
                        handleResponse(response);
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            LinkedTreeMap<String, Object> map =
                                    (LinkedTreeMap<String, Object>) response.getData();
                            // equal is parsed back into a Double by updateTotalCost, so its
                            // formatted text must still parse as a number.
                            gemBlueText.setText(StringUtils.formatNumber(map.get("surplus").toString()));
                            gemEqualText.setText(StringUtils.formatNumber(map.get("equal").toString()));
                            // When "has" is "1", the row is hidden but the discount is switched on
                            // and the total recomputed without user input; otherwise the row is
                            // shown for the user to choose.
                            if (map.get("has").toString().equals("1")) {
                                gemLayout.setVisibility(View.GONE);

                                gemSelectImage.setImageResource(R.mipmap.sex_selected);
                                gemSelectImage.setTag(TAG_SELECTED);
                                discountFlag = "1";
                                updateTotalCost();
                            } else {
                                gemLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        // Any code other than "1" only hides the loading indicator.
                        hideLoading();
                    }
                });
    }

    /**
     * Sums price times quantity over all items and, if the gem discount is selected, subtracts the
     * gem value with a floor of zero. Example: items at 10.5 × 2 and 3 × 1 give 24.0; a gem value
     * of 5 leaves 19.0, and a gem value of 30 gives 0.
     */
    private void updateTotalCost() {
        totalCost = 0d;
        for (int i = 0; i < adapter.getData().size(); i++) {
            Double price = Double.valueOf(adapter.getItem(i).getOd_price());
            int num = Integer.valueOf(adapter.getItem(i).getCart_num());
            totalCost = totalCost + price * num;
        }
        if (gemSelectImage.getTag().toString().equals(TAG_SELECTED)) {
            Double gemEqual = Double.valueOf(gemEqualText.getText().toString());
            if (gemEqual < totalCost) {
                totalCost = totalCost - gemEqual;
            } else {
                totalCost = 0d;
            }
        }
        // "2" shows the price with a currency sign and hides the coupon field; "1" shows the plain
        // value in the coupon field and hides the price field.
        if (payType.equals("2")) {
            totalCostText.setText("¥ " + com.briteren.chaungxinmei.utils.PriceUtils.formatPrice("" + totalCost));
            couponCostText.setVisibility(View.GONE);
        } else if (payType.equals("1")) {
            couponCostText.setText(com.briteren.chaungxinmei.utils.PriceUtils.formatPrice("" + totalCost));
            totalCostText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a prompt to add an address and returns false while no address is set.
     */
    private boolean checkAddress() {
        boolean check = true;

        if (addressMissing) {
            check = false;
            showToast(R.string.tv_receipt_address_add);
        }

        return check;
    }

    /**
     * payType "2" flow: sends all items, and on success opens the cashier screen with the new
     * order id and source "confirm".
     */
    private void submitOrder() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("token", preferences.getString("user_token", ""));
        // The phone comes from the displayed text, while the other address parts come from the
        // fields set by showAddress.
        params.put("mobile", receiverPhone.getText().toString());
        params.put("consignee", consignee);
        params.put("area", area);
        params.put("address", address);
        params.put("discount", discountFlag);
        params.put("goods", goodsToJson());
        params.put("remarks", remarkEdit.getText().toString().trim());

        ApiService service = RetrofitClient.getInstance().createService(ApiService.class);
        service.createOrder(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e=" + e.toString());
                        hideLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                        BaseResponse response = (BaseResponse) o;
                        handleResponse(response);
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            // Only a non-empty data map carries order_id; code "1" with empty data
                            // navigates nowhere.
                            if (response.getData().toString().length() > 2) {
                                LinkedTreeMap<String, Object> map =
                                        (LinkedTreeMap<String, Object>) response.getData();
                                // Same double-to-long conversion as address_id, e.g. 305.0 becomes
                                // "305".
                                String oid = String.valueOf(Double.valueOf(map.get("order_id").toString()).longValue());
                                Intent intent = new Intent(OrderConfirmActivity.this, CashierDeskActivity.class);
                                intent.putExtra("oid", oid);
                                intent.putExtra("source", "confirm");
                                startActivity(intent);
                                // Posted only when this screen was started with source "cart".
                                if (!StringUtils.isEmpty(OrderConfirmActivity.this.intent.getStringExtra("source"))) {
                                    if (OrderConfirmActivity.this.intent.getStringExtra("source").equals("cart")) {
                                        org.greenrobot.eventbus.EventBus.getDefault().post(new RongBeans.EnabledState(true));
                                    }
                                }

                                // Posted for every successful order, before this screen finishes.
                                org.greenrobot.eventbus.EventBus.getDefault().post(new RongBeans.StringPairFlagBean("order", true));

                                finish();
                            }
                        } else {
                            // Unlike the loaders, any other error code here also shows the server
                            // message.
                            if (response.getErrorCode().equals("10001") || response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(OrderConfirmActivity.this, LoginActivity.class));
                            } else {
                                showToast(response.getErrorMsg());
                            }
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * Asks whether the user has a pay password; error codes are handled the same way as in
     * loadDefaultAddress.
     */
    private void loadPasswordStatus() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("token", preferences.getString("user_token", ""));

        ApiService service = RetrofitClient.getInstance().createService(ApiService.class);
        service.checkAccount(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                        BaseResponse response = (BaseResponse) o;
                        handleResponse(response);
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            // The data is read as string values, and "hasPayPassword" is expected
                            // to be present.
                            LinkedTreeMap<String, String> map =
                                    (LinkedTreeMap<String, String>) response.getData();
                            handlePasswordStatus(map);
                        } else {
                            if (response.getErrorCode().equals("10001")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(OrderConfirmActivity.this, LoginActivity.class));
                            }
                            if (response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(OrderConfirmActivity.this, LoginActivity.class));
                            }
                        }

                        hideLoading();
                    }
                });
    }

    /**
     * With a pay password set, the popup asks for it; otherwise a prompt offers to open password
     * setup with source "pay", and no order is placed.
     */
    private void handlePasswordStatus(LinkedTreeMap<String, String> map) {
        if (map.get("hasPayPassword").equals("1")) {
            showPasswordDialog();
        } else {
            String prompt = getResources().getString(R.string.prompt_pay_pass_set);
            DialogUtils.showPromptDialog(this, prompt,
                    null,
                    new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(OrderConfirmActivity.this, PassSetActivity.class);
                            intent.putExtra("source", "pay");
                            startActivity(intent);
                        }
                    });
        }
    }

    private void showPasswordDialog() {
        PayPasswordPopup.getInstance()
                .withActivity(this)
                .showAtBottom(anchorView,
                        new CancelListener() {
                            @Override
                            public void onCancel() {
                                showToast(R.string.toast_place_order_cancel);
                            }
                        },
                        new SelectListener() {
                            @Override
                            public void onSelected(String password) {
                                try {
                                    // Only the MD5 digest of the password is sent. If hashing
                                    // throws, the exception is printed and neither the request nor
                                    // the loading indicator starts.
                                    submitYiyeOrder(Md5Utils.md5(password));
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
     * payType "1" flow: creates the order with the password, then hands the new order id to
     * checkOrderPaid.
     */
    private void submitYiyeOrder(String password) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("token", preferences.getString("user_token", ""));
        params.put("mobile", receiverPhone.getText().toString());
        params.put("consignee", consignee);
        params.put("area", area);
        params.put("address", address);
        params.put("discount", discountFlag);
        // Unlike submitOrder, only the first item is sent, as a single JSON object rather than an
        // array.
        params.put("goods", firstGoodToJson());
        params.put("password", password);
        params.put("remarks", remarkEdit.getText().toString().trim());

        ApiService service = RetrofitClient.getInstance().createService(ApiService.class);
        service.createYOrder(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e=" + e.toString());
                        hideLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                        BaseResponse response = (BaseResponse) o;
                        handleResponse(response);
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            if (response.getData().toString().length() > 2) {
                                LinkedTreeMap<String, Object> map =
                                        (LinkedTreeMap<String, Object>) response.getData();
                                String oid = String.valueOf(Double.valueOf(map.get("order_id").toString()).longValue());
                                // Creating the order is not the last step here; checkOrderPaid
                                // confirms payment first. The hideLoading below runs before that
                                // check returns.
                                checkOrderPaid(oid);
                            }
                        } else {
                            if (response.getErrorCode().equals("10001") || response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(OrderConfirmActivity.this, LoginActivity.class));
                            } else {
                                showToast(response.getErrorMsg());
                            }
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * Opens the order detail for orderId and closes this screen only when the server answers code
     * "1"; any other reply or an error just hides the loading indicator and keeps the user here.
     */
    private void checkOrderPaid(final String orderId) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("token", preferences.getString("user_token", ""));
        params.put("order_id", orderId);
        ApiService service = RetrofitClient.getInstance().createService(ApiService.class);
        service.checkOrderPay(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                        BaseResponse response = (BaseResponse) o;
                        handleResponse(response);
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            showToast("下单成功");
                            Intent intent = new Intent(OrderConfirmActivity.this,OrderDetailActivity.class);
                            intent.putExtra("oid", orderId);
                            startActivity(intent);
                            finish();
                        }

                        hideLoading();
                    }
                });
    }

    /**
     * Builds a JSON array with one object per item holding size_id, p_id and od_num, where od_num
     * is the cart quantity. Returns an empty string if building the JSON throws.
     */
    private String goodsToJson() {
        String jsonParams = "";
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < adapter.getData().size(); i++) {
                JSONObject object = new JSONObject();
                object.put("size_id", adapter.getItem(i).getSize_id());
                object.put("p_id", adapter.getItem(i).getP_id());
                object.put("od_num", adapter.getItem(i).getCart_num());
                array.put(object);
            }
            jsonParams = array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonParams;
    }

    /**
     * Same three fields for item 0 only, as a bare object; returns an empty string on failure.
     */
    private String firstGoodToJson() {
        String jsonParams = "";
        try {
            JSONObject object = new JSONObject();
            object.put("size_id", adapter.getItem(0).getSize_id());
            object.put("p_id", adapter.getItem(0).getP_id());
            object.put("od_num", adapter.getItem(0).getCart_num());
            jsonParams = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonParams;
    }

    private String sizeIdsToJson() {
        String jsonParams = "";
        JSONArray array = new JSONArray();
        for (int i = 0; i < adapter.getData().size(); i++) {
            array.put(adapter.getItem(i).getSize_id());
        }
        jsonParams = array.toString();
        return jsonParams;
    }

}
