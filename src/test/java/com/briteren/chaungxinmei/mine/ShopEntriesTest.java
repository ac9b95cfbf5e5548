/*
 * Drives the Mine tab's entries as user 0001: collections, followed shops, my shop, the HDan list
 * and BP. fromMineTab logs in, clicks an entry and returns the started intent, and the screen is
 * then built from it. row forces a layout so list rows exist. collect swaps the user's collects
 * for seeded pairs and returns the old list so finally can restore it. confirm checks the latest
 * dialog's prompt and presses confirm, and ProfileTest and SecurityTest reuse it. Waits cover the
 * lists filled by server answers, and the asserts that follow read both the list adapter and the
 * shared backend user.
 */
package com.briteren.chaungxinmei.mine;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briteren.chaungxinmei.AppTest;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.home.detail.GoodDetailActivity;
import com.briteren.chaungxinmei.mine.jifen.MBPActivity;
import com.briteren.chaungxinmei.mine.jifen.MDetailRecordActivity;
import com.briteren.chaungxinmei.mine.order.MHDanActivity;
import com.briteren.chaungxinmei.mine.order.MHDanDetailActivity;
import com.briteren.chaungxinmei.mine.shop.MShopActivity;
import com.briteren.chaungxinmei.mine.shop.MShopBillActivity;
import com.briteren.chaungxinmei.mine.shop.MShopGoodActivity;
import com.briteren.chaungxinmei.mine.shop.MShopQrcodeActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The Mine tab entries that had no listener: collections, followed shops, my shop, HDan and BP. */
public class ShopEntriesTest extends AppTest {

    /**
     * Logs in first, so the Mine tab shows that user's data before the entry is clicked.
     */
    private static Intent fromMineTab(String phone, int id) {
        loginAs(phone);
        click(MineTabTest.mineTab().findViewById(id));
        return nextStarted();
    }

    /**
     * A RecyclerView in a test has no view holders until it is measured and laid out. The fixed
     * 480 by 4000 size lays out rows well below the first screen. A position that is still not
     * laid out gives a null holder, and reading itemView then throws.
     */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Each product p becomes the pair {9000 + p, p}, so collect(u, 1, 2) adds {9001, 1} and {9002,
     * 2}. The copy is taken before clearing so the caller can restore it.
     */
    private static List<int[]> collect(Backend.User u, int... products) {
        List<int[]> before = new ArrayList<>(u.collects);
        u.collects.clear();
        for (int p : products) u.collects.add(new int[]{9000 + p, p});
        return before;
    }

    /**
     * Fails when the latest dialog's prompt differs from the expected one, then presses its
     * confirm button.
     */
    static void confirm(String prompt) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(prompt, ProfileTest.text(dialog.getWindow().getDecorView(), R.id.tv_dialog_prompt));
        click(dialog.findViewById(R.id.btn_dialog_confirm));
    }

    @Test
    public void collectionsOpenCancelAndBatchDelete() {
        final Backend.User u = backend.user(1);
        List<int[]> seeded = collect(u, 5, 1, 2, 3); // 5 is offline; the list shows the latest first
        try {
            final MCollectActivity c = Robolectric.buildActivity(MCollectActivity.class, fromMineTab("13800000001", R.id.ll_mine_collect)).setup().get();
            final RecyclerView list = (RecyclerView) c.findViewById(R.id.recycle_view);
            // At least four rows are waited for before reading positions 0 to 3.
            waitFor(() -> list.getAdapter().getItemCount() >= 4);
            click(row(list, 0));
            Intent detail = nextStarted();
            assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());
            // Row 0 is the latest collection, product 3, and its detail screen gets the id as the
            // string "3".
            assertEquals("3", detail.getStringExtra("id"));
            // Row 3 is offline product 5, so clicking it offers to cancel that collection instead
            // of opening details, leaving three rows.
            click(row(list, 3));
            confirm(c.getString(R.string.prompt_collect_nouse_cancel));
            waitFor(() -> list.getAdapter().getItemCount() == 3);
            // The row's own delete button removes product 3 after a confirm, leaving two rows and
            // two collects on the backend.
            click(row(list, 0).findViewById(R.id.fl_item_good_delete));
            confirm(c.getString(R.string.prompt_good_delete));
            waitFor(() -> list.getAdapter().getItemCount() == 2);
            assertEquals(2, u.collects.size());
            assertEquals(c.getString(R.string.prompt_collect_cancel_success), ShadowToast.getTextOfLatestToast());

            // The right title button enters edit mode and shows the select and delete bar.
            click(c.findViewById(R.id.tv_right));
            assertEquals(View.VISIBLE, c.findViewById(R.id.fl_collect_handle).getVisibility());
            // Select all followed by delete removes every remaining row and shows the empty image.
            click(c.findViewById(R.id.tv_collect_select_all));
            click(c.findViewById(R.id.btn_collect_delete));
            confirm(c.getString(R.string.prompt_good_selected_delete));
            waitFor(() -> c.findViewById(R.id.img_none).getVisibility() == View.VISIBLE);
            assertEquals(0, list.getAdapter().getItemCount());
            assertEquals(0, u.collects.size());
        } finally {
            u.collects.clear();
            u.collects.addAll(seeded);
        }
    }

    @Test
    public void batchDeleteAfterDeletingARowAboveTheSelectionDeletesTheSelectedOne() {
        final Backend.User u = backend.user(1);
        List<int[]> seeded = collect(u, 1, 2, 3); // shown as 3, 2, 1
        try {
            final MCollectActivity c = Robolectric.buildActivity(MCollectActivity.class, fromMineTab("13800000001", R.id.ll_mine_collect)).setup().get();
            final RecyclerView list = (RecyclerView) c.findViewById(R.id.recycle_view);
            waitFor(() -> list.getAdapter().getItemCount() == 3);
            click(c.findViewById(R.id.tv_right));
            // In edit mode, row 1 (product 2) is selected.
            click(row(list, 1).findViewById(R.id.img_item_collect));
            // Row 0 (product 3) is then deleted on its own, which moves the selected product up to
            // position 0.
            click(row(list, 0).findViewById(R.id.fl_item_good_delete));
            confirm(c.getString(R.string.prompt_good_delete));
            waitFor(() -> list.getAdapter().getItemCount() == 2);
            click(c.findViewById(R.id.btn_collect_delete));
            confirm(c.getString(R.string.prompt_good_selected_delete));
            // The batch delete must remove product 2, the one selected, leaving only product 1 in
            // both the list and the backend.
            waitFor(() -> list.getAdapter().getItemCount() == 1);
            assertEquals(1, u.collects.size());
            assertEquals(1, u.collects.get(0)[1]);
            assertEquals(backend.product(1).title, ProfileTest.text(row(list, 0), R.id.tv_item_good_title));
        } finally {
            u.collects.clear();
            u.collects.addAll(seeded);
        }
    }

    @Test
    public void followedShopsDeleteBySelectedShop() {
        final Backend.User u = backend.user(1);
        List<int[]> seeded = collect(u, 1, 2, 3); // shops 1, 2, 1
        try {
            final MShopConcernedActivity s = Robolectric.buildActivity(MShopConcernedActivity.class, fromMineTab("13800000001", R.id.ll_mine_concerned_shop)).setup().get();
            final RecyclerView list = (RecyclerView) s.findViewById(R.id.recycle_view);
            waitFor(() -> list.getAdapter().getItemCount() == 4); // header and three rows
            // Row 2 is the second shop row after the header.
            assertEquals("优选好物店", ProfileTest.text(row(list, 2), R.id.tv_item_shop_name));
            click(s.findViewById(R.id.tv_right));
            // Selecting that shop and batch-deleting removes one row and leaves two of the three
            // collect pairs on the backend.
            click(row(list, 2).findViewById(R.id.img_item_shop_select));
            click(s.findViewById(R.id.btn_collect_delete));
            confirm(s.getString(R.string.prompt_good_selected_delete));
            waitFor(() -> list.getAdapter().getItemCount() == 3);
            assertEquals(2, u.collects.size());
        } finally {
            u.collects.clear();
            u.collects.addAll(seeded);
        }
    }

    @Test
    public void myShopGoodsBillAndQrCode() {
        MShopActivity shop = Robolectric.buildActivity(MShopActivity.class, fromMineTab("13800000001", R.id.img_mine_shop)).setup().get();
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing()); // the loading spinner closes once the data is shown
        RecyclerView manage = (RecyclerView) shop.findViewById(R.id.rv_shop);
        // Row 0 of the manage list opens the goods screen.
        click(row(manage, 0));
        final MShopGoodActivity goods = Robolectric.buildActivity(MShopGoodActivity.class, nextStarted()).setup().get();
        final RecyclerView onSale = (RecyclerView) goods.findViewById(R.id.recycle_view);
        // Row 1 of the on-sale list offers pull off.
        assertEquals(goods.getString(R.string.tv_good_pull_off), ProfileTest.text(row(onSale, 1), R.id.tv_item_good_handle));
        click(row(onSale, 1).findViewById(R.id.fl_item_good_handle));
        confirm(goods.getString(R.string.prompt_good_pull_off));
        // The success toast shows and the loading dialog is closed after the pull-off answer.
        assertEquals(goods.getString(R.string.tv_pull_off_success), ShadowToast.getTextOfLatestToast());
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
        // After pulling off, row 1 shows this title.
        assertEquals("这是我回购的H单的商品名称，快点进来看看吧1", ProfileTest.text(row(onSale, 1), R.id.tv_item_good_title));
        TabLayout tabs = (TabLayout) goods.findViewById(R.id.tabLayout);
        // Selecting the second tab and idling the main looper lets its fragment build its view,
        // and the list is taken from the second fragment.
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        RecyclerView pulledOff = (RecyclerView) goods.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.recycle_view);
        // Row 7 of the pulled-off list is put back on sale through its handle and a confirm
        // dialog.
        click(row(pulledOff, 7).findViewById(R.id.fl_item_good_handle));
        confirm(goods.getString(R.string.prompt_good_put_on));
        assertEquals(goods.getString(R.string.tv_put_on_success), ShadowToast.getTextOfLatestToast());
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
        // The pulled-off adapter's data holds six items after the put-on.
        assertEquals(6, ((BaseQuickAdapter) pulledOff.getAdapter()).getData().size());

        // Row 2 of the manage list opens the bill screen.
        click(row(manage, 2));
        MShopBillActivity bill = Robolectric.buildActivity(MShopBillActivity.class, nextStarted()).setup().get();
        ((TabLayout) bill.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // On the third bill tab the line container shows and the income summary is hidden.
        assertEquals(View.VISIBLE, bill.findViewById(R.id.fl_shop_income_line).getVisibility());
        assertEquals(View.GONE, bill.findViewById(R.id.ll_shop_income).getVisibility());
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());

        // The QR icon on the shop screen opens the collection QR screen, which shows its own
        // title.
        click(shop.findViewById(R.id.img_shop_qrcode));
        MShopQrcodeActivity qr = Robolectric.buildActivity(MShopQrcodeActivity.class, nextStarted()).setup().get();
        assertEquals(qr.getString(R.string.title_qrcode_gather), text(qr, R.id.tv_title));
    }

    @Test
    public void hdanTabsAndDetail() {
        MHDanActivity h = Robolectric.buildActivity(MHDanActivity.class, fromMineTab("13800000001", R.id.ll_mine_hdan)).setup().get();
        TabLayout tabs = (TabLayout) h.findViewById(R.id.tabLayout);
        // The HDan screen has an on-going tab and a finished tab, in that order.
        assertEquals(h.getString(R.string.tab_hdan_on), tabs.getTabAt(0).getText().toString());
        assertEquals(h.getString(R.string.tab_hdan_finish), tabs.getTabAt(1).getText().toString());
        ViewPager pager = (ViewPager) h.findViewById(R.id.viewPager);
        // The first page's list is reached through the pager's first child view.
        RecyclerView list = (RecyclerView) pager.getChildAt(0).findViewById(R.id.recycle_view);
        // Row 1 of that list opens MHDanDetailActivity.
        click(row(list, 1));
        Intent detail = nextStarted();
        assertEquals(MHDanDetailActivity.class.getName(), detail.getComponent().getClassName());
        Robolectric.buildActivity(MHDanDetailActivity.class, detail).setup();
        // The detail screen closes its loading dialog once built.
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bpTilesAndDetailRecord() {
        MBPActivity bp = Robolectric.buildActivity(MBPActivity.class, fromMineTab("13800000001", R.id.ll_mine_bp)).setup().get();
        RecyclerView tiles = (RecyclerView) bp.findViewById(R.id.recycle_view);
        // The BP screen shows six tiles, and the loading dialog is closed.
        assertEquals(6, tiles.getAdapter().getItemCount());
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
        // The first tile shows the value 201448.
        assertEquals("201448", ProfileTest.text(row(tiles, 0), R.id.tv_item_bp));
        // The right title button opens the detail record screen.
        click(bp.findViewById(R.id.tv_right));
        assertEquals(MDetailRecordActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
