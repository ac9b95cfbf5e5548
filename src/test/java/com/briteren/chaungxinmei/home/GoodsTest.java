/*
 * Exercises the product screens against the in-process backend: GoodDetailActivity, the
 * GoodNature2Activity chooser for size and quantity, GoodSpecActivity parameters and
 * EvaluateListActivity reviews. open starts a screen with an "id" extra. detail waits until the
 * name is shown or the screen finishes, and chooser follows a detail button into the chooser and
 * builds it from the started intent. Outcomes are read from toasts, started intents and the
 * backend's cart and collect lists, and the @After hook empties BOB's cart so additions never leak
 * into the next test. Stock changes made to the backend are undone in a finally block.
 */
package com.briteren.chaungxinmei.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.briteren.chaungxinmei.AppTest;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.GoodCollectAdapter;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.entity.GoodEntity;
import com.briteren.chaungxinmei.home.detail.EvaluateListActivity;
import com.briteren.chaungxinmei.home.detail.GoodDetailActivity;
import com.briteren.chaungxinmei.home.detail.GoodNature2Activity;
import com.briteren.chaungxinmei.home.detail.GoodSpecActivity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.MainActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.mine.MCollectActivity;
import com.briteren.chaungxinmei.mine.order.OrderConfirmActivity;
import com.briteren.chaungxinmei.utils.imgbrowser.ImageBrowserActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Good detail, parameters, reviews, add to cart, buy now and share. */
public class GoodsTest extends AppTest {
    /**
     * Login name for every logged-in test here, and also the key passed to backend.user.
     */
    private static final String BOB = "13800000003";

    @After
    public void emptyCart() {
        // Runs after each test, failed ones included, because counts such as bob.cart.size() == 1
        // assume the cart starts empty.
        backend.user(BOB).cart.clear();
    }

    private static <T extends Activity> T open(Class<T> screen, String id) {
        // Every product screen takes the product id as a String extra named "id". setup takes the
        // activity through create, start, resume and visible.
        return Robolectric.buildActivity(screen, new Intent().putExtra("id", id)).setup().get();
    }

    private static GoodDetailActivity detail(String id) {
        final GoodDetailActivity screen = open(GoodDetailActivity.class, id);
        // Either outcome ends the wait: a filled name for a product that exists, or a finishing
        // screen for one that is off sale, as product 5 shows.
        waitFor(() -> text(screen, R.id.tv_detail_good_name).length() > 0 || screen.isFinishing());
        return screen;
    }

    private static String toast() {
        // String.valueOf turns a missing toast into "null", so comparisons never throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static void waitToast(final String text) {
        waitFor(() -> text.equals(toast()));
    }

    @Test
    public void detailShowsGoodReviewAndLinks() {
        GoodDetailActivity screen = detail("1");
        assertEquals("不锈钢保温杯", text(screen, R.id.tv_detail_good_name));
        assertEquals("¥ 59-69", text(screen, R.id.tv_detail_good_price));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_detail_add_cart).getVisibility());
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.rv_detail_evaluate)).getAdapter().getItemCount());
        assertEquals(ApiService.BASE_URL + "product/detailView?p_id=1",
                shadowOf((WebView) screen.findViewById(R.id.webview_detail)).getLastLoadedUrl());

        // The banner's first child is a ViewPager. It is measured to an exact 1000 by 300 so its
        // pages have a size before the first one is clicked.
        ViewPager pager = (ViewPager) ((ViewGroup) screen.findViewById(R.id.banner_detail)).getChildAt(0);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        click(pager.getChildAt(0));
        Intent browse = nextStarted();
        assertEquals(ImageBrowserActivity.class.getName(), browse.getComponent().getClassName());
        // The browser receives the whole album, two images for product 1, not only the tapped
        // image.
        assertEquals(2, ((List<?>) browse.getSerializableExtra("albums")).size());

        click(screen.findViewById(R.id.fl_detail_spec));
        // started asserts the target class and returns its "id" extra, here the same product id.
        assertEquals("1", HomeFeedTest.started(GoodSpecActivity.class));
        click(screen.findViewById(R.id.fl_detail_evaluate_check));
        assertEquals("1", HomeFeedTest.started(EvaluateListActivity.class));
        // every user action below needs a session
        click(screen.findViewById(R.id.img_detail_cart));
        // Logged out, both cart and share lead to LoginActivity, and the returned id is ignored.
        HomeFeedTest.started(LoginActivity.class);
        click(screen.findViewById(R.id.img_detail_share));
        HomeFeedTest.started(LoginActivity.class);
    }

    @Test
    public void couponGoodWithoutReviewAndOffSaleGood() {
        GoodDetailActivity coupon = detail("3");
        // Product 3 is a coupon good: add-to-cart is hidden, the coupon range is shown and, with
        // no reviews, the empty-review label appears.
        assertEquals(View.GONE, coupon.findViewById(R.id.btn_detail_add_cart).getVisibility());
        assertEquals("30-55", text(coupon, R.id.tv_detail_good_price_coupon));
        assertEquals(View.VISIBLE, coupon.findViewById(R.id.tv_detail_evaluate_none).getVisibility());

        GoodDetailActivity gone = detail("5");
        // An off-sale product finishes the screen and explains why in a toast.
        assertTrue(gone.isFinishing());
        assertEquals("商品不存在或已下架", toast());
    }

    @Test
    public void loggedInIconsCollectShareAndService() {
        loginAs(BOB);
        GoodDetailActivity screen = detail("1");
        click(screen.findViewById(R.id.img_detail_cart2));
        // The cart icon opens MainActivity on tab 3 and leaves "cart" under the "cart" preference
        // key; the chat icon that follows opens tab 1.
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(3, main.getIntExtra("index", 0));
        assertEquals("cart", PrefsManager.getInstance().getPreferences().getString("cart", ""));
        click(screen.findViewById(R.id.img_detail_chat));
        assertEquals(1, nextStarted().getIntExtra("index", 0));

        // The collect view reports its state through its tag, "collected" or "uncollected", and
        // the waits read the tag rather than the text.
        final View collect = screen.findViewById(R.id.tv_detail_collect);
        click(collect);
        waitFor(() -> "collected".equals(collect.getTag()));
        // The collection screen loads from the backend, so it lists the good just collected by its
        // title.
        final MCollectActivity mine = Robolectric.buildActivity(MCollectActivity.class).setup().get();
        final RecyclerView collected = (RecyclerView) mine.findViewById(R.id.recycle_view);
        waitFor(() -> collected.getAdapter().getItemCount() == 1);
        assertEquals("不锈钢保温杯", ((GoodCollectAdapter) collected.getAdapter()).getItem(0).getP_title());
        // A second click uncollects, which empties the backend collect list for BOB again.
        click(collect);
        waitFor(() -> "uncollected".equals(collect.getTag()));
        assertEquals(0, backend.user(BOB).collects.size());

        click(screen.findViewById(R.id.img_detail_share));
        // Sharing while logged in shows the share-failure string here.
        assertEquals(screen.getString(R.string.tv_share_fail), toast());

        click(screen.findViewById(R.id.tv_detail_contact_service));
        // The service chat starts only after a wait, so the test peeks until an activity is
        // queued. It then reads the data URI, whose targetId query parameter is "2".
        waitFor(() -> shadowOf(screen.getApplication()).peekNextStartedActivity() != null);
        assertEquals("2", nextStarted().getData().getQueryParameter("targetId"));
    }

    @Test
    public void parametersAndReviews() {
        final GoodSpecActivity spec = open(GoodSpecActivity.class, "1");
        final RecyclerView rows = (RecyclerView) spec.findViewById(R.id.rv_good_spec);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        assertEquals(2, rows.getAdapter().getItemCount());
        // A height spec of 0 is UNSPECIFIED, so the list measures to fit its rows. The layout pass
        // creates the view holders that findViewHolderForAdapterPosition returns.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        rows.layout(0, 0, 1000, rows.getMeasuredHeight());
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("品牌", ((TextView) first.findViewById(R.id.tv_item_good_spec_title)).getText().toString());
        assertEquals("自营", ((TextView) first.findViewById(R.id.tv_item_good_spec_content)).getText().toString());
        click(spec.findViewById(R.id.fl_good_cancel));
        assertTrue(spec.isFinishing());
        // The parameter screen treats an off-sale product like the detail screen does: it finishes
        // and shows the same toast.
        final GoodSpecActivity gone = open(GoodSpecActivity.class, "5");
        waitFor(gone::isFinishing);
        assertEquals("商品不存在或已下架", toast());

        final EvaluateListActivity reviews = open(EvaluateListActivity.class, "1");
        final RecyclerView list = (RecyclerView) reviews.findViewById(R.id.recycle_view);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertTrue(list.getAdapter().getItemCount() >= 1);
        click(reviews.findViewById(R.id.img_title_cart));
        HomeFeedTest.started(LoginActivity.class);
        final EvaluateListActivity none = open(EvaluateListActivity.class, "6");
        // For product 6 the wait ends only when the empty-list image is visible.
        waitFor(() -> none.findViewById(R.id.img_none).getVisibility() == View.VISIBLE);
    }

    /**
     * row picks the attribute group inside ll_nature_container and column the value inside its
     * fl_nature. For example, value(chooser, 1, 1) is the second value of the second group, 500ml
     * for product 1.
     */
    private static TextView value(GoodNature2Activity screen, int row, int column) {
        ViewGroup rowView = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.ll_nature_container)).getChildAt(row);
        return (TextView) ((ViewGroup) rowView.findViewById(R.id.fl_nature)).getChildAt(column);
    }

    /**
     * button is the detail screen's add-to-cart or place-order id. The chooser is built from the
     * intent that button started, so it gets whatever extras the detail screen passed, and the
     * wait ends once at least one attribute row exists.
     */
    private static GoodNature2Activity chooser(String id, int button) {
        GoodDetailActivity screen = detail(id);
        click(screen.findViewById(button));
        Intent intent = nextStarted();
        assertEquals(GoodNature2Activity.class.getName(), intent.getComponent().getClassName());
        final GoodNature2Activity chooser = Robolectric.buildActivity(GoodNature2Activity.class, intent).setup().get();
        waitFor(() -> ((ViewGroup) chooser.findViewById(R.id.ll_nature_container)).getChildCount() > 0);
        return chooser;
    }

    @Test
    public void chooseSpecAndQuantityThenAddToCart() {
        Backend.User bob = loginAs(BOB);
        GoodNature2Activity chooser = chooser("1", R.id.btn_detail_add_cart);
        // Opened from add-to-cart, the confirm button carries the add-to-cart label.
        assertEquals(chooser.getString(R.string.btn_add_cart), text(chooser, R.id.btn_nature));
        click(chooser.findViewById(R.id.tv_nature_plus));
        // Before a size is chosen, plus and confirm both just show the choose-a-spec toast.
        // ShadowToast.reset clears the first toast, so the second assertion can only pass on a new
        // one.
        assertEquals(chooser.getString(R.string.tv_good_spec_select), toast());
        ShadowToast.reset();
        click(chooser.findViewById(R.id.btn_nature));
        assertEquals(chooser.getString(R.string.tv_good_spec_select), toast());

        click(value(chooser, 0, 1));                    // 蓝色: 350ml is out of stock
        click(value(chooser, 1, 0));
        // Blue with 350ml has no stock, so the label keeps asking for a selection instead of
        // showing a count.
        assertEquals(chooser.getString(R.string.tv_good_spec_select), text(chooser, R.id.tv_nature_stock));
        click(value(chooser, 1, 1));                    // 500ml
        // sizes.get(3) is the backend entry for blue 500ml. The label reads "库存" + stock + "件",
        // for example 库存8件 for a stock of 8.
        int stock = backend.product(1).sizes.get(3).stock;
        assertEquals("库存" + stock + "件", text(chooser, R.id.tv_nature_stock));
        assertEquals("¥ 69", text(chooser, R.id.tv_nature_price));
        // The count starts at 1 and plus is clicked stock + 1 times, yet the count stops at stock.
        // For example, stock 8 gives nine clicks and a count of 8, and the minus below leaves 7
        // for the cart.
        for (int i = 0; i <= stock; i++) {
            click(chooser.findViewById(R.id.tv_nature_plus));
        }
        assertEquals(String.valueOf(stock), text(chooser, R.id.tv_nature_count));
        click(chooser.findViewById(R.id.tv_nature_minus));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);      // the confirm button ignores quick repeats
        click(chooser.findViewById(R.id.btn_nature));
        waitFor(chooser::isFinishing);
        assertEquals(chooser.getString(R.string.tv_add_cart_success), toast());
        assertEquals(1, bob.cart.size());
        // sid 14 is the size id of blue 500ml, and num is the count left after the minus.
        assertEquals(14, bob.cart.get(0).sid);
        assertEquals(stock - 1, bob.cart.get(0).num);

        // the server counts what is already in the cart against the stock
        final GoodNature2Activity again = chooser("1", R.id.btn_detail_add_cart);
        click(value(again, 0, 1));
        click(value(again, 1, 1));
        // One plus makes the count 2. Added to the stock - 1 already in the cart, that exceeds the
        // stock, so the server refuses, the chooser stays open and the cart count is unchanged.
        click(again.findViewById(R.id.tv_nature_plus));
        click(again.findViewById(R.id.btn_nature));
        waitToast("库存不足");
        assertTrue(!again.isFinishing());
        assertEquals(stock - 1, bob.cart.get(0).num);
    }

    @Test
    public void soldOutSizeCannotBeOrdered() {
        loginAs(BOB);
        // Gives product 3's second size, 10kg, zero stock. The finally block sets it back to 10
        // even when an assertion fails.
        backend.product(3).sizes.get(1).stock = 0;
        try {
            GoodNature2Activity chooser = chooser("3", R.id.btn_detail_place_order);
            click(value(chooser, 0, 1));
            click(chooser.findViewById(R.id.tv_nature_plus));
            // Plus leaves the count at its starting 1 for a size with no stock.
            assertEquals("1", text(chooser, R.id.tv_nature_count));
            click(chooser.findViewById(R.id.btn_nature));
            assertEquals("商品库存为0，请重新选择", toast());
            // A refused confirm starts no order screen.
            assertEquals(null, nextStarted());

            click(value(chooser, 0, 0));                // 5kg, then back to the sold-out 10kg
            click(value(chooser, 0, 1));
            // Clearing the toast and idling one second let the second confirm get past the repeat
            // guard and show a new toast. That proves the sold-out check runs again after
            // switching sizes.
            ShadowToast.reset();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            click(chooser.findViewById(R.id.btn_nature));
            assertEquals("商品库存为0，请重新选择", toast());
            assertEquals(null, nextStarted());
        } finally {
            backend.product(3).sizes.get(1).stock = 10;
        }
    }

    @Test
    public void goodWithoutSizesGoesStraightToCartAndStaleSessionToLogin() {
        Backend.User bob = loginAs(BOB);
        GoodDetailActivity screen = detail("2");
        // Product 2 has no sizes, so add-to-cart skips the chooser and adds size id 21 directly.
        click(screen.findViewById(R.id.btn_detail_add_cart));
        waitToast(screen.getString(R.string.tv_add_cart_success));
        assertEquals(21, bob.cart.get(0).sid);

        // With the "stale" token the server rejects the add. The app shows the expired-login toast
        // and opens LoginActivity, and the cart keeps num 1.
        PrefsManager.getInstance().getPreferences().edit().putString("user_token", "stale").apply();
        screen = detail("2");
        click(screen.findViewById(R.id.btn_detail_add_cart));
        waitToast("登录已失效，请重新登录");
        HomeFeedTest.started(LoginActivity.class);
        assertEquals(1, bob.cart.get(0).num);
    }

    @Test
    public void buyNowPassesTheChosenSizeToConfirm() {
        loginAs(BOB);
        GoodNature2Activity chooser = chooser("1", R.id.btn_detail_place_order);
        click(value(chooser, 0, 0));
        click(value(chooser, 1, 1));
        click(chooser.findViewById(R.id.tv_nature_plus));
        click(chooser.findViewById(R.id.btn_nature));
        // Buy now sends one GoodEntity to OrderConfirmActivity. Red 500ml is size 12, one plus
        // makes the count 2, and the price is formatted with two decimals, so 69 becomes "69.00".
        GoodEntity good = orderedGood();
        assertEquals("1", good.getP_id());
        assertEquals("12", good.getSize_id());
        assertEquals("红色 500ml", good.getSize_title());
        assertEquals("2", good.getCart_num());
        assertEquals("69.00", good.getOd_price());

        GoodDetailActivity plain = detail("2");
        click(plain.findViewById(R.id.btn_detail_place_order));
        good = orderedGood();
        // A good without sizes is ordered with size id "0", a count of 1 and the price 39.90.
        assertEquals("0", good.getSize_id());
        assertEquals("1", good.getCart_num());
        assertEquals("39.90", good.getOd_price());
    }

    @Test
    public void switchingToASizeWithLessStockLowersTheCount() {
        loginAs(BOB);
        GoodNature2Activity chooser = chooser("1", R.id.btn_detail_place_order);
        click(value(chooser, 0, 1));                    // 蓝色 500ml
        click(value(chooser, 1, 1));
        int stock = backend.product(1).sizes.get(3).stock;
        for (int i = 1; i < stock; i++) {
            click(chooser.findViewById(R.id.tv_nature_plus));
        }
        assertEquals(String.valueOf(stock), text(chooser, R.id.tv_nature_count));
        // Switching to red keeps the 500ml choice, and red's smaller stock replaces the label and
        // lowers the count. For example, a blue stock of 8 and a red stock of 5 leave a count of
        // 5.
        click(value(chooser, 0, 0));                    // 红色 500ml has less in stock
        String less = String.valueOf(backend.product(1).sizes.get(1).stock);
        assertEquals("库存" + less + "件", text(chooser, R.id.tv_nature_stock));
        assertEquals(less, text(chooser, R.id.tv_nature_count));
        click(chooser.findViewById(R.id.btn_nature));
        GoodEntity good = orderedGood();
        assertEquals("12", good.getSize_id());
        assertEquals(less, good.getCart_num());
    }

    @SuppressWarnings("unchecked")
    private static GoodEntity orderedGood() {
        Intent intent = nextStarted();
        assertEquals(OrderConfirmActivity.class.getName(), intent.getComponent().getClassName());
        List<GoodEntity> goods = (List<GoodEntity>) intent.getSerializableExtra("goods");
        assertEquals(1, goods.size());
        return goods.get(0);
    }
}
