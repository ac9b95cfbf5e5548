/*
 * Shows one product's detail page. initView binds the views, and initData, which reads the launch
 * intent initView stored, starts the product request, the rich-text detail page and, for a
 * logged-in user with a bound phone, the share-link request. Each Retrofit/RxJava request runs on
 * the io scheduler and answers on the main thread. Its answer fills shared fields: good, goodType
 * and sizeFlag from the product answer, and shareUrl from the share answer. The click handlers
 * read these fields later: share, contact service, collect, add to cart and place order. On scroll
 * the page swaps a transparent overlay header for a solid title bar whose three tabs follow the
 * section in view, and tapping a tab scrolls to that section.
 */
package com.briteren.chaungxinmei.home.detail;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.EvaluateListAdapter;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.custom.GlideImageLoader;
import com.briteren.chaungxinmei.custom.ObservableScrollView;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.EvaluateGoodEntity;
import com.briteren.chaungxinmei.entity.GoodDetailEntity;
import com.briteren.chaungxinmei.entity.GoodEntity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.login.PhoneBindActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.MainActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.mine.order.OrderConfirmActivity;
import com.briteren.chaungxinmei.rong.RongBeans;
import com.briteren.chaungxinmei.utils.imgbrowser.ImageBrowserActivity;
import com.briteren.chaungxinmei.utils.ThrottleClickListener;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.briteren.chaungxinmei.utils.PriceUtils;
import com.briteren.chaungxinmei.utils.DensityUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.yanzhenjie.sofia.Sofia;
import com.youth.banner.Banner;

import rx.Subscriber;

import io.rong.imkit.RongIM;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the product id; initData reads it into goodId, which then goes into
     * every product request and into the detail page URL.
     */
    public static final String EXTRA_ID = "id";

    /**
     * Set in initView and read in initData, so initView has to run first or nothing is loaded.
     */
    private Intent launchIntent;
    private ObservableScrollView scrollView;
    /**
     * Status bar controller from Sofia; the scroll listener switches it between background 0 with
     * a light font drawn under the content and background -1 with a dark font.
     */
    private com.yanzhenjie.sofia.Bar tintManager;

    //  标题栏
    private ImageView backImage;
    /**
     * Cart and chat icons on the overlay header; cartImage2 and chatImage2 are the same actions on
     * the solid title bar, and onClick handles both ids of each pair in one case.
     */
    private ImageView cartImage;
    private ImageView chatImage;
    /**
     * Overlay header shown while the page is near the top; its height is the scroll offset at
     * which the solid bar takes over.
     */
    private FrameLayout titleLayout;
    private RelativeLayout titleBar;

    //  标签栏
    private FrameLayout backLayout;
    /**
     * Second cart icon, shown inside the tab bar that becomes visible after scrolling past the
     * header.
     */
    private ImageView cartImage2;
    private ImageView chatImage2;

    //  顶部
    private Banner banner;
    private TextView nameText;
    private TextView priceText;
    /**
     * Coupon row, made visible only for products of type 1, where the coupon price replaces the
     * normal price.
     */
    private LinearLayout couponLayout;
    private TextView couponText;
    private TextView salesText;
    private ImageView shareImage;

    //  选择
    private FrameLayout specLayout;

    //  评论
    private FrameLayout evaluateCheckLayout;
    /**
     * Holds at most the one comment preview that showEvaluate builds from the product answer.
     */
    private RecyclerView evaluateRecyclerView;
    private EvaluateListAdapter evaluateAdapter;
    private TextView evaluateNoneText;

    //  详情
    private LinearLayout webLayout;
    /**
     * Shows the product's rich detail page, loaded from the server by loadWebDetail.
     */
    private WebView webView;

    //  底部
    private TextView contactServiceText;
    private TextView collectText;
    /**
     * Shown only for products of type 2; showGoodDetail hides it for type 1.
     */
    private Button addCartButton;
    private Button placeOrderButton;

    //  标签
    private SharedPreferences preferences = PrefsManager.getInstance().getPreferences();
    /**
     * Tab ids come in three parallel arrays whose index i is one tab: 0 the top of the page, 1 the
     * evaluation section and 2 the web detail. The view arrays take their sizes from the id
     * arrays, so a new tab needs an entry in all three.
     */
    private int[] tabLayoutIds = new int[]{
            R.id.fl_detail_tab1,
            R.id.fl_detail_tab2,
            R.id.fl_detail_tab3
    };
    private FrameLayout[] tabLayouts = new FrameLayout[tabLayoutIds.length];
    private int[] tabTextIds = new int[]{
            R.id.tv_detail_tab1,
            R.id.tv_detail_tab2,
            R.id.tv_detail_tab3
    };
    private TextView[] tabTexts = new TextView[tabTextIds.length];
    private int[] tabImageIds = new int[]{
            R.id.img_detail_tab1,
            R.id.img_detail_tab2,
            R.id.img_detail_tab3
    };

    private ImageView[] tabImages = new ImageView[tabImageIds.length];

    /**
     * List handed to the adapter in initView; showEvaluate later replaces the adapter's data with
     * a new list instead of filling this one.
     */
    private List<EvaluateGoodEntity> evaluates = new ArrayList<>();
    /**
     * Kept after showGoodDetail so that a banner click can pass the whole album to the image
     * browser.
     */
    private List<String> bannerImages;
    /**
     * Built from the product answer in showGoodDetail; it stays null until that answer arrives,
     * and share, handleAddCart and placeOrder all read it.
     */
    private GoodEntity good;
    private String shareUrl;
    private String goodId;
    /**
     * "1" for product type 2 and "2" for product type 1; contactService sends it as the "type"
     * parameter. It stays null for any other product type.
     */
    private String goodType;
    /**
     * Starts as "1" and is replaced by the product's is_size. "1" sends cart and order actions
     * through GoodNature2Activity, "0" acts directly, and any other value makes both buttons do
     * nothing.
     */
    private String sizeFlag = "1";

    /**
     * Callback passed to ShareAction in share; it shows a toast for success, failure or cancel and
     * does nothing on start.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            showToast(R.string.tv_share_success);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            showToast(R.string.tv_share_fail);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            showToast(R.string.tv_share_cancel);
        }
    };

    /**
     * Tag values stored on collectText to record whether the product is currently collected;
     * toggleCollect reads them to decide the icon.
     */
    private static final String COLLECTED = "collected";
    private static final String UNCOLLECTED = "uncollected";

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Sets the layout first, because every findViewById below depends on it.
        setContentView(R.layout.activity_good_detail);

        launchIntent = getIntent();

        scrollView = (ObservableScrollView) findViewById(R.id.nsv_detail);
        // At launch the status bar is transparent and overlaps the content, to match the overlay
        // header shown at scroll 0.
        tintManager = Sofia.with(this).statusBarBackground(0).invasionStatusBar();

        //  标题栏
        titleLayout = (FrameLayout) findViewById(R.id.fl_detail_title);
        backImage = (ImageView) findViewById(R.id.img_detail_back);
        cartImage = (ImageView) findViewById(R.id.img_detail_cart);
        chatImage = (ImageView) findViewById(R.id.img_detail_chat);
        titleBar = (RelativeLayout) findViewById(R.id.rl_detail_title);

        //  标签
        backLayout = (FrameLayout) findViewById(R.id.fl_detail_back);
        // Each tab layout gets a TabClickListener with its own index, which it later uses to
        // choose the scroll target and the highlighted tab.
        for (int i = 0; i < tabLayoutIds.length; i++) {
            tabLayouts[i] = (FrameLayout) findViewById(tabLayoutIds[i]);
            tabLayouts[i].setOnClickListener(new TabClickListener(i));

            tabTexts[i] = (TextView) findViewById(tabTextIds[i]);

            tabImages[i] = (ImageView) findViewById(tabImageIds[i]);
        }
        cartImage2 = (ImageView) findViewById(R.id.img_detail_cart2);
        chatImage2 = (ImageView) findViewById(R.id.img_detail_chat2);

        //  顶部
        banner = (Banner) findViewById(R.id.banner_detail);
        nameText = (TextView) findViewById(R.id.tv_detail_good_name);
        priceText = (TextView) findViewById(R.id.tv_detail_good_price);
        couponLayout = (LinearLayout) findViewById(R.id.ll_detail_good_price_coupon);
        couponText = (TextView) findViewById(R.id.tv_detail_good_price_coupon);
        salesText = (TextView) findViewById(R.id.tv_detail_good_sales);
        shareImage = (ImageView) findViewById(R.id.img_detail_share);

        //  选择
        specLayout = (FrameLayout) findViewById(R.id.fl_detail_spec);

        //  评论
        evaluateCheckLayout = (FrameLayout) findViewById(R.id.fl_detail_evaluate_check);
        evaluateNoneText = (TextView) findViewById(R.id.tv_detail_evaluate_none);
        evaluateRecyclerView = (RecyclerView) findViewById(R.id.rv_detail_evaluate);
        // Turns off nested scrolling, so the comment list moves with the outer scroll view and
        // does not scroll on its own.
        evaluateRecyclerView.setNestedScrollingEnabled(false);
        evaluateRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is created once with the shared list, and later answers only swap its data.
        evaluateAdapter = new EvaluateListAdapter(this, evaluates);
        evaluateRecyclerView.setAdapter(evaluateAdapter);

        //  详情
        webLayout = (LinearLayout) findViewById(R.id.ll_detail_web);
        webView = (WebView) findViewById(R.id.webview_detail);
        // File access from and across file URLs is off and JavaScript is disabled, so the detail
        // page is shown as plain HTML without scripts.
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setJavaScriptEnabled(false);

        //  底部
        contactServiceText = (TextView) findViewById(R.id.tv_detail_contact_service);
        collectText = (TextView) findViewById(R.id.tv_detail_collect);
        // Starts as not collected until the product answer sets the real state.
        collectText.setTag(UNCOLLECTED);
        addCartButton = (Button) findViewById(R.id.btn_detail_add_cart);
        placeOrderButton = (Button) findViewById(R.id.btn_detail_place_order);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Without a launch intent no request starts, and the page stays empty.
        if (launchIntent != null) {
            goodId = launchIntent.getStringExtra(EXTRA_ID);

            //  加载商品详情
            loadGoodDetail();

            // Shown after the request is subscribed. The answer comes back on the main thread, so
            // hideLoading in its handlers runs after this call.
            showLoading();

            //  加载图文详情
            loadWebDetail(ApiService.BASE_URL + "product/detailView?p_id=" + goodId);

            // Same conditions under which checkLogin returns true: logged in and a non-empty
            // phone. Only such users fetch a share link at start.
            if (preferences.getString("is_login", "").equals("logined")
                    && !StringUtils.isEmpty(preferences.getString("phone", ""))) {
                loadShareUrl();
            }
        }
    }

    @Override
    protected void bindListeners() {

        backImage.setOnClickListener(this);
        cartImage.setOnClickListener(this);
        chatImage.setOnClickListener(this);

        backLayout.setOnClickListener(this);
        cartImage2.setOnClickListener(this);
        chatImage2.setOnClickListener(this);

        // An empty listener makes the overlay header clickable, so taps on its blank area end here
        // and do nothing.
        titleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        scrollView.setOnScrollListener(new ObservableScrollView.OnScrollListener() {

            @Override
            public void onScroll(ObservableScrollView view, int x, int y, int oldX, int oldY) {
                // At an offset below the header height the overlay stays; for example, with a
                // header of 300, y=120 keeps the overlay and y=300 switches to the solid bar.
                if (y < titleLayout.getHeight()) {
                    tintManager.statusBarBackground(0).statusBarLightFont().invasionStatusBar();
                    titleLayout.setVisibility(View.VISIBLE);
                    titleBar.setVisibility(View.GONE);
                } else {
                    tintManager.statusBarBackground(-1).statusBarDarkFont();
                    titleLayout.setVisibility(View.INVISIBLE);
                    titleBar.setVisibility(View.VISIBLE);

                    // A tab becomes active shortly before its section reaches the bar's bottom
                    // edge. For example, with the evaluate section at y=1200, a bar of 150 and
                    // DensityUtils.dp2px returning 60, tab 0 stays active while y < 1110.
                    if (y < (evaluateCheckLayout.getY() - titleBar.getHeight() + DensityUtils.dp2px(GoodDetailActivity.this, 20.0F))) {
                        updateTabs(0);
                    } else if (y < (webLayout.getY() - titleBar.getHeight() + DensityUtils.dp2px(GoodDetailActivity.this, 20.0F))) {
                        updateTabs(1);
                    } else {
                        updateTabs(2);
                    }
                }
            }
        });

        shareImage.setOnClickListener(this);

        specLayout.setOnClickListener(this);
        evaluateCheckLayout.setOnClickListener(this);

        contactServiceText.setOnClickListener(this);
        collectText.setOnClickListener(this);
        // Both buttons use ThrottleClickListener's onThrottledClick, and each runs its action only
        // if checkLogin passes.
        addCartButton.setOnClickListener(new ThrottleClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                if (checkLogin()) {
                    handleAddCart();
                }
            }
        });

        placeOrderButton.setOnClickListener(new ThrottleClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                if (checkLogin()) {
                    placeOrder();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches every view that binds this activity as its listener; both back ids, both cart
        // ids and both chat ids share a case.
        switch (view.getId()) {
            case R.id.img_detail_back:
            case R.id.fl_detail_back:
                finish();
                break;

            //  去评论页
            case R.id.fl_detail_evaluate_check:
                // The comment list page gets the same product id under the "id" key.
                Intent evIntent = new Intent(this, EvaluateListActivity.class);
                evIntent.putExtra("id", goodId);
                startActivity(evIntent);
                break;

            //  跳转规格页
            case R.id.fl_detail_spec:
                Intent guide = new Intent(this, GoodSpecActivity.class);
                guide.putExtra("id", goodId);
                startActivity(guide);
                break;

            //  转入购物车
            case R.id.img_detail_cart:
            case R.id.img_detail_cart2:
                if (checkLogin()) {
                    // A "cart" flag is written before MainActivity opens at index 3, and onDestroy
                    // clears it again.
                    preferences.edit().putString("cart", "cart").apply();
                    Intent intent = new Intent(GoodDetailActivity.this, MainActivity.class);
                    intent.putExtra("index", 3);
                    startActivity(intent);
                }
                break;

            //  转入消息
            case R.id.img_detail_chat:
            case R.id.img_detail_chat2:
                if (checkLogin()) {
                    // The "message" flag pairs with index 1 in the same way, and onDestroy clears
                    // it as well.
                    preferences.edit().putString("message", "message").apply();
                    Intent intent = new Intent(GoodDetailActivity.this, MainActivity.class);
                    intent.putExtra("index", 1);
                    startActivity(intent);
                }
                break;

            //  点击分享
            case R.id.img_detail_share:
                if (checkLogin()) {
                    // Shares shareUrl and good's title, both filled by earlier answers.
                    share();
                }
                break;

            //  点击客服
            case R.id.tv_detail_contact_service:
                if (checkLogin()) {
                    contactService();

                    // Loading is shown after the request starts; every handler of contactService
                    // hides it.
                    showLoading();
                }
                break;

            //  点击收藏
            case R.id.tv_detail_collect:
                if (checkLogin()) {
                    // The icon follows the server's answer, set in dealCollection's response.
                    dealCollection();
                    showLoading();
                }
                break;
        }
    }


    private void loadGoodDetail() {
        // An empty user id is sent when no one is logged in, and the server still answers with
        // product data.
        String uid = preferences.getString("user_id", "");

        RetrofitClient.getInstance().createService(ApiService.class)
                .getProductDetail(goodId, uid)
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
                        Log.e("TAG", "e=" + e.toString());
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            // The data arrives as a generic LinkedTreeMap. Writing it back to JSON
                            // and reading it as GoodDetailEntity maps its keys onto that class's
                            // fields.
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            GoodDetailEntity entity = gson.fromJson(gson.toJson((LinkedTreeMap) response.getData()), GoodDetailEntity.class);

                            showGoodDetail(entity);
                        } else if (response.getErrorCode().equals("30001")) {
                            showToast(response.getErrorMsg());
                            GoodDetailActivity.this.finish();
                        }
                        // Runs on every code path of the answer, so loading is always dismissed
                        // once a response arrives.
                        hideLoading();
                    }
                });
    }

    private void showGoodDetail(GoodDetailEntity entity) {
        // Copies the fields the cart, order and share flows need into a GoodEntity. The id and the
        // type become strings by appending "".
        good = new GoodEntity();
        good.setP_id(entity.getP_id() + "");
        good.setP_list_pic(entity.getP_list_pic());
        good.setP_title(entity.getP_title());
        good.setP_type(entity.getP_type() + "");

        // The detail pictures feed the banner and are kept for the image browser.
        bannerImages = entity.getP_detail_pic();
        banner
                .setImages(bannerImages)
                .setImageLoader(new GlideImageLoader())
                .setOnBannerListener(new BannerImageListener())
                .start();
        banner.setIndicatorGravity(6);

        nameText.setText(entity.getP_title());

        // Type 2 shows the normal price and the add-cart button. Type 1 shows the coupon price and
        // hides both the price and the button. Other types change none of these.
        if (entity.getP_type() == 2) {
            // A range such as "10-20" is shown as its first two parts, each passed through PriceUtils.formatPrice
            // and joined by "-". Any parts after the second are dropped.
            if (entity.getP_t_score().contains("-")) {
                String strs = entity.getP_t_score();
                String[] split = strs.split("-");
                priceText.setText("¥ " + PriceUtils.formatPrice(split[0]) + "-" + PriceUtils.formatPrice(split[1]));
            } else {
                priceText.setText("¥ " + PriceUtils.formatPrice(entity.getP_t_score()));
            }

            // Stores the raw price string, so a range such as "10-20" is kept whole on the
            // GoodEntity.
            good.setOd_price(entity.getP_t_score());
            goodType = "1";

            addCartButton.setVisibility(View.VISIBLE);
        } else if (entity.getP_type() == 1) {
            couponLayout.setVisibility(View.VISIBLE);
            // Same range rule as the normal price: "5-8" shows as the two formatted parts joined
            // by "-".
            if (entity.getP_ticket_score().contains("-")) {
                String strs = entity.getP_ticket_score();
                String[] split = strs.split("-");
                couponText.setText(PriceUtils.formatPrice(split[0]) + "-" + PriceUtils.formatPrice(split[1]));
            } else {
                couponText.setText(PriceUtils.formatPrice(entity.getP_ticket_score()));
            }

            priceText.setVisibility(View.GONE);

            good.setOd_price(entity.getP_ticket_score());
            goodType = "2";

            addCartButton.setVisibility(View.GONE);
        }

        // Sales are shown only when showsale is "1"; otherwise salesText keeps its layout
        // visibility.
        if (entity.getShowsale().equals("1")) {
            salesText.setVisibility(View.VISIBLE);

            salesText.setText(entity.getP_sold_num() + "");
        }

        // Only a non-empty is_size replaces the default "1".
        if (!StringUtils.isEmpty(entity.getIs_size() + "")) {
            sizeFlag = entity.getIs_size() + "";
        }

        // "1" means the product is collected: the tag and icon are set to match. Any other value
        // gives the not-collected state.
        if (entity.getIs_collected().equals("1")) {
            collectText.setTag(COLLECTED);

            Drawable drawable = getResources().getDrawable(R.mipmap.detail_collected);
            // Bounds are a square whose side is the drawable's minimum width, because
            // setCompoundDrawables needs explicit bounds.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
            collectText.setCompoundDrawables(null, drawable, null, null);
        } else {
            collectText.setTag(UNCOLLECTED);

            Drawable drawable = getResources().getDrawable(R.mipmap.detail_uncollected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
            collectText.setCompoundDrawables(null, drawable, null, null);
        }

        // A comment counts only if its string form is longer than 2 characters, so an empty "{}"
        // or "[]" shows the no-comment text instead.
        if (entity.getComment() != null && entity.getComment().toString().length() > 2) {
            showEvaluate((LinkedTreeMap) entity.getComment());
        } else {
            evaluateNoneText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the full-screen image browser at the tapped banner position, with the whole album.
     */
    private class BannerImageListener implements com.youth.banner.listener.OnBannerListener {

        @Override
        public void OnBannerClick(int position) {
            Intent intent = new Intent(GoodDetailActivity.this, ImageBrowserActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("albums", (Serializable) bannerImages);
            intent.putExtra("source", "network");
            startActivity(intent);

            // Enters with a zoom animation and gives no exit animation for this page.
            overridePendingTransition(R.anim.zoom_enter, 0);
        }
    }

    /**
     * Scrolls to the section of one tab and highlights that tab.
     */
    private class TabClickListener implements View.OnClickListener {

        int position;

        public TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (position == 0) {
                // Tab 0 scrolls to the header's y plus the bar height. Tabs 1 and 2 scroll to
                // their section's y minus the bar height, so the section starts just under the
                // bar: an evaluation section at 1200 with a bar of 150 scrolls to 1050.
                scrollView.scrollTo(0, (int) titleLayout.getY() + titleBar.getHeight());
            } else if (position == 1) {
                scrollView.scrollTo(0, (int) evaluateCheckLayout.getY() - titleBar.getHeight());
            }

            if (position == 2) {
                scrollView.scrollTo(0, (int) webLayout.getY() - titleBar.getHeight());
            }

            // Highlights the tapped tab right away instead of waiting for the scroll callback.
            updateTabs(position);
        }
    }

    /**
     * The tab at position gets the main color and its indicator; every other tab turns gray and
     * hides its indicator. A position outside 0-2 leaves all tabs gray.
     */
    private void updateTabs(int position) {
        for (int i = 0; i < tabLayoutIds.length; i++) {
            if (i == position) {
                tabTexts[i].setTextColor(getResources().getColor(R.color.main_color));

                tabImages[i].setVisibility(View.VISIBLE);
            } else {
                tabTexts[i].setTextColor(getResources().getColor(R.color.gray66));

                tabImages[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one EvaluateGoodEntity from the preview map. Each key read here must be present,
     * since toString on a missing key throws NullPointerException.
     */
    private void showEvaluate(LinkedTreeMap<String, Object> map) {
        List<EvaluateGoodEntity> datas = new ArrayList<>();
        EvaluateGoodEntity entity = new EvaluateGoodEntity();
        entity.setUser_id(map.get("user_id").toString());
        entity.setCmt_content(map.get("cmt_content").toString());

        // A comment with images uses item type 3 and one without uses type 1, which tells the
        // adapter which layout to use.
        entity.setCmt_imgs((List) map.get("cmt_imgs"));
        if (entity.getCmt_imgs().size() > 0) {
            entity.setType(3);
        } else {
            entity.setType(1);
        }

        entity.setCmt_gmt_create(map.get("cmt_gmt_create").toString());
        entity.setCmt_score(map.get("cmt_score").toString());
        entity.setCmt_size(map.get("cmt_size").toString());
        entity.setUser_name(map.get("user_name").toString());
        entity.setHeadimg(map.get("headimg").toString());

        datas.add(entity);

        // Replaces the adapter's data with this one-item list.
        evaluateAdapter.setNewData(datas);
    }


    private void loadWebDetail(String webUrl) {
        // Every link clicked in the page loads in this same WebView; returning true marks the URL
        // as handled here, so it does not go outside the app.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(webUrl);
    }

    private void loadShareUrl() {
        // Sends the stored user id and token; on code "1" the answer's "url" field becomes
        // shareUrl.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("token", preferences.getString("user_token", ""));

        RetrofitClient.getInstance().createService(ApiService.class)
                .getShareUrl(params)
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
                            LinkedTreeMap<String, Object> data = (LinkedTreeMap<String, Object>) response.getData();
                            // shareUrl keeps its old value, possibly null, when the code is not
                            // "1".
                            shareUrl = (String) data.get("url");
                        }

                        hideLoading();
                    }
                });
    }

    private void share() {
        // The shared card uses shareUrl as its link, the app share title, the push icon as
        // thumbnail and the product title as description, so good must already be set.
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(getResources().getString(R.string.share_title));
        web.setThumb(new com.umeng.socialize.media.UMImage(this, R.mipmap.push));
        web.setDescription(good.getP_title());

        new ShareAction(this)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setCallback(shareListener)
                .open();
    }


    private void contactService() {
        // The request carries goodType, so the server picks the service account for that product
        // type; on success a private chat opens with the returned id.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("token", preferences.getString("user_token", ""));
        params.put("type", goodType);

        RetrofitClient.getInstance()
                .createService(ApiService.class)
                .getCustomService(params)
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
                            try {
                                // The id that Gson read as a Double ("1234.0", "1.2345678E7") is
                                // used by its whole value. Data that is not a number throws here,
                                // and that exception is not caught.
                                String userId = String.valueOf(Double.valueOf(response.getData().toString()).longValue());
                                String serviceName = getResources().getString(R.string.tv_service);
                                RongIM.getInstance().startPrivateChat(GoodDetailActivity.this, userId, serviceName);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else if (response.getErrorCode().equals("10001") || response.getErrorCode().equals("02000")) {
                            showToast(response.getErrorMsg());
                            startActivity(new Intent(GoodDetailActivity.this, LoginActivity.class));
                        } else {
                            showToast(response.getErrorMsg());
                        }

                        hideLoading();
                    }
                });
    }

    /**
     * 收藏或取消收藏. The answer's is_collected ("1" or "0") is the good's new state.
     */
    private void dealCollection() {
        // Sends u_id (not user_id), token and p_id; the server toggles the collected state and
        // returns the new one.
        Map<String, String> params = new HashMap<>();
        params.put("u_id", preferences.getString("user_id", ""));
        params.put("token", preferences.getString("user_token", ""));
        params.put("p_id", goodId);

        RetrofitClient.getInstance()
                .createService(ApiService.class)
                .dealCollection(params)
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
                            // toggleCollect flips away from the state it is given, so it is given
                            // the opposite of the answer.
                            toggleCollect("1".equals(((LinkedTreeMap) response.getData()).get("is_collected")) ? UNCOLLECTED : COLLECTED);
                        } else if (response.getErrorCode().equals("10001") || response.getErrorCode().equals("02000")) {
                            // Same error handling as contactService: codes 10001 and 02000 lead to
                            // login.
                            showToast(response.getErrorMsg());
                            startActivity(new Intent(GoodDetailActivity.this, LoginActivity.class));
                        } else {
                            showToast(response.getErrorMsg());
                        }

                        hideLoading();
                    }
                });
    }

    /**
     * Sets the opposite of flag: UNCOLLECTED gives the collected tag and icon, and COLLECTED gives
     * the reverse. Any other string changes nothing.
     */
    private void toggleCollect(String flag) {
        if (flag.equals(UNCOLLECTED)) {
            collectText.setTag(COLLECTED);

            Drawable drawable = getResources().getDrawable(R.mipmap.detail_collected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
            collectText.setCompoundDrawables(null, drawable, null, null);
        } else if (flag.equals(COLLECTED)) {
            collectText.setTag(UNCOLLECTED);

            Drawable drawable = getResources().getDrawable(R.mipmap.detail_uncollected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
            collectText.setCompoundDrawables(null, drawable, null, null);
        }
    }

    /**
     * With sizeFlag "1" the user picks a spec in GoodNature2Activity with source "add". With "0"
     * one unit goes to the cart directly.
     */
    private void handleAddCart() {
        if (sizeFlag.equals("1")) {
            Intent guide = new Intent(this, GoodNature2Activity.class);
            guide.putExtra("good", good);
            guide.putExtra("source", "add");
            startActivity(guide);
        } else if (sizeFlag.equals("0")) {
            addToCart();

            // Shown after the request starts; addToCart's handlers hide it.
            showLoading();
        }
    }

    private void addToCart() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("token", preferences.getString("user_token", ""));
        params.put("p_id", good.getP_id());
        // No spec is chosen on this path, so size_id is empty and number is always 1.
        params.put("size_id", "");
        params.put("number", 1 + "");

        RetrofitClient.getInstance()
                .createService(ApiService.class)
                .addCart(params)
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
                        Log.e("TAG", "e=" + e.toString());
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            showToast(R.string.tv_add_cart_success);

                            // After a successful add, posts RongBeans.SelectedState(true) on
                            // EventBus, where any subscriber can react to the cart change.
                            org.greenrobot.eventbus.EventBus.getDefault().post(new RongBeans.SelectedState(true));
                        } else if (response.getErrorCode().equals("10001") || response.getErrorCode().equals("02000")) {
                            showToast(response.getErrorMsg());
                            startActivity(new Intent(GoodDetailActivity.this, LoginActivity.class));
                        } else {
                            showToast(response.getErrorMsg());
                        }

                        hideLoading();
                    }
                });
    }

    private void placeOrder() {
        // Spec products go through GoodNature2Activity with source "place". Products without a
        // spec go straight to order confirmation.
        if (sizeFlag.equals("1")) {
            Intent guide = new Intent(this, GoodNature2Activity.class);
            guide.putExtra("good", good);
            guide.putExtra("source", "place");
            startActivity(guide);
        } else if (sizeFlag.equals("0")) {
            List<GoodEntity> goods = new ArrayList<>();

            // Sets quantity 1 and size id "0" on the shared good object itself, and then sends it
            // as a one-item list.
            good.setCart_num("1");
            good.setSize_id("0");
            goods.add(good);
            Intent guide = new Intent(this, OrderConfirmActivity.class);
            guide.putExtra("goods", (Serializable) goods);
            startActivity(guide);
        }
    }

    //  未登录跳转登录页，未绑定手机跳转绑定页
    private boolean checkLogin() {
        // Login is checked before the phone binding, so a logged-out user sees only the login
        // page. true only when both pass.
        boolean isReady = false;
        if (!preferences.getString("is_login", "").equals("logined")) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (StringUtils.isEmpty(preferences.getString("phone", ""))) {
            startActivity(new Intent(this, PhoneBindActivity.class));
        } else {
            isReady = true;
        }
        return isReady;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI, so the share SDK receives what the platform apps return
        // and can call shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the cart and message flags that the cart and chat clicks wrote before opening
        // MainActivity.
        preferences.edit().putString("cart", "").apply();
        preferences.edit().putString("message", "").apply();
    }

}
