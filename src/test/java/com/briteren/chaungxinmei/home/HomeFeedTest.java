/*
 * Tests MainActivity's home tab, index 0, against the backend: the category, top and product
 * lists, paging and pull-to-refresh, banner taps, the daily sign-in entry and the role notice
 * dialog. home builds the activity and waits for categories. list, clickRow, rowText and started
 * are package helpers, and GoodsTest reuses started. Tests that change backend users or products
 * put the values back before returning, two of them in finally blocks.
 */
package com.briteren.chaungxinmei.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briteren.chaungxinmei.AppTest;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.home.detail.GoodDetailActivity;
import com.briteren.chaungxinmei.home.search.SearchActivity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.login.PhoneBindActivity;
import com.briteren.chaungxinmei.main.MainActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.mine.setting.PartnerInfoActivity;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/** The home feed, daily sign-in and the role-upgrade notice. */
public class HomeFeedTest extends AppTest {

    static MainActivity home() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 0)).setup().get();
        // The category list is what the wait watches, so a caller gets the home screen once that
        // list holds entries.
        waitFor(() -> list(main, R.id.rv_home_category).getAdapter().getItemCount() > 0);
        return main;
    }

    static RecyclerView list(MainActivity main, int id) {
        return (RecyclerView) main.findViewById(id);
    }

    static void clickRow(RecyclerView list, int position) {
        // Height spec 0 is UNSPECIFIED, letting the list measure to its content, and the layout
        // pass creates the holder the click needs. A position with no holder makes itemView throw
        // a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        click(list.findViewHolderForAdapterPosition(position).itemView);
    }

    static String started(Class<?> screen) {
        // Asserts the class of the next started activity and returns its "id" extra, which is null
        // when absent.
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("id");
    }

    static String rowText(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Rows that are not TextViews give "", so only text rows such as the end-of-list footer
        // can match.
        return row instanceof TextView ? ((TextView) row).getText().toString() : "";
    }

    @Test
    public void feedShowsSectionsPagesRefreshesAndLinks() {
        final MainActivity main = home();
        final RecyclerView goods = list(main, R.id.rv_home);
        RecyclerView categories = list(main, R.id.rv_home_category);
        // two server entries between the fixed mall and sign-in entries
        assertEquals(4, categories.getAdapter().getItemCount());
        assertEquals(3, list(main, R.id.rv_home_top).getAdapter().getItemCount());
        assertEquals(3, list(main, R.id.rv_home_top_hor).getAdapter().getItemCount());
        // a full first page of 3 asks for page 1, which is empty and ends the list
        waitFor(() -> rowText(goods, 3).equals("没有更多数据"));
        assertEquals(backend.product(1).title, ((TextView) goods.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_item_good_title)).getText().toString());

        // Taking product 6 off sale shrinks the refreshed list from 3 goods to 2. The listener is
        // read from the mListener field by reflection and called directly, as a swipe would, and
        // the indicator must be off afterwards.
        backend.product(6).onSale = false;
        try {
            SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.srl_home);
            refresh.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
            waitFor(() -> goods.getAdapter().getItemCount() == 2);
            assertFalse(refresh.isRefreshing());
        } finally {
            backend.product(6).onSale = true;
        }

        // After the refresh, row 1 is product 2.
        clickRow(goods, 1);
        assertEquals("2", started(GoodDetailActivity.class));
        // Category 0 is the fixed mall entry and opens YiYeActivity. Category 1 comes from the
        // server and opens an outer page with a title and a target URL built on backend.url().
        clickRow(categories, 0);
        started(YiYeActivity.class);
        clickRow(categories, 1);
        Intent outer = nextStarted();
        assertEquals("新品推荐", outer.getStringExtra("title"));
        assertEquals(backend.url() + "/api/product/detailView?p_id=2", outer.getStringExtra("target"));
        click(main.findViewById(R.id.img_home_search));
        assertEquals("single", nextStarted().getStringExtra("source"));
    }

    @Test
    public void bannerOpensGoodsLinkAndGatedGame() {
        MainActivity main = home();
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) main.findViewById(R.id.banner_home)).getChildAt(0);
        // The pager is moved to page 1 without animation and measured so its children can be
        // clicked. Each click is recorded as short class name, id and target, and the three
        // banners must open a good, an outer page and, while logged out, the login screen.
        pager.setCurrentItem(1, false);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            click(pager.getChildAt(i));
            Intent intent = nextStarted();
            opened.add(intent.getComponent().getShortClassName() + " " + intent.getStringExtra("id") + " " + intent.getStringExtra("target"));
        }
        assertEquals(3, opened.size());
        assertTrue(opened.contains(".home.detail.GoodDetailActivity 1 null"));
        assertTrue(opened.contains(".home.HomeOuterDetailActivity null " + backend.url() + "/api/product/detailView?p_id=6"));
        assertTrue(opened.contains(".login.LoginActivity null null"));
    }

    @Test
    public void signInShowsPointsThenServerMessage() {
        Backend.User carol = loginAs("13800000004");
        // An empty signDay lets this user sign in today. The consume balance and ledger length are
        // saved so the finally block can undo the award and its ledger entries.
        carol.signDay = "";
        long before = carol.consume;
        int entries = carol.ledger.size();
        try {
            MainActivity main = home();
            RecyclerView categories = list(main, R.id.rv_home_category);
            // Category 3 is sign-in. The popup shows the points awarded, "+2.00", and a second tap
            // gives the already-signed-in toast and starts nothing.
            clickRow(categories, 3);
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
            assertTrue(carol.consume > before);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            assertEquals("+2.00", ((TextView) popup.getContentView().findViewById(R.id.tv_dialog_sign_xiao)).getText().toString());

            clickRow(categories, 3);
            waitFor(() -> "今天已经签到过了".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            assertNull(nextStarted());
        } finally {
            carol.consume = before;
            carol.signDay = "";
            carol.ledger.subList(entries, carol.ledger.size()).clear();
        }
    }

    @Test
    public void signInNeedsLoginAndPhone() {
        MainActivity main = home();
        clickRow(list(main, R.id.rv_home_category), 3);
        started(LoginActivity.class);

        loginAs("13800000003");
        // With an empty phone, MainActivity starts PhoneBindActivity during setup, and tapping
        // sign-in starts it again.
        PrefsManager.getInstance().getPreferences().edit().putString("phone", "").apply();
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 0)).setup().get();
        started(PhoneBindActivity.class);
        final MainActivity second = main;
        waitFor(() -> list(second, R.id.rv_home_category).getAdapter().getItemCount() > 0);
        clickRow(list(main, R.id.rv_home_category), 3);
        started(PhoneBindActivity.class);
    }

    @Test
    public void roleNoticeShowsOnRiseOrUnsavedInfo() {
        Backend.User root = loginAs("13800000001");
        root.hasSaved = 0;
        home();
        // The wait ends once the role check stores 3 under user_role. With hasSaved 0, the dialog
        // shows the button that opens PartnerInfoActivity.
        waitFor(() -> PrefsManager.getInstance().getPreferences().getInt("user_role", 0) == 3);
        AlertDialog dialog = DialogUtils.mCurrentDialog;
        assertTrue(dialog.isShowing());
        View perfect = dialog.findViewById(R.id.btn_spread_perfect);
        assertEquals(View.VISIBLE, perfect.getVisibility());
        click(perfect);
        started(PartnerInfoActivity.class);
        click(dialog.findViewById(R.id.img_spread_cancel));
        assertFalse(dialog.isShowing());

        // same rank, info saved: no notice
        root.hasSaved = 1;
        home();
        // settle gives the role answer time to arrive. The same dialog object still being current
        // shows that no new one was made.
        settle();
        assertSame(dialog, DialogUtils.mCurrentDialog);

        // a rise with the info saved: notice without the button
        PrefsManager.getInstance().getPreferences().edit().putInt("user_role", 2).apply();
        home();
        // Lowering the stored role to 2 makes the fetched 3 a rise, so a new dialog replaces the
        // old one.
        waitFor(() -> DialogUtils.mCurrentDialog != dialog);
        assertEquals(View.GONE, DialogUtils.mCurrentDialog.findViewById(R.id.btn_spread_perfect).getVisibility());
        root.hasSaved = 0;
    }

    @Test
    public void expiredSessionPromptsOnRoleCheckAndSignIn() {
        loginAs("13800000003");
        // With the "stale" token the role check fails: the prompt shows the expired-login message
        // and nothing is started until it is confirmed.
        PrefsManager.getInstance().getPreferences().edit().putString("user_token", "stale").apply();
        final AlertDialog before = DialogUtils.mCurrentDialog;
        MainActivity main = home();
        waitFor(() -> DialogUtils.mCurrentDialog != before);
        AlertDialog prompt = DialogUtils.mCurrentDialog;
        assertEquals("登录已过期，请重新登录", ((TextView) prompt.findViewById(R.id.tv_dialog_prompt)).getText().toString());
        assertNull(nextStarted());

        // Sign-in with the stale token toasts and goes straight to login, and confirming the
        // earlier prompt opens login again.
        clickRow(list(main, R.id.rv_home_category), 3);
        waitFor(() -> "登录已失效，请重新登录".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        started(LoginActivity.class);
        click(prompt.findViewById(R.id.btn_dialog_confirm));
        started(LoginActivity.class);
    }

    /** Lets answers that change nothing visible arrive. */
    static void settle() {
        // The only condition is a deadline one second ahead, so the wait lasts about that much
        // wall-clock time whatever the app does.
        final long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
