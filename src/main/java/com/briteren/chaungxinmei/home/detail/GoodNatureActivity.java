/*
 * Lets the user pick one size of a product and a quantity within that size's stock, then either
 * adds it to the cart or hands it to order confirmation. initData reads the product from the
 * intent, shows its picture and price, and requests its sizes. showSpecs builds one tappable label
 * per size, and SpecClickListener records the choice in selectedIndex, selectedSizeId and stock.
 * The plus and minus buttons and checkSelection all read that shared state. The "source" extra
 * sets the submit button's look and decides whether the button runs addToCart or placeOrder.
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

import org.greenrobot.eventbus.EventBus;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/****
 * 选择商品规格页面
 *
 */
public class GoodNatureActivity extends BaseActivity{

    private TextView priceText;
    private TextView stockText;
    private LinearLayout natureContainer;
    private TextView minusText;
    private TextView plusText;
    private TextView countText;
    private Button submitButton;
    private FrameLayout cancelLayout;
    private TextView couponPriceText;
    private RoundImageView productImage;
    //存放全部规格
    private List<GoodNatureEntity.Size> sizes;
    //存放每组规格的流式布局
    private FlowLayout[] flowLayouts;

    /**
     * Supplies user_id and user_token for the add-to-cart request; a missing key is sent as an
     * empty string.
     */
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();
    /**
     * Product passed in through EXTRA_GOOD; its p_type ("1" or "2") decides which price field is
     * shown and sent on.
     */
    private GoodEntity goodEntity;
    /**
     * -1 means no size is chosen yet; the quantity buttons, checkSelection and placeOrder all
     * depend on it being set by SpecClickListener.
     */
    private int selectedIndex = -1;
    /**
     * Stays "0" until a size label is tapped, and is sent as size_id or stored on the product.
     */
    private String selectedSizeId = "0";
    /**
     * Upper bound for the quantity; 0 at first because initData passes "0" to showGoodInfo, then
     * replaced by the tapped size's stock.
     */
    private int stock = 0;

    /**
     * The two values compared against the EXTRA_SOURCE string to choose between the add-to-cart
     * and place-order paths.
     */
    public static final String SOURCE_ADD = "add";
    public static final String SOURCE_PLACE = "place";
    public static final String EXTRA_SOURCE = "source";
    public static final String EXTRA_GOOD = "good";

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_good_nature);
        productImage = (RoundImageView) findViewById(R.id.img_nature_good);
        cancelLayout = (FrameLayout) findViewById(R.id.fl_nature_cancel);
        priceText = (TextView) findViewById(R.id.tv_nature_price);
        couponPriceText = (TextView) findViewById(R.id.tv_nature_price_coupon);
        stockText = (TextView) findViewById(R.id.tv_nature_stock);
        natureContainer = (LinearLayout) findViewById(R.id.ll_nature_container);
        minusText = (TextView) findViewById(R.id.tv_nature_minus);
        countText = (TextView) findViewById(R.id.tv_nature_count);
        plusText = (TextView) findViewById(R.id.tv_nature_plus);
        submitButton = (Button) findViewById(R.id.btn_nature);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // If the product extra is absent, no picture, price or sizes are loaded and no loading
        // indicator is shown.
        goodEntity = (GoodEntity) getIntent().getSerializableExtra(EXTRA_GOOD);
        if (goodEntity!=null){
            // Shows the product's own picture and od_price before any size is chosen; false with
            // "0" shows the select prompt and sets stock to 0.
            showGoodInfo(goodEntity.getP_list_pic(),goodEntity.getOd_price(),false,"0");
            loadNature();
            // The indicator is hidden again in both onError and handleResponse of loadNature.
            showLoading();
        }
        if (getIntent()!=null&&getIntent().getStringExtra(EXTRA_SOURCE).equals(SOURCE_ADD)){
            submitButton.setBackgroundResource(R.drawable.bg_oval_main);
            submitButton.setText(R.string.btn_add_cart);
        }else if (getIntent()!=null&&getIntent().getStringExtra(EXTRA_SOURCE).equals(SOURCE_PLACE)){
            submitButton.setBackgroundResource(R.drawable.bg_btn_place_order);
            submitButton.setText(R.string.btn_place_order);
        }

    }

    @Override
    protected void bindListeners() {
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        minusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quantity lives only in countText, so it is parsed from the text on each tap;
                // it never drops below 1.
                if (selectedIndex!=-1){
                    int count = Integer.valueOf(countText.getText().toString());
                    if (count>1){
                        count--;
                        countText.setText(""+count);
                    }
                }else {
                    showToast(R.string.tv_good_spec_select);
                }
            }
        });
        plusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex!=-1){
                    int count = Integer.valueOf(countText.getText().toString());
                    // Capped at the chosen size's stock: with stock 3 and count 3, a tap leaves 3.
                    if (count<stock){
                        count++;
                        countText.setText(""+count);
                    }
                }else {
                    showToast(R.string.tv_good_spec_select);
                }
            }
        });
        submitButton.setOnClickListener(new ThrottleClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // checkSelection shows its own toast when it fails, so nothing else happens here
                // in that case.
                if (checkSelection()){
                    if (getIntent()!=null&&getIntent().getStringExtra(EXTRA_SOURCE).equals(SOURCE_ADD)){
                        addToCart();
                        // Only the cart path shows loading, because addToCart waits for a server
                        // reply; placeOrder only starts another screen.
                        showLoading();
                    }else if (getIntent()!=null&&getIntent().getStringExtra(EXTRA_SOURCE).equals(SOURCE_PLACE)){
                        placeOrder();
                    }
                }
            }
        });
    }

    /**
     * p_type "2" shows the price with a "¥ " prefix and hides the coupon text. p_type "1" shows it
     * in the coupon text and hides the price. stockCount must be a decimal integer string, because it
     * is parsed below.
     */
    private void showGoodInfo(String imgUrl,String price,boolean canChanged,String stockCount){
        // An empty URL keeps whatever image is already shown, so a size with no picture keeps the
        // previous one.
        if (!StringUtils.isEmpty(imgUrl)){
            Glide.with(this).load(imgUrl).into(productImage);
        }
        if (goodEntity.getP_type().equals("2")){
            priceText.setText("¥ "+StringUtils.formatPrice(price));
            couponPriceText.setVisibility(View.GONE);
        }else if (goodEntity.getP_type().equals("1")){
            couponPriceText.setText(StringUtils.formatPrice(price));
            priceText.setVisibility(View.GONE);
        }
        // canChanged is true only when called from SpecClickListener, so the stock count appears
        // only after a size is tapped.
        if (canChanged){
            // For example, stockCount "12" gives tv_good_stock + "12" + tv_good_stock_piece.
            String stockStr = getResources().getString(R.string.tv_good_stock)+stockCount+getResources().getString(R.string.tv_good_stock_piece);
            stockText.setText(stockStr);
        }else {
            stockText.setText(R.string.tv_good_spec_select);
        }
        // Every call resets stock, so this single field always holds the stock of the most
        // recently shown size.
        stock = Integer.valueOf(stockCount);
    }

    private void loadNature(){
        // Requests the size list for this product's p_id; the result is delivered on the main
        // thread so views can be changed directly.
        RetrofitClient.getInstance().createService(ApiService.class).getProductSize(goodEntity.getP_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG","e="+e.toString());
                        hideLoading();
                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((BaseResponse<GoodNatureEntity>) response);
                    }

                    public void handleResponse(BaseResponse<GoodNatureEntity> response){
                        // Code "1" builds the size labels; error "30001" shows the server message
                        // and closes the screen; any other reply only hides the loading indicator.
                        if (response.getCode().equals("1")){
                            showSpecs(response.getData());
                        }else if (response.getErrorCode().equals("30001")){
                            showToast(response.getErrorMsg());
                            finish();
                        }
                        hideLoading();
                    }
                });
    }


    /**
     * Rebuilds the size area from the server list, replacing the shared sizes and flowLayouts used
     * by SpecClickListener.
     */
    private void showSpecs(GoodNatureEntity response){
        sizes = response.getSizes();
        // Clearing first keeps a repeated load from stacking a second copy of the size group.
        natureContainer.removeAllViews();
        // Only one group is built, so every SpecClickListener gets groupIndex 0.
        flowLayouts = new FlowLayout[1];
        for (int i = 0; i < flowLayouts.length; i++) {
            View container = LayoutInflater.from(this).inflate(R.layout.include_good_nature,natureContainer,false);
            TextView title = (TextView) container.findViewById(R.id.tv_nature_title);
            title.setText(R.string.tv_good_nature);
            flowLayouts[i] = (FlowLayout) container.findViewById(R.id.fl_nature);
            flowLayouts[i].removeAllViews();
            // Labels are added in list order, so child i1 of the flow layout matches
            // sizes.get(i1); SpecClickListener relies on this with getChildAt.
            for (int i1 = 0; i1 < sizes.size(); i1++) {
                TextView child = (TextView) LayoutInflater.from(this).inflate(R.layout.flow_good_nature,flowLayouts[i],false);
                child.setText(sizes.get(i1).getSize_title());
                child.setOnClickListener(new SpecClickListener(i,i1));
                flowLayouts[i].addView(child);
            }
            natureContainer.addView(container);
        }
    }


    /**
     * Remembers which group and which label was tapped; on click it restyles every label of that
     * group and pushes the tapped size's data into the screen.
     */
    private class SpecClickListener implements View.OnClickListener{
        private int groupIndex;
        private int childIndex;

        public SpecClickListener(int groupIndex,int childIndex){
            this.groupIndex = groupIndex;
            this.childIndex = childIndex;
        }

        @Override
        public void onClick(View v) {
            // Walks all sizes so exactly one label ends up with the selected style and all others
            // are reset, keeping the choice exclusive.
            for (int i1 = 0; i1 < sizes.size(); i1++) {
                if (i1==childIndex){
                    TextView textView = (TextView) flowLayouts[groupIndex].getChildAt(i1);
                    textView.setBackgroundResource(R.drawable.bg_good_nature_selcted);
                    textView.setTextColor(getResources().getColor(R.color.white));
                    selectedIndex = i1;
                    // p_type "2" uses size_t_score and "1" uses size_ticket_score; placeOrder
                    // applies the same mapping when it stores the price.
                    if (goodEntity.getP_type().equals("2")){
                        showGoodInfo(sizes.get(i1).getSize_img(),sizes.get(i1).getSize_t_score(),true,sizes.get(i1).getSize_stock());
                    }else if (goodEntity.getP_type().equals("1")){
                        showGoodInfo(sizes.get(i1).getSize_img(),sizes.get(i1).getSize_ticket_score(),true,sizes.get(i1).getSize_stock());
                    }
                    selectedSizeId = sizes.get(i1).getSize_id();
                    // Shrinks a quantity that exceeds the new size's stock: count 5 with stock 3
                    // becomes 3; with stock 0 it becomes 1, and checkSelection then blocks
                    // submission.
                    int count = Integer.valueOf(countText.getText().toString());
                    if (count>stock){
                        countText.setText(""+Math.max(stock,1));
                    }
                }else {
                    TextView textView = (TextView) flowLayouts[groupIndex].getChildAt(i1);
                    textView.setBackgroundResource(R.drawable.bg_good_nature_unselcted);
                    textView.setTextColor(getResources().getColor(R.color.gray33));
                }
            }
        }
    }

    /**
     * True only when a size is chosen and its stock is non-zero; each failing case shows its own
     * toast.
     */
    private boolean checkSelection(){
        if (selectedIndex==-1){
            showToast(R.string.tv_good_spec_select);
        }else if (stock==0){
            showToast("商品库存为0，请重新选择");
        }else {
            return true;
        }
        return false;
    }

    /**
     * Sends the login values, product id, chosen size id and the quantity text as string fields of
     * the add-to-cart request.
     */
    private void addToCart(){
        Map<String,String> maps = new HashMap<>();
        maps.put("user_id", prefs.getString("user_id", ""));
        maps.put("token",prefs.getString("user_token",""));
        maps.put("p_id",goodEntity.getP_id());
        maps.put("size_id",selectedSizeId);
        maps.put("number",countText.getText().toString());

        RetrofitClient.getInstance().createService(ApiService.class).addCart(maps)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG","e="+e.toString());
                        hideLoading();
                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((BaseResponse) response);
                    }

                    public void handleResponse(BaseResponse response){
                        // On success, posts a RongBeans.SelectedState(true) event through EventBus
                        // and closes this screen.
                        if (response.getCode().equals("1")){
                            showToast(R.string.tv_add_cart_success);
                            EventBus.getDefault().post(new RongBeans.SelectedState(true));
                            finish();
                        }else {
                            // Errors "10001" and "02000" show the message and open the login
                            // screen; "30001" and "30003" only show the message; other codes show
                            // nothing.
                            if (response.getErrorCode().equals("10001")){
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(GoodNatureActivity.this, LoginActivity.class));
                            }
                            if (response.getErrorCode().equals("02000")){
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(GoodNatureActivity.this, LoginActivity.class));
                            }
                            if (response.getErrorCode().equals("30001")){
                                showToast(response.getErrorMsg());
                            }
                            if (response.getErrorCode().equals("30003")){
                                showToast(response.getErrorMsg());
                            }
                        }
                        // Runs for every reply that reaches onNext, so the indicator shown by the
                        // submit click is always cleared there or in onError.
                        hideLoading();
                    }
                });
    }

    /**
     * Writes the chosen size's image (if any), price, id, title and quantity into the product
     * itself, then passes it as a one-item list under "goods" to the order confirmation screen;
     * this screen stays open.
     */
    private void placeOrder(){
        List<GoodEntity> list = new ArrayList<>();
        if (!StringUtils.isEmpty(sizes.get(selectedIndex).getSize_img()))
            goodEntity.setP_list_pic(sizes.get(selectedIndex).getSize_img());
        // Same p_type-to-price mapping as SpecClickListener, so the order shows the price the user
        // saw.
        if (goodEntity.getP_type().equals("1"))goodEntity.setOd_price(sizes.get(selectedIndex).getSize_ticket_score());
        else if (goodEntity.getP_type().equals("2"))goodEntity.setOd_price(sizes.get(selectedIndex).getSize_t_score());
        goodEntity.setSize_id(selectedSizeId);
        goodEntity.setSize_title(sizes.get(selectedIndex).getSize_title());
        goodEntity.setCart_num(countText.getText().toString());
        list.add(goodEntity);
        Intent intent = new Intent(GoodNatureActivity.this, OrderConfirmActivity.class);
        intent.putExtra("goods", (Serializable) list);
        startActivity(intent);
    }

}
