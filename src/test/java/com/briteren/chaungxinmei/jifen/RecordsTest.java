/*
 * Checks the points record screen's tabs, the cancelling of an open exchange from them, and the
 * team performance screen with its chart, list, direct view and date filter. call seeds records by
 * calling the API directly through the app's own Retrofit client, so the rows exist before a
 * screen loads. fragment, current and firstRow locate the fragment on show and wait for its list,
 * and scores reads the list fragment's data once it has loaded. The helpers treat a list as loaded
 * once it holds more than one item, and they read adapter position 1 as the first record row.
 */
package com.briteren.chaungxinmei.jifen;

import static com.briteren.chaungxinmei.account.WalletTest.dialogText;
import static com.briteren.chaungxinmei.account.WalletTest.popup;
import static com.briteren.chaungxinmei.account.WalletTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briteren.chaungxinmei.AppTest;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.custom.ScoreBarChartView;
import com.briteren.chaungxinmei.entity.MScoreEntity;
import com.briteren.chaungxinmei.mine.jifen.BPDetailFragment;
import com.briteren.chaungxinmei.mine.jifen.ExchangeRecordFragment;
import com.briteren.chaungxinmei.mine.jifen.MDetailRecordActivity;
import com.briteren.chaungxinmei.mine.jifen.MTeamScoreActivity;
import com.briteren.chaungxinmei.mine.jifen.ScoreChartFragment;
import com.briteren.chaungxinmei.mine.jifen.ScoreRecordFragment;
import com.briteren.chaungxinmei.mine.jifen.TransferRecordFragment;
import com.briteren.chaungxinmei.utils.area.AreaWheel;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Points and transaction records, team and direct performance. */
public class RecordsTest extends AppTest {

    @Test
    public void cancelsAnOpenExchangeFromTheRecords() {
        Backend.User root = loginAs("13800000001");
        // The balance must cover the exchange that call creates next; that open exchange is the
        // newest entry in the user's exchange list.
        root.mUse = 300000;
        call("user/transferM", "account", "6222020200112233", "m_score", "100");
        Backend.Exchange e = root.exchanges.get(root.exchanges.size() - 1);
        // Index 2 opens the screen on the exchange tab, which the selected tab position below
        // confirms.
        MDetailRecordActivity a = Robolectric.buildActivity(MDetailRecordActivity.class,
                new Intent().putExtra("index", 2)).setup().get();
        ExchangeRecordFragment f = fragment(a, ExchangeRecordFragment.class);
        RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.recycle_view);
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        assertEquals(2, ((TabLayout) a.findViewById(R.id.tabLayout)).getSelectedTabPosition());
        // Position 1 holds the exchange's row, and its button offers cancel while the exchange is
        // open.
        TextView button = (TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_item_exchange);
        assertEquals("取消兑现", button.getText().toString());
        click(button);
        assertEquals("确定兑现美美币吗？", dialogText());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm));
        waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the cancel, the exchange status is 3 and the balance is back at the 300000 set
        // before the exchange.
        assertEquals(3, e.status);
        assertEquals(300000, root.mUse);
        // The row's button text changes only after the answer, so it needs its own wait.
        waitFor(() -> "已取消".equals(button.getText().toString()));
    }

    @Test
    public void eachTabListsItsOwnRecords() {
        Backend.User root = loginAs("13800000001");
        root.mUse = 300000;
        root.consume = 200000;
        // Seeds the records that the later tabs list, both through the API before the screen
        // loads.
        call("transaction/tranT", "money", "100");
        call("transaction/dotranC", "to_user", "carol", "money", "100", "password", Backend.md5("123456"));
        MDetailRecordActivity a = Robolectric.buildActivity(MDetailRecordActivity.class).setup().get();
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tabLayout);
        // Tabs 0, 1, 3 and 4 each read a field of their own first row; tab 2 is the exchange tab
        // covered above.
        assertEquals("积分转入", ((TextView) firstRow(a, tabs, 0).findViewById(R.id.tv_item_jifen_status)).getText().toString());
        assertEquals("转为余额", ((TextView) firstRow(a, tabs, 1).findViewById(R.id.tv_item_jifen_status)).getText().toString());
        assertEquals("小红", ((TextView) firstRow(a, tabs, 3).findViewById(R.id.tv_item_transfer_account)).getText().toString());
        assertEquals("消费积分转赠", ((TextView) firstRow(a, tabs, 4).findViewById(R.id.tv_item_jifen_status)).getText().toString());
    }

    @Test
    public void couponTabWithoutRecordsShowsTheEmptyImage() {
        loginAs("13800000002");
        // Index 5 opens the coupon tab, which holds no records for this user, so the empty image
        // must show.
        MDetailRecordActivity a = Robolectric.buildActivity(MDetailRecordActivity.class,
                new Intent().putExtra("index", 5)).setup().get();
        View none = current(a).getView().findViewById(R.id.img_none);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
    }

    @Test
    public void teamPerformanceAsChartAndListDirectAndByDate() {
        loginAs("13800000001");
        MTeamScoreActivity a = Robolectric.buildActivity(MTeamScoreActivity.class).setup().get();
        TextView score = (TextView) a.findViewById(R.id.tv_score);
        // The total label stays empty until the answer lands.
        waitFor(() -> score.getText().length() > 0);
        ScoreBarChartView chart = (ScoreBarChartView) ((android.view.ViewGroup) fragment(a, ScoreChartFragment.class)
                .getView().findViewById(R.id.ll_score_root)).getChildAt(0);
        // The chart holds 7 values. The total label shows their sum rounded half up to 2 places
        // with trailing zeros stripped, so 12.50 shows as 12.5 and 12.00 as 12.
        assertEquals(7, chart.getValue().length);
        double week = 0;
        for (double v : chart.getValue()) {
            week += v;
        }
        assertEquals(new BigDecimal(week).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString(), score.getText().toString());
        assertTrue(week > 0);

        // The switch shows the list. The label then shows the sum of every row's tp_num, stripped
        // in the same way.
        tap(a.findViewById(R.id.img_score_switch));
        List<MScoreEntity.Score> rows = scores(a);
        assertTrue(names(rows).contains("bob"));
        BigDecimal day = BigDecimal.ZERO;
        for (MScoreEntity.Score s : rows) {
            day = day.add(new BigDecimal(s.getTp_num()));
        }
        assertEquals(day.stripTrailingZeros().toPlainString(), score.getText().toString());

        // The title-bar right button switches to direct performance, and the user checked here is
        // absent from that list.
        tap(a.findViewById(R.id.tv_right));
        assertEquals("直推业绩", text(a, R.id.tv_title));
        assertTrue(!names(scores(a)).contains("dave"));

        tap(a.findViewById(R.id.img_score_date_select));
        // The year wheel counts from 1900, so item 2010 - 1900 = 110 selects 2010.
        View pop = popup().getContentView();
        ((AreaWheel) pop.findViewById(R.id.wheel_year)).setCurrentItem(2010 - 1900);
        click(pop.findViewById(R.id.fl_pop_sure));
        assertEquals("2010", text(a, R.id.tv_score_year));
        ScoreRecordFragment f = fragment(a, ScoreRecordFragment.class);
        // That year holds no records, so the placeholder shows and the total reads 0.
        waitFor(() -> f.getView().findViewById(R.id.img_none).getVisibility() == View.VISIBLE);
        assertEquals("0", score.getText().toString());
        // After all the switching exactly one fragment is visible, so each switch hides the other
        // fragment rather than stacking them.
        int shown = 0;
        for (Fragment x : a.getSupportFragmentManager().getFragments()) {
            shown += x.isVisible() ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    /**
     * Every name is followed by a comma, so contains matches any substring of the joined names.
     */
    private static String names(List<MScoreEntity.Score> rows) {
        StringBuilder s = new StringBuilder();
        for (MScoreEntity.Score r : rows) {
            s.append(r.getUser_name()).append(',');
        }
        return s.toString();
    }

    /** Rows of the list fragment shown last, once its answer has landed. */
    @SuppressWarnings("unchecked")
    private static List<MScoreEntity.Score> scores(MTeamScoreActivity a) {
        ScoreRecordFragment f = fragment(a, ScoreRecordFragment.class);
        RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.recycle_view);
        // More than one item counts as loaded.
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        return ((BaseQuickAdapter<MScoreEntity.Score, ?>) list.getAdapter()).getData();
    }

    /** Selects the tab and returns its first row once loaded. */
    private static View firstRow(MDetailRecordActivity a, TabLayout tabs, int tab) {
        tabs.getTabAt(tab).select();
        // The tab's fragment view may not exist right after selecting, so this waits for it before
        // looking up the list.
        waitFor(() -> current(a).getView() != null);
        RecyclerView list = (RecyclerView) current(a).getView().findViewById(R.id.recycle_view);
        waitFor(() -> list.getAdapter().getItemCount() > 1 && list.findViewHolderForAdapterPosition(1) != null);
        return list.findViewHolderForAdapterPosition(1).itemView;
    }

    private static Fragment current(MDetailRecordActivity a) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.viewPager);
        waitFor(() -> true);
        // Asks the pager's adapter for the fragment at the current page.
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /** The last added fragment of the class. */
    static <F extends Fragment> F fragment(FragmentActivity a, Class<F> c) {
        waitFor(() -> true);
        F found = null;
        // Keeps the last match, so when several fragments of the class exist the latest added one
        // wins; no match returns null.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                found = c.cast(f);
            }
        }
        return found;
    }

    /** Calls the API as the logged-in user through the app's client. */
    private static void call(String path, String... kv) {
        // user_id and token always come from the user named root, whoever loginAs chose. password
        // is the md5 of the test password unless kv supplies its own, since the pairs are put
        // afterwards. An odd count of kv entries throws at the last key.
        Map<String, String> p = new HashMap<>();
        p.put("user_id", String.valueOf(backend.user("root").id));
        p.put("token", backend.user("root").token);
        p.put("password", Backend.md5("123456"));
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        ApiService api = RetrofitClient.getInstance().createService(ApiService.class);
        // Only two paths are matched by name, and any other path goes to doTransactionC.
        // toBlocking().first() waits for the response before returning.
        Object r = path.equals("user/transferM") ? api.transferUserM(p).toBlocking().first()
                : path.equals("transaction/tranT") ? api.transactionT(p).toBlocking().first()
                : api.doTransactionC(p).toBlocking().first();
        // A code of "1" counts as success; any other code fails the test at once.
        assertEquals("1", ((com.briteren.chaungxinmei.entity.BaseResponse) r).getCode());
    }
}
