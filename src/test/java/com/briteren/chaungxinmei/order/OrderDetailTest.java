/*
 * Drives OrderDetailActivity through an order's life, using orders set up on the backend by the
 * ShopTest helpers. It covers an unpaid order with its payment countdown and its pay and cancel
 * buttons. It covers a shipped order with its receipt countdown, its contact links, and a
 * confirm-receipt button that turns it into a completed order offering evaluation. It also covers
 * an expired order that can only be deleted. After each button press the test reads the backend's
 * order record to check the effect, and the private open waits until the order has loaded before
 * any assertion runs.
 */
package com.briteren.chaungxinmei.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.mine.order.CashierDeskActivity;
import com.briteren.chaungxinmei.mine.order.EvaluateActivity;
import com.briteren.chaungxinmei.mine.order.OrderDetailActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** An order's detail, its countdowns and buttons. */
public class OrderDetailTest extends ShopTest {

    @Test
    public void unpaidOrderCountsDownToPayAndCanBeCancelled() {
        Backend.User dave = loginAs("13800000005");
        // Goods "6:61:2" is product 6, size 61, quantity 2; the list test shows one unit at ¥ 128,
        // so the total read below is 2 × 128 = ¥ 256.
        int id = placeOrder(dave, "6:61:2");
        final OrderDetailActivity detail = open(id);
        assertEquals("等待买家付款", text(detail, R.id.tv_order_status));
        assertEquals("剩余付款时间", text(detail, R.id.tv_order_status_time));
        String left = text(detail, R.id.tdv_order_status_time);
        // The payment window starts at 30 minutes; accepting 29:5x covers the seconds spent
        // between placing the order and reading the view.
        assertTrue(left, left.matches("00:(29:5\\d|30:00)"));
        // Advancing the main looper by 60 seconds ticks the countdown, so it must have dropped by
        // one minute.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(text(detail, R.id.tdv_order_status_time).matches("00:(28:5\\d|29:00)"));
        assertEquals("收货地址：北京市北京市东城区长安街1号", text(detail, R.id.tv_receipt_address));
        assertEquals("¥ 256", text(detail, R.id.tv_order_real_cost_yue));
        assertEquals("无", text(detail, R.id.tv_order_remarks));
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.rv_order_info)).getAdapter().getItemCount());

        // On an unpaid order the interact button pays: it opens the cashier with the order id as a
        // string extra.
        click(detail.findViewById(R.id.btn_order_interact));
        Intent cashier = started(CashierDeskActivity.class);
        assertEquals("" + id, cashier.getStringExtra("oid"));
        click(detail.findViewById(R.id.btn_order_handle));
        assertEquals("确定取消该订单吗？", confirmDialog());
        waitFor(detail::isFinishing);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // Confirming the dialog closes the screen and leaves the order's cancel field at 2.
        assertEquals(2, order(dave, id).cancel);
    }

    @Test
    public void shippedOrderCountsDownToReceiptThenOffersEvaluation() {
        Backend.User root = loginAs(Backend.SEED_PHONE);
        int id = shippedOrder(root, "2:21:1");
        final OrderDetailActivity detail = open(id);
        assertEquals("卖家已发货", text(detail, R.id.tv_order_status));
        assertEquals("剩余收货时间", text(detail, R.id.tv_order_status_time));
        // The receipt window is seven days, shown as days plus hh:mm:ss.
        assertTrue(text(detail, R.id.tdv_order_status_time).matches("(6天23:59:5\\d|7天00:00:00)"));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_order_handle).getVisibility());
        // A shipped order shows three info rows, where the unpaid one showed one.
        assertEquals(3, ((RecyclerView) detail.findViewById(R.id.rv_order_info)).getAdapter().getItemCount());
        click(detail.findViewById(R.id.ll_order_contact_phone));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        click(detail.findViewById(R.id.ll_order_contact_chat));
        final Intent[] chat = new Intent[1];
        // The chat screen starts asynchronously, so the test polls until an intent arrives; the
        // one-element array lets the lambda store it.
        waitFor(() -> (chat[0] = nextStarted()) != null);
        assertEquals("2", chat[0].getData().getQueryParameter("targetId"));

        click(detail.findViewById(R.id.btn_order_interact));
        waitFor(detail::isFinishing);
        assertEquals("已确认收货", ShadowToast.getTextOfLatestToast());
        // Confirming receipt sets status 4 and closes the screen; reopening the same id then shows
        // the completed state.
        assertEquals(4, order(root, id).status);

        OrderDetailActivity done = open(id);
        assertEquals("交易完成", text(done, R.id.tv_order_status));
        assertEquals("删除订单", text(done, R.id.btn_order_handle));
        click(done.findViewById(R.id.btn_order_interact));
        Intent evaluate = started(EvaluateActivity.class);
        assertEquals("" + id, evaluate.getStringExtra("oid"));
    }

    @Test
    public void expiredOrderCanOnlyBeDeletedAndAMissingOneCloses() {
        Backend.User dave = loginAs("13800000005");
        int id = placeOrder(dave, "6:61:1");
        // Setting expire one second in the past makes the screen treat the order as automatically
        // cancelled.
        order(dave, id).expire = System.currentTimeMillis() - 1000;
        final OrderDetailActivity detail = open(id);
        assertEquals("订单已自动取消", text(detail, R.id.tv_order_status_time));
        assertEquals("已失效", text(detail, R.id.tv_order_status2));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_order_interact).getVisibility());
        click(detail.findViewById(R.id.btn_order_handle));
        assertEquals("确定删除该订单吗？", confirmDialog());
        waitFor(detail::isFinishing);
        assertTrue(order(dave, id).deleted);

        // The order is now deleted, so opening its id again makes the screen toast that it does
        // not exist and finish.
        final OrderDetailActivity missing = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("oid", "" + id)).setup().get();
        waitFor(missing::isFinishing);
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
    }

    private static OrderDetailActivity open(int id) {
        final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("oid", "" + id)).setup().get();
        // The order number appears only once the order has loaded, so assertions made after open
        // see real data.
        waitFor(() -> text(detail, R.id.tv_order_number).length() > 0);
        return detail;
    }
}
