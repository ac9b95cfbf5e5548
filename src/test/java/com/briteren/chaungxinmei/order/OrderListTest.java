/*
 * Exercises the order list screens through their status tabs: OrderActivity for ordinary orders
 * and OrderYiyeActivity for orders placed through doYOrder. Each test sets up orders on the
 * backend with the ShopTest helpers or direct posts, then opens a screen on one tab through the
 * private open. It then clicks a row or its buttons and checks the screen started, the toast, the
 * backend order record and the list contents. Rows are read from position 1 because position 0 of
 * each list is a header, which is also why open waits for more than one adapter item.
 */
package com.briteren.chaungxinmei.order;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.GoodEntity;
import com.briteren.chaungxinmei.entity.OrderEntity;
import com.briteren.chaungxinmei.mine.order.CashierDeskActivity;
import com.briteren.chaungxinmei.mine.order.EvaluateActivity;
import com.briteren.chaungxinmei.mine.order.EvaluateGoodActivity;
import com.briteren.chaungxinmei.mine.order.OrderActivity;
import com.briteren.chaungxinmei.mine.order.OrderDetailActivity;
import com.briteren.chaungxinmei.mine.order.OrderYiyeActivity;

import java.util.List;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Order lists by status and their buttons. */
public class OrderListTest extends ShopTest {

    @Test
    public void unpaidOrderOpensDetailAndCashierAndCanBeCancelled() {
        Backend.User dave = loginAs("13800000005");
        int id = placeOrder(dave, "6:61:1");
        // Tab index 1 with type "1" holds orders awaiting payment, where one unit of product 6
        // shows a total of ¥ 128.
        final RecyclerView list = open(OrderActivity.class, 1, "1");
        assertEquals("订单编号：" + order(dave, id).sn, text(row(list, 1, 0), R.id.tv_item_order_number));
        assertEquals("待付款", text(row(list, 1, 0), R.id.tv_item_order_status));
        assertEquals("¥ 128", text(row(list, 1, 0), R.id.tv_item_order_total_cost));
        click(row(list, 1, 0));
        started(OrderDetailActivity.class);
        click(row(list, 1, R.id.btn_item_order_interact));
        Intent cashier = started(CashierDeskActivity.class);
        assertEquals("" + id, cashier.getStringExtra("oid"));

        // The count is taken before cancelling so the test can check that the row left the list in
        // place.
        int before = list.getAdapter().getItemCount();
        click(row(list, 1, R.id.btn_item_order_handle));
        assertEquals("确定取消该订单吗？", confirmDialog());
        waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, order(dave, id).cancel);
        assertEquals(before - 1, list.getAdapter().getItemCount());
    }

    @Test
    public void payingFromTheListTakesTheOrderOffThePayTab() {
        Backend.User root = loginAs(Backend.SEED_PHONE);
        // Storing the MD5 of the seed pay password on the user is what lets the seed password
        // typed into the popup below pay.
        root.payPw = Backend.md5(Backend.SEED_PAY_PASSWORD);
        final int id = placeOrder(root, "2:21:1");
        final RecyclerView list = open(OrderActivity.class, 1, "1");
        click(row(list, 1, R.id.btn_item_order_interact));
        // The cashier is built from the intent the list started, and it is ready once its three
        // payment ways have loaded.
        final CashierDeskActivity cashier = Robolectric.buildActivity(CashierDeskActivity.class, nextStarted()).setup().get();
        waitFor(() -> ((RecyclerView) cashier.findViewById(R.id.rv_pay_way)).getAdapter().getItemCount() == 3);
        click(cashier.findViewById(R.id.btn_pay_sure));
        payPassword(Backend.SEED_PAY_PASSWORD);
        waitFor(cashier::isFinishing);
        // This passes only once no row carries the order id, so it checks that the list refreshed
        // after the cashier closed; status 2 then confirms the payment on the backend.
        waitFor(() -> {
            for (Object o : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
                if (((OrderEntity) o).getOrder_id().equals("" + id)) {
                    return false;
                }
            }
            return true;
        });
        assertEquals(2, order(root, id).status);
    }

    @Test
    public void receiptThenEvaluateAndDelete() {
        Backend.User root = loginAs(Backend.SEED_PHONE);
        int id = shippedOrder(root, "2:21:1");
        // Tab 3 lists shipped orders awaiting receipt; confirming receipt there sets status 4, and
        // tab 4 then lists the order with an evaluate button.
        RecyclerView list = open(OrderActivity.class, 3, "3");
        assertEquals("待收货", text(row(list, 1, 0), R.id.tv_item_order_status));
        click(row(list, 1, R.id.btn_item_order_interact));
        waitFor(() -> "已确认收货".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, order(root, id).status);

        list = open(OrderActivity.class, 4, "4");
        assertEquals("评价", text(row(list, 1, 0), R.id.btn_item_order_interact));
        click(row(list, 1, R.id.btn_item_order_interact));
        Intent evaluate = started(EvaluateActivity.class);
        assertEquals("" + id, evaluate.getStringExtra("oid"));
        // For a single-good order the evaluate screen receives that good as a serializable extra,
        // here product 2.
        assertEquals("天然槐花蜂蜜 500g", ((GoodEntity) evaluate.getSerializableExtra("good")).getP_title());
        click(row(list, 1, R.id.btn_item_order_handle));
        assertEquals("确定删除该订单吗？", confirmDialog());
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(true, order(root, id).deleted);
    }

    @Test
    public void anOrderOfSeveralGoodsIsEvaluatedGoodByGood() {
        Backend.User root = loginAs(Backend.SEED_PHONE);
        receivedOrder(root, "2:21:1,6:61:1");
        // receivedOrder has already confirmed receipt, so this two-good order shows on tab 0 as
        // awaiting evaluation.
        RecyclerView list = open(OrderActivity.class, 0, "0");
        assertEquals("待评价", text(row(list, 1, 0), R.id.tv_item_order_status));
        click(row(list, 1, R.id.btn_item_order_interact));
        // With more than one good, the button opens EvaluateGoodActivity with the whole list
        // instead of EvaluateActivity.
        Intent next = started(EvaluateGoodActivity.class);
        assertEquals(2, ((List<?>) next.getSerializableExtra("goods")).size());
    }

    @Test
    public void couponOrdersListInTheYiyeScreenAndAnEmptyTabShowsThePicture() {
        Backend.User root = loginAs(Backend.SEED_PHONE);
        root.payPw = Backend.md5(Backend.SEED_PAY_PASSWORD);
        post("order/doYOrder", "user_id", "" + root.id, "token", root.token, "consignee", "张三", "mobile", root.mobile, "area", "北京市-北京市-东城区",
                "address", "长安街1号", "goods", "{\"p_id\":\"4\",\"size_id\":\"41\",\"od_num\":\"1\"}", "password", root.payPw);
        // The doYOrder order shows on the yiye screen's type "1" tab as awaiting shipment. Its
        // cost appears in the coupon field and the cash total view is hidden.
        RecyclerView list = open(OrderYiyeActivity.class, 0, "1");
        assertEquals("待发货", text(row(list, 1, 0), R.id.tv_item_order_status));
        assertEquals("80", text(row(list, 1, 0), R.id.tv_item_order_total_cost_coupon));
        assertEquals(View.GONE, row(list, 1, R.id.tv_item_order_total_cost).getVisibility());

        // This user has no orders, so tab 2 stays empty; open returns once the picture beside the
        // list is visible.
        loginAs("13800000002");
        final RecyclerView empty = open(OrderActivity.class, 2, "2");
        assertEquals(View.VISIBLE, ((View) empty.getParent().getParent()).findViewById(R.id.img_none).getVisibility());
    }

    @Test
    public void laterPagesOfATabKeepTheScreensOwnOrders() {
        Backend.User root = loginAs(Backend.SEED_PHONE);
        // The balance is raised by 1000000 so the three balance payments below can go through.
        root.t += 1000000;
        root.payPw = Backend.md5(Backend.SEED_PAY_PASSWORD);
        for (int i = 0; i < 3; i++) {
            post("order/yuePay", "user_id", "" + root.id, "token", root.token, "order_id", "" + placeOrder(root, "2:21:1"), "password", root.payPw);
        }
        post("order/doYOrder", "user_id", "" + root.id, "token", root.token, "consignee", "张三", "mobile", root.mobile, "area", "北京市-北京市-东城区",
                "address", "长安街1号", "goods", "{\"p_id\":\"4\",\"size_id\":\"41\",\"od_num\":\"1\"}", "password", root.payPw);
        int toShip = 0;
        // The expected rows are this user's orders of type 2 with status 2, cancel still 1, and
        // not deleted; the doYOrder order counts only if its fields match these.
        for (Backend.Order o : backend.orders(root.id)) if (o.type == 2 && o.status == 2 && o.cancel == 1 && !o.deleted) toShip++;
        final RecyclerView list = open(OrderActivity.class, 2, "2");
        // Opening the yiye screen on its own type "2" tab loads a second list for the same user,
        // and the cash screen's list must not take its rows.
        open(OrderYiyeActivity.class, 1, "2");
        // row is called only to lay out and bind the list; the wait then requires its data to
        // settle at exactly the expected count.
        row(list, 1, 0);
        final int expected = toShip;
        waitFor(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == expected);
    }

    /** Opens the order screen on a tab; returns the list of the tab whose type argument is given. */
    private static RecyclerView open(Class<? extends FragmentActivity> screen, int index, String type) {
        // The index extra picks the tab the screen opens on. The fragments are then searched by
        // their type argument, which need not equal the index, as the yiye screen's index 0 with
        // type "1" shows.
        FragmentActivity activity = Robolectric.buildActivity(screen, new Intent().putExtra("index", index)).setup().get();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.equals(f.getArguments().getString("type"))) {
                final RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.recycle_view);
                final View none = f.getView().findViewById(R.id.img_none);
                // Waiting for a second adapter item past the header, or for the empty picture,
                // means the tab's first load has finished either way.
                waitFor(() -> list.getAdapter().getItemCount() > 1 || none.getVisibility() == View.VISIBLE);
                return list;
            }
        }
        throw new AssertionError("no tab " + type);
    }

}
