/*
 * Tests of the cashier screen cover an order placed on the backend and paid from the account with
 * the pay password, Alipay and WeChat ending unpaid, an order paid elsewhere meanwhile, and
 * leaving the screen. open builds the screen from the oid extra and an optional source, then waits
 * for the three pay-way rows, so every test starts with the ways loaded. Order state is checked
 * through order(user, id).status, which these assertions expect to be 1 while unpaid and 2 once
 * paid. Amounts on the backend are in cents: 3990 is shown as 39.90.
 */
package com.briteren.chaungxinmei.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.mine.order.CashierDeskActivity;
import com.briteren.chaungxinmei.mine.order.OrderDetailActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The cashier. */
public class CashierTest extends ShopTest {

    @Test
    public void balancePaymentWithThePayPasswordPaysTheOrder() {
        Backend.User root = loginAs(Backend.SEED_PHONE);
        // The stored value is the md5 of the seed password, so typing the seed password in the
        // dialog matches it.
        root.payPw = Backend.md5(Backend.SEED_PAY_PASSWORD);
        int id = placeOrder(root, "2:21:1");
        final CashierDeskActivity cashier = open(id, "confirm");
        // Read before paying so the deduction can be checked afterwards.
        long balance = root.t;
        assertEquals("39.90", text(cashier, R.id.tv_pay_money));

        click(cashier.findViewById(R.id.btn_pay_sure));
        // Dismissing the password dialog with no input cancels the payment.
        payPassword(null);
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());

        // Advances the main looper clock by one second before the same button is clicked again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(cashier.findViewById(R.id.btn_pay_sure));
        payPassword("111111");
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password leaves the order at status 1.
        assertEquals(1, order(root, id).status);

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(cashier.findViewById(R.id.btn_pay_sure));
        payPassword(Backend.SEED_PAY_PASSWORD);
        waitFor(cashier::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // On success the cashier opens the order detail with the id as a string extra.
        Intent next = started(OrderDetailActivity.class);
        assertEquals("" + id, next.getStringExtra("oid"));
        assertEquals(2, order(root, id).status);
        // The value read into balance drops by exactly the order amount, 3990.
        assertEquals(balance - 3990, root.t);
        // The payment is appended last in the ledger as a type-2 entry with a negative amount.
        Backend.Entry entry = root.ledger.get(root.ledger.size() - 1);
        assertEquals(2, entry.type);
        assertEquals(-3990, entry.amt);
    }

    @Test
    public void alipayAndWechatEndUnpaid() {
        Backend.User carol = loginAs("13800000004");
        // Zeroing t makes row 0 show its not-enough marker.
        carol.t = 0;
        int id = placeOrder(carol, "2:21:1");
        final CashierDeskActivity cashier = open(id, null);
        RecyclerView ways = (RecyclerView) cashier.findViewById(R.id.rv_pay_way);
        assertEquals(View.VISIBLE, row(ways, 0, R.id.tv_item_pay_yue_not_enough).getVisibility());
        // After row 0 is clicked, row 1 is expected to be the Alipay way.
        click(row(ways, 0, 0));
        assertEquals("支付宝支付", text(row(ways, 1, 0), R.id.tv_item_pay));

        click(cashier.findViewById(R.id.btn_pay_sure));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // The backend keeps alipay as the order's payIntent even though the payment failed.
        assertEquals("alipay", order(carol, id).payIntent);

        click(row(ways, 2, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(cashier.findViewById(R.id.btn_pay_sure));
        // The WeChat toast appears synchronously, and the order stays unpaid with the cashier
        // still open.
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals(1, order(carol, id).status);
        assertFalse(cashier.isFinishing());
    }

    @Test
    public void anOrderPaidMeanwhileClosesTheCashierAndBackAsksFirst() {
        Backend.User root = loginAs(Backend.SEED_PHONE);
        root.payPw = Backend.md5(Backend.SEED_PAY_PASSWORD);
        int id = placeOrder(root, "2:21:1");
        final CashierDeskActivity cashier = open(id, null);
        // Paying through the API directly leaves the open cashier with an order that is already
        // paid.
        post("order/yuePay", "user_id", "" + root.id, "token", root.token, "order_id", "" + id, "password", root.payPw);
        click(cashier.findViewById(R.id.btn_pay_sure));
        payPassword(Backend.SEED_PAY_PASSWORD);
        // The server's refusal shows a confirm dialog with this text and closes the cashier.
        assertEquals("订单已失效或已支付", confirmDialog());
        assertTrue(cashier.isFinishing());

        // With source "confirm", back first asks, and confirming opens the order detail.
        final CashierDeskActivity fromConfirm = open(placeOrder(root, "2:21:1"), "confirm");
        click(fromConfirm.findViewById(R.id.fl_back));
        assertEquals("是否离开支付页面", confirmDialog());
        started(OrderDetailActivity.class);
        assertTrue(fromConfirm.isFinishing());
    }

    private static CashierDeskActivity open(int id, String source) {
        Intent intent = new Intent().putExtra("oid", "" + id);
        if (source != null) {
            intent.putExtra("source", source);
        }
        final CashierDeskActivity cashier = Robolectric.buildActivity(CashierDeskActivity.class, intent).setup().get();
        final RecyclerView ways = (RecyclerView) cashier.findViewById(R.id.rv_pay_way);
        // Three rows means the pay ways have loaded.
        waitFor(() -> ways.getAdapter().getItemCount() == 3);
        return cashier;
    }

}
