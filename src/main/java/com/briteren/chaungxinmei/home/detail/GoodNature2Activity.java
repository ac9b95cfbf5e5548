/*
 * Lets the user choose one value per attribute row for the product passed in the intent, then
 * either adds the matching size to the cart or opens order confirmation, depending on the source
 * extra. initData shows the list price and requests the product's sizes and attribute rows.
 * showNatureData then builds one row of tappable values per attribute. Each tap records the row's
 * choice in selectedPortoties. Once every row is filled, updateSelectedSize finds the in-stock
 * size whose bound ids equal the choices and shows its image, price and stock. updateSpecStates
 * then greys out values in other rows that no in-stock size combines with the tapped value. The
 * click handlers read the shared fields sizes, shows, flowLayouts, selectedPortoties, sizeId,
 * price and stock, so they only do something useful after the response has been handled.
 */
package com.briteren.chaungxinmei.home.detail;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.custom.FlowLayout;
import com.briteren.chaungxinmei.custom.RoundImageView;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.GoodEntity;
import com.briteren.chaungxinmei.entity.GoodNatureEntity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.mine.order.OrderConfirmActivity;
import com.briteren.chaungxinmei.rong.RongBeans;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.briteren.chaungxinmei.utils.ThrottleClickListener;
import com.briteren.chaungxinmei.utils.PriceUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加购物车或立即购买的规格选择页面
 */
public class GoodNature2Activity extends BaseActivity {

    private RoundImageView productImage;
    private FrameLayout cancelLayout;
    private TextView priceText, couponPriceText;
    private TextView stockText;
    private LinearLayout specContainer;
    private TextView minusButton, countText, plusButton;
    private Button confirmButton;

    /**
     * Purchasable combinations. Each one carries a list of bound ids, a stock string, two prices,
     * an id, a title and an image.
     */
    private List<GoodNatureEntity.Size> sizes;
    /**
     * Attribute rows. The row index here matches the index into flowLayouts and selectedPortoties.
     */
    private List<GoodNatureEntity.Show> shows;
    /**
     * flowLayouts[i] holds the value views of row i, so child j is the view for
     * shows.get(i).getPortoties().get(j).
     */
    private FlowLayout[] flowLayouts;
    private GoodEntity good;
    /**
     * Set only by updateSelectedSize when the full selection matches an in-stock size, and reset
     * to null whenever it does not.
     */
    private String sizeId,sizeTitle;
    /**
     * Keeps the last non-empty image URL shown, and goToOrderConfirm writes it back into the good.
     */
    private String picUrl;
    /**
     * Filled from the matched size's price field, chosen by p_type; read by goToOrderConfirm.
     */
    private String price;
    private int stock = 0; // 当前所选规格的库存
    /**
     * Supplies user_id and user_token for the add-to-cart request.
     */
    private SharedPreferences preferences = PrefsManager.getInstance().getPreferences();
    /**
     * One slot per attribute row, indexed by row; null means that row has no choice yet.
     */
    private List<GoodNatureEntity.Show.Portoty> selectedPortoties = new ArrayList<>();
    /**
     * EXTRA_SOURCE is compared against SOURCE_ADD and SOURCE_PLACE to decide the button's look and
     * what confirming does.
     */
    public static final String SOURCE_ADD = "add", SOURCE_PLACE = "place",
            EXTRA_SOURCE = "source", EXTRA_GOOD = "good";

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_good_nature);
        productImage = (RoundImageView) findViewById(R.id.img_nature_good);
        cancelLayout = (FrameLayout) findViewById(R.id.fl_nature_cancel);
        priceText = (TextView) findViewById(R.id.tv_nature_price);
        couponPriceText = (TextView) findViewById(R.id.tv_nature_price_coupon);
        stockText = (TextView) findViewById(R.id.tv_nature_stock);
        specContainer = (LinearLayout) findViewById(R.id.ll_nature_container);
        minusButton = (TextView) findViewById(R.id.tv_nature_minus);
        countText = (TextView) findViewById(R.id.tv_nature_count);
        plusButton = (TextView) findViewById(R.id.tv_nature_plus);
        confirmButton = (Button) findViewById(R.id.btn_nature);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Without a good, nothing is requested and stock stays 0, so confirming is refused by
        // checkSelection.
        good = (GoodEntity) getIntent().getSerializableExtra(EXTRA_GOOD);
        if(good != null){
            // Shows the list price with isClick false, which displays the selection prompt instead
            // of a stock count and sets stock to 0.
            showGoodInfo(good.getP_list_pic(), good.getOd_price(), false,"0");
            loadNature();
            // The loading indicator is hidden by loadNature's response or error handler.
            showLoading();
        }
        // If the source matches neither constant, the button keeps its layout defaults.
        if (getIntent() != null && getIntent().getStringExtra(EXTRA_SOURCE).equals(SOURCE_ADD)) {
            confirmButton.setBackgroundResource(R.drawable.bg_oval_main);
            confirmButton.setText(R.string.btn_add_cart);
        } else if (getIntent() != null && getIntent().getStringExtra(EXTRA_SOURCE).equals(SOURCE_PLACE)) {
            confirmButton.setBackgroundResource(R.drawable.bg_btn_place_order);
            confirmButton.setText(R.string.btn_place_order);
        }
    }

    @Override
    protected void bindListeners() {
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Quantity changes only work once every row is chosen; "select" keeps
                // checkSelection silent, so the toast is shown here instead.
                if (checkSelection("select")) {
                    int count = Integer.valueOf(countText.getText().toString());
                    // The count never goes below 1.
                    if (count > 1) {
                        count--;
                        countText.setText(count + "");
                    }
                } else {
                    showToast(R.string.tv_good_spec_select);
                }
            }
        });
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkSelection("select")) {
                    int count = Integer.valueOf(countText.getText().toString());
                    // The count is capped at the matched size's stock; for example, with stock 3 a
                    // count of 3 stays 3.
                    if (count < stock) {
                        count++;
                        countText.setText(count + "");
                    }
                } else {
                    showToast(R.string.tv_good_spec_select);
                }
            }
        });
        confirmButton.setOnClickListener(new ThrottleClickListener() {
            @Override
            protected void onThrottledClick(View view) {
                // "sure" makes checkSelection show toasts and also reject a stock of 0.
                if (checkSelection("sure")) {
                    if (getIntent() != null && getIntent().getStringExtra(EXTRA_SOURCE).equals(SOURCE_ADD)) {
                        // 添加到购物车
                        addToCart();
                        // Hidden again by addToCart's response or error handler.
                        showLoading();
                    } else if (getIntent() != null && getIntent().getStringExtra(EXTRA_SOURCE).equals(SOURCE_PLACE)) {
                        // 去确认订单
                        goToOrderConfirm();
                    }
                }
            }
        });
    }

    /**
     * 根据商品类型初始显示价格及库存
     */
    private void showGoodInfo(String imgUrl, String price,boolean isClick,String stockCount) {
        // An empty URL keeps the previous image and picUrl.
        if (!StringUtils.isEmpty(imgUrl)) {
            picUrl = imgUrl;
            Glide.with(this).load(imgUrl).into(productImage);
        }
        // Type "2" shows the price with a yen sign in priceText; type "1" hides priceText and
        // shows it without the sign in couponPriceText. A range such as "10-20" is split and each
        // bound is formatted separately. Any other type leaves both views unchanged.
        if (good.getP_type().equals("2")) {
            if (price.contains("-")) {
                String[] bounds = price.split("-");
                priceText.setText("\u00a5 " + PriceUtils.formatPrice(bounds[0]) + "-"
                        + PriceUtils.formatPrice(bounds[1]));
            } else {
                priceText.setText("\u00a5 " + PriceUtils.formatPrice(price));
            }
            couponPriceText.setVisibility(View.GONE);
        } else if (good.getP_type().equals("1")) { // 优惠券商品
            priceText.setVisibility(View.GONE);
            if (price.contains("-")) {
                String[] bounds = price.split("-");
                couponPriceText.setText(PriceUtils.formatPrice(bounds[0]) + "-" + PriceUtils.formatPrice(bounds[1]));
            } else {
                couponPriceText.setText(PriceUtils.formatPrice(price));
            }
        }

        // isClick true means a size was matched, so the label becomes the stock prefix, the count
        // and the unit text.
        if (isClick) {
            String s = getResources().getString(R.string.tv_good_stock) + stockCount + getResources().getString(R.string.tv_good_stock_piece);
            stockText.setText(s);
        } else{
            stockText.setText(R.string.tv_good_spec_select);
        }
        // Overwrites stock on every call, including the "0" passed at start.
        stock = Integer.valueOf(stockCount);
        // Lowers the chosen count to the new stock when it exceeds it: a count of 5 with stock 3
        // becomes 3. A stock of 0 leaves the count as is.
        if (stock > 0 && Integer.valueOf(countText.getText().toString()) > stock) {
            countText.setText(stock + "");
        }
    }

    /**
     * 获取商品属性
     */
    private void loadNature() {
        // Runs the request on an IO thread and delivers results on the main thread, so the
        // handlers can update views directly.
        RetrofitClient.getInstance().createService(ApiService.class).getProductSize(good.getP_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        // The raw Subscriber receives an Object, which is cast to the expected
                        // response type.
                        handleResponse((BaseResponse<GoodNatureEntity>) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e=" + e.toString());
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse<GoodNatureEntity> response) {
                        // Code "1" builds the attribute rows. Error code "30001" shows the message
                        // and closes the screen. Any other failure only hides the loading
                        // indicator.
                        if (response.getCode().equals("1")) {
                            GoodNature2Activity.this.showNatureData(response.getData());
                        } else if (response.getErrorCode().equals("30001")) {
                            showToast(response.getErrorMsg());
                            finish();
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * 动态添加属性
     */
    private void showNatureData(GoodNatureEntity data) {
        // Replaces the previous data and clears the container before rebuilding the rows.
        sizes = data.getSizes();
        shows = data.getShows();

        specContainer.removeAllViews();
        flowLayouts = new FlowLayout[shows.size()];

        for (int i = 0; i < shows.size(); i++) {
            // 添加商品属性分类
            View view = LayoutInflater.from(this).inflate(R.layout.include_good_nature, specContainer, false);
            TextView natureTitle = (TextView) view.findViewById(R.id.tv_nature_title);
            natureTitle.setText(shows.get(i).getAttr_title()); // 设置属性分类的名称
            flowLayouts[i] = (FlowLayout) view.findViewById(R.id.fl_nature);
            flowLayouts[i].removeAllViews();

            // 循环添加属性
            for (int j = 0; j < shows.get(i).getPortoties().size(); j++) {
                TextView text = (TextView) LayoutInflater.from(this)
                        .inflate(R.layout.flow_good_nature, flowLayouts[i], false);
                text.setText(shows.get(i).getPortoties().get(j).getAttr_val_name());
                // Every value starts unselected whenever the rows are rebuilt.
                shows.get(i).getPortoties().get(j).setSelected(false);
                // With a single attribute row and more values than sizes, a value stays clickable
                // only if its bind id occurs among the sizes' first bound ids. For example, sizes
                // bound to "12" and "15" give "-12-15-", so a value with bind id "13" is greyed
                // out.
                if (shows.size() == 1 && shows.get(i).getPortoties().size() > sizes.size()) {
                    String boundIds = "-";
                    for (int k = 0; k < sizes.size(); k++) {
                        boundIds += sizes.get(k).getSize_portoties().get(0)+"-";
                    }
                    if(boundIds.contains("-" + shows.get(i).getPortoties().get(j).getBind_id() + "-")){
                        text.setTextColor(getResources().getColor(R.color.gray33));
                        shows.get(i).getPortoties().get(j).setClickable(true);
                    } else {
                        text.setTextColor(getResources().getColor(R.color.gray99));
                        shows.get(i).getPortoties().get(j).setClickable(false);
                    }
                }else {
                    text.setTextColor(getResources().getColor(R.color.gray33));
                    shows.get(i).getPortoties().get(j).setClickable(true);
                }
                // The listener keeps this value's row and column so it can find both the data and
                // the view later.
                text.setOnClickListener(new PortotyClickListener(i, j));
                flowLayouts[i].addView(text);
            }
            // Rows are added in the same order as shows, keeping view order and data indices
            // aligned.
            specContainer.addView(view);
            // Adds one empty slot per attribute row. checkSelection treats any null slot as an
            // unfinished selection.
            selectedPortoties.add(null);
        }
    }

    /**
     * Handles a tap on one value, identified by its row in shows and its column within that row.
     */
    private class PortotyClickListener implements View.OnClickListener {

        private int row, column;

        public PortotyClickListener(int row, int column) {
            this.row = row;
            this.column = column;
        }

        @Override
        public void onClick(View view) {
            // Taps on greyed-out values are ignored. Otherwise the tapped value is highlighted,
            // and every other clickable value in the row is reset to the normal look; greyed ones
            // are left untouched.
            if (shows.get(row).getPortoties().get(column).isClickable()) {
                for (int i = 0; i < shows.get(row).getPortoties().size(); i++) {
                    if (i == column) {
                        TextView textView = (TextView) flowLayouts[row].getChildAt(i);
                        textView.setBackgroundResource(R.drawable.bg_good_nature_selcted);
                        textView.setTextColor(getResources().getColor(R.color.white));
                        shows.get(row).getPortoties().get(i).setSelected(true);
                        // Replaces the previous choice for this row.
                        selectedPortoties.set(row, shows.get(row).getPortoties().get(i));
                        // A size lookup happens only once every row has a choice.
                        if (checkSelection("select")) {
                            updateSelectedSize();
                        }
                        // Runs on every tap, even with rows still empty, so the other rows reflect
                        // what combines with this value.
                        updateSpecStates(row, shows.get(row).getPortoties().get(i).getBind_id());
                    } else if (shows.get(row).getPortoties().get(i).isClickable()) {
                        TextView textView = (TextView) flowLayouts[row].getChildAt(i);
                        textView.setBackgroundResource(R.drawable.bg_good_nature_unselcted);
                        textView.setTextColor(getResources().getColor(R.color.gray33));
                        shows.get(row).getPortoties().get(i).setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * 用户选择属性尺寸组合更新
     */
    private void updateSelectedSize() {
        // Clearing these first means a selection with no matching size leaves stock 0 and sizeId
        // null, which blocks confirming.
        sizeId = null;
        stock = 0;
        for (int i = 0; i < sizes.size(); i++) {
            String sizeIds = "";
            for (int j = 0; j < sizes.get(i).getSize_portoties().size(); j++) {
                // An out-of-stock size gives an empty id string and can never match. For example,
                // ids ["3","7"] with stock "4" give "3-7-", which equals the selected bind ids
                // "3-7-" only if they were chosen in rows 0 and 1 in that order.
                if (Integer.valueOf(sizes.get(i).getSize_stock()) > 0) {
                    sizeIds += sizes.get(i).getSize_portoties().get(j) + "-";
                }
            }

            String selectedIds = "";
            // This runs only after checkSelection("select") succeeds, so every slot here is
            // non-null.
            for (int j = 0; j < selectedPortoties.size(); j++) {
                selectedIds += selectedPortoties.get(j).getBind_id() + "-";
            }
            // The first matching size wins, and the loop stops.
            if (!StringUtils.isEmpty(sizeIds) && !StringUtils.isEmpty(selectedIds) && sizeIds.equals(selectedIds)) {
                // Type "2" takes the size's t_score, and type "1" takes its ticket_score; any
                // other type keeps the previous price.
                if (good.getP_type().equals("2")) {
                    price = sizes.get(i).getSize_t_score();
                } else if (good.getP_type().equals("1")) {
                    price = sizes.get(i).getSize_ticket_score();
                }
                sizeId = sizes.get(i).getSize_id(); // 记录所选属性对应的尺寸id
                sizeTitle = sizes.get(i).getSize_title();

                // Shows the size's image, price and stock. isClick true turns the label into a
                // stock count.
                showGoodInfo(sizes.get(i).getSize_img(), price, true, sizes.get(i).getSize_stock());
                break;
            }
        }
    }

    /**
     * 根据用户选择的属性组合更新其他属性的状态
     */
    private void updateSpecStates(int bindRow, String bindId) {
        // Collects one id string for each in-stock size that contains the tapped bind id.
        List<String> allStates = new ArrayList();
        for (int i = 0; i < sizes.size(); i++) {
            // The leading "-" lets contains match whole ids only. An out-of-stock size stays "-"
            // and never matches.
            String sizeIds = "-";
            for (int j = 0; j < sizes.get(i).getSize_portoties().size(); j++) {
                if (Integer.valueOf(sizes.get(i).getSize_stock()) > 0) {
                    sizeIds += sizes.get(i).getSize_portoties().get(j) + "-";
                }
            }

            // For each in-stock size that contains the chosen bind id, collect its bound ids from
            // the other rows. For example, size ids ["3","7","9"] with bindRow 0 give "-7-9-". This
            // relies on a size's bound ids being listed in the same order as the attribute rows.
            if (sizeIds.contains("-" + bindId + "-")) {
                String otherRowIds = "-";
                for (int m = 0; m < sizes.get(i).getSize_portoties().size(); m++) {
                    if (m != bindRow) {
                        otherRowIds += sizes.get(i).getSize_portoties().get(m) + "-";
                    }
                }
                allStates.add(otherRowIds);
            }
        }

        // Only rows other than the tapped one are updated, and values already selected keep their
        // state.
        for (int i = 0; i < shows.size(); i++) {
            if (i != bindRow) {
                for (int j = 0; j < shows.get(i).getPortoties().size(); j++) {
                    if (!shows.get(i).getPortoties().get(j).isSelected()) {
                        // If no in-stock size holds the tapped value, every unselected value in
                        // the other rows is greyed out.
                        if (allStates.size() > 0) {
                            for (int k = 0; k < allStates.size(); k++) {
                                // The "-" on both sides is part of the match. A value ends up clickable
                                // if any collected combination holds it. An earlier miss greys it
                                // out, but a later hit re-enables it and stops the loop.
                                if (allStates.get(k).contains("-" + shows.get(i).getPortoties().get(j).getBind_id() + "-")) {
                                    TextView textView = (TextView) flowLayouts[i].getChildAt(j);
                                    textView.setBackgroundResource(R.drawable.bg_good_nature_unselcted);
                                    textView.setTextColor(getResources().getColor(R.color.gray33));
                                    shows.get(i).getPortoties().get(j).setClickable(true);
                                    break;
                                } else {
                                    TextView textView = (TextView) flowLayouts[i].getChildAt(j);
                                    textView.setBackgroundResource(R.drawable.bg_good_nature_unselcted);
                                    textView.setTextColor(getResources().getColor(R.color.gray99));
                                    shows.get(i).getPortoties().get(j).setClickable(false);
                                }
                            }
                        } else {
                            TextView textView = (TextView) flowLayouts[i].getChildAt(j);
                            textView.setBackgroundResource(R.drawable.bg_good_nature_unselcted);
                            textView.setTextColor(getResources().getColor(R.color.gray99));
                            shows.get(i).getPortoties().get(j).setClickable(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * 检查是否已选择全部属性；非 "select" 时还要求库存不为0
     */
    private boolean checkSelection(String source) {
        // Any empty row fails the check; only callers that pass something other than "select" get
        // a toast.
        for (int k = 0; k < selectedPortoties.size(); k++) {
            if (selectedPortoties.get(k) == null) {
                if(!source.equals("select")){
                    showToast(R.string.tv_good_spec_select);
                }
                return false;
            }
        }
        // Stock is nonzero only after updateSelectedSize matched the current selection, so passing
        // here also means sizeId and price belong to that selection.
        if(!source.equals("select") && stock == 0){
            showToast("商品库存为0，请重新选择");
            return false;
        }
        return true;
    }

    /**
     * 添加商品到购物车
     */
    private void addToCart() {
        // A missing preference is sent as an empty string.
        Map<String, String> map = new HashMap<>();
        map.put("user_id", preferences.getString("user_id", ""));
        map.put("token", preferences.getString("user_token", ""));
        map.put("p_id", good.getP_id());
        // The size matched by the latest updateSelectedSize.
        map.put("size_id", sizeId);
        // The quantity currently displayed, between 1 and the matched stock.
        map.put("number", countText.getText().toString());

        RetrofitClient.getInstance().createService(ApiService.class).addCart(map)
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
                        Log.e("TAG", "e=" + e.toString());
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse response) {
                        // On success an EventBus event is posted, a toast is shown and the screen
                        // closes. Error codes "10001" or "02000" show the message and open
                        // LoginActivity while this screen stays open. Any other failure only shows
                        // the message. Every path hides the loading indicator.
                        if (response.getCode().equals("1")) {
                            EventBus.getDefault().post(new RongBeans.SelectedState(true));
                            showToast(R.string.tv_add_cart_success);
                            finish();
                        } else if (response.getErrorCode().equals("10001") ||
                                response.getErrorCode().equals("02000")) {
                            showToast(response.getErrorMsg());
                            startActivity(new Intent(GoodNature2Activity.this,LoginActivity.class));
                        } else {
                            showToast(response.getErrorMsg());
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * 确认订单
     */
    private void goToOrderConfirm() {
        // Writes the chosen image, price, size and quantity into the good itself. It is then
        // passed as a one-element list under "goods", and this screen stays open.
        List<GoodEntity> goods = new ArrayList<>();
        good.setP_list_pic(picUrl);
        good.setOd_price(price);
        good.setSize_id(sizeId);
        good.setSize_title(sizeTitle);
        good.setCart_num(countText.getText().toString());
        goods.add(good);

        Intent intent = new Intent(GoodNature2Activity.this, OrderConfirmActivity.class);
        intent.putExtra("goods", (Serializable) goods);
        startActivity(intent);
    }

}
