/*
 * Robolectric tests of the cart tab, MainActivity at index 3, for carol. Her backend cart is
 * rebuilt by put before each test. The adapter then holds four items: two valid goods, a header
 * for invalid goods at row 2, and the invalid good at row 3. The tests change quantities, select
 * and settle into order confirmation, and delete in manage mode. Each change is checked on screen
 * and in the backend cart, which cart reads under the backend's lock. The back arrow is also
 * tested and depends on a "cart" preference.
 */
package com.briteren.chaungxinmei.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.GoodEntity;
import com.briteren.chaungxinmei.home.detail.GoodDetailActivity;
import com.briteren.chaungxinmei.main.MainActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.mine.order.OrderConfirmActivity;
import com.briteren.chaungxinmei.order.ShopTest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The cart tab (carol's cart). */
public class CartTest extends ShopTest {
    /**
     * Set fresh by openCart before each test.
     */
    private Backend.User carol;
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void openCart() {
        carol = loginAs("13800000004");
        carol.cart.clear();
        // Arguments are id, pid, sid and num. 90001 and 90002 become the valid rows, and 90003
        // sits under the invalid-goods header.
        put(90001, 2, 21, 2);
        put(90002, 6, 61, 30);
        put(90003, 5, 51, 1);
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 3)).setup().get();
        list = (RecyclerView) main.findViewById(R.id.rv_cart);
        // Two valid rows, the header and one invalid row make four items.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
    }

    @Test
    public void changeQuantitySelectAndSettleThenTheOrderRemovesTheRows() {
        assertEquals("天然槐花蜂蜜 500g", rowText(0, R.id.tv_item_good_title));
        assertEquals("失效商品（1）", rowText(2, R.id.tv_header_title));
        // Tapping the invalid row starts nothing.
        click(row(list, 3, R.id.rl_item_good));
        assertNull(nextStarted());
        click(row(list, 0, R.id.rl_item_good));
        // The first row opens the detail screen with its pid, 2, as the id extra.
        assertEquals("2", started(GoodDetailActivity.class).getStringExtra("id"));
        click(row(list, 0, R.id.tv_item_good_plus));
        waitFor(() -> rowText(0, R.id.tv_item_good_num).equals("3"));
        assertEquals(3, cart(90001).num);
        click(row(list, 0, R.id.tv_item_good_minus));
        waitFor(() -> rowText(0, R.id.tv_item_good_num).equals("2"));
        click(row(list, 0, R.id.tv_item_good_minus));
        waitFor(() -> rowText(0, R.id.tv_item_good_num).equals("1"));
        // At quantity 1 minus sends nothing, so the backend count stays 1 without any wait.
        click(row(list, 0, R.id.tv_item_good_minus));
        assertEquals(1, cart(90001).num);

        click(row(list, 0, R.id.img_item_collect));
        // With the single row selected at quantity 1, the total is 39.9 and the settle button
        // counts one item.
        assertEquals("39.9", text(main, R.id.tv_cart_total_cost));
        assertEquals("结算（1）", text(main, R.id.btn_cart_settle));
        click(main.findViewById(R.id.btn_cart_settle));
        Intent next = started(OrderConfirmActivity.class);
        assertEquals("cart", next.getStringExtra("source"));
        GoodEntity good = ((List<GoodEntity>) next.getSerializableExtra("goods")).get(0);
        assertEquals("2", good.getP_type());
        assertEquals("39.90", good.getOd_price());

        carol.addrs.clear();
        // The confirm screen fills the receipt person from carol's default address.
        addAddress(carol, 90010, true, "小红", "浙江省-杭州市-西湖区", "文三路1号");
        final OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class, next).setup().get();
        waitFor(() -> text(confirm, R.id.tv_receipt_person).equals("小红"));
        click(confirm.findViewById(R.id.btn_confirm_sure));
        // Ordering removes the bought good from the backend cart and the list drops to three
        // items, while 90002 keeps its 30.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertNull(cart(90001));
        assertEquals(30, cart(90002).num);
    }

    @Test
    public void manageModeDeletesSelectedRowsAndClearsInvalidGoods() {
        click(row(list, 1, R.id.tv_item_good_plus));
        // No answer is expected, so the test just lets half a second pass. At 30 the plus tap must
        // leave both screen and backend at 30.
        final long answered = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > answered);
        assertEquals("30", rowText(1, R.id.tv_item_good_num));
        assertEquals(30, cart(90002).num);

        // The right title button toggles manage mode: it reads the done text and settle becomes
        // delete.
        click(main.findViewById(R.id.tv_right));
        assertEquals("完成", text(main, R.id.tv_right));
        assertEquals("删除", text(main, R.id.btn_cart_settle));
        click(main.findViewById(R.id.btn_cart_settle));
        // Delete with nothing selected only toasts.
        assertEquals("请先选择商品", ShadowToast.getTextOfLatestToast());
        click(row(list, 1, R.id.img_item_collect));
        click(main.findViewById(R.id.btn_cart_settle));
        assertEquals("确定删除选中的商品吗？", confirmDialog());
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertNull(cart(90002));
        // A completed delete leaves manage mode.
        assertEquals("管理", text(main, R.id.tv_right));

        // With 90002 gone, row 1 is now the invalid-goods header. Its clear action removes 90003
        // and leaves one item.
        click(row(list, 1, R.id.tv_header_clear));
        assertEquals("确定清空失效商品吗？", confirmDialog());
        waitFor(() -> cart(90003) == null && list.getAdapter().getItemCount() == 1);

        click(row(list, 0, R.id.fl_item_good_delete));
        assertEquals("确定删除该商品吗？", confirmDialog());
        // Deleting the last good shows the empty image and empties the backend cart. The right
        // button then returns to its manage text.
        waitFor(() -> main.findViewById(R.id.img_cart_none).getVisibility() == View.VISIBLE);
        assertEquals(0, carol.cart.size());
        click(main.findViewById(R.id.tv_right));
        assertEquals("管理", text(main, R.id.tv_right));
    }

    @Test
    public void aSingleRowDeleteClearsTheSelectionBeforeSettle() {
        click(row(list, 1, R.id.img_item_collect));
        assertEquals("结算（1）", text(main, R.id.btn_cart_settle));
        // Deleting row 0 must also clear the selection made on row 1, so settle loses its count
        // and only toasts.
        click(row(list, 0, R.id.fl_item_good_delete));
        assertEquals("确定删除该商品吗？", confirmDialog());
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("结算", text(main, R.id.btn_cart_settle));
        click(main.findViewById(R.id.btn_cart_settle));
        assertEquals("请先选择商品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBackArrowShowsOnlyWhenOpenedFromAGood() {
        assertEquals(View.GONE, main.findViewById(R.id.fl_back).getVisibility());
        // A "cart" preference of "cart" shows the back arrow. Tapping it resets the preference to
        // "" and finishes the activity.
        PrefsManager.getInstance().getPreferences().edit().putString("cart", "cart").apply();
        MainActivity fromGood = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 3)).setup().get();
        click(fromGood.findViewById(R.id.fl_back));
        assertEquals("", PrefsManager.getInstance().getPreferences().getString("cart", null));
        assertTrue(fromGood.isFinishing());
    }

    private String rowText(int position, int id) {
        return ((TextView) row(list, position, id)).getText().toString();
    }

    private Backend.Cart cart(int id) {
        // Scans carol.cart while holding the backend's lock, since requests change the list from
        // other threads.
        synchronized (backend) {
            for (Backend.Cart c : carol.cart) {
                if (c.id == id) {
                    return c;
                }
            }
            return null;
        }
    }

    /**
     * Appends straight to the backend's cart list, so carol must already be logged in.
     */
    private void put(int id, int pid, int sid, int num) {
        Backend.Cart c = new Backend.Cart();
        c.id = id; c.pid = pid; c.sid = sid; c.num = num;
        carol.cart.add(c);
    }
}
