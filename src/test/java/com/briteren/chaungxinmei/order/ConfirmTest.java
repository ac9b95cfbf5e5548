/*
 * Tests of the order-confirmation screen are fed one good at a time through a Serializable list
 * under the "goods" extra. They cover the default address with gem deduction and a remark, picking
 * an address when none exists, editing or deleting the shown address, coupon goods paid with the
 * pay password, and the prompt to set a pay password when none exists. Each test confirms the
 * order and then reads the created order back from the backend by the oid in the Intent that
 * confirming started, comparing amounts in cents. Tests change a shared user's gems, addresses or
 * pay password before opening the screen, so the screen loads those values.
 */
package com.briteren.chaungxinmei.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.GoodEntity;
import com.briteren.chaungxinmei.mine.order.CashierDeskActivity;
import com.briteren.chaungxinmei.mine.order.OrderConfirmActivity;
import com.briteren.chaungxinmei.mine.order.OrderDetailActivity;
import com.briteren.chaungxinmei.mine.setting.AddressHandleActivity;
import com.briteren.chaungxinmei.mine.setting.AddressReceiptActivity;
import com.briteren.chaungxinmei.mine.setting.PassSetActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Confirm an order (and the pick of an address for it). */
public class ConfirmTest extends ShopTest {

    @Test
    public void defaultAddressGemDeductionAndRemarkMakeTheOrder() {
        Backend.User root = loginAs(Backend.SEED_PHONE);
        // 50 gems is enough to cover the 39.00 deduction shown below.
        root.gems = 50;
        final OrderConfirmActivity confirm = open(good("2", "21", "2", "39.90"));
        waitFor(() -> text(confirm, R.id.tv_receipt_person).equals("张三") && text(confirm, R.id.tv_gem_equal).equals("39.00"));
        assertEquals("收货地址：广东省深圳市南山区科技园1号", text(confirm, R.id.tv_receipt_address));
        // The total drops trailing zeros, so 39.90 shows as "39.9".
        assertEquals("¥ 39.9", text(confirm, R.id.tv_confirm_total_cost));
        click(confirm.findViewById(R.id.img_gem_select));
        // Selecting gems takes 39.00 off 39.90, leaving 0.9.
        assertEquals("¥ 0.9", text(confirm, R.id.tv_confirm_total_cost));
        ((EditText) confirm.findViewById(R.id.et_good_remark)).setText("尽快发货");
        click(confirm.findViewById(R.id.btn_confirm_sure));
        waitFor(confirm::isFinishing);

        Intent next = started(CashierDeskActivity.class);
        // The cashier gets source "confirm", which makes its back button ask before leaving.
        assertEquals("confirm", next.getStringExtra("source"));
        Backend.Order o = order(root, Integer.parseInt(next.getStringExtra("oid")));
        assertEquals("尽快发货", o.remarks);
        // Amounts are in cents: a 3900 discount and 90 left to pay, and 39 gems spent takes the
        // count from 50 to 11.
        assertEquals(3900, o.discount);
        assertEquals(90, o.real);
        assertEquals("张三", o.consignee);
        assertEquals(11, root.gems);
    }

    @Test
    public void withoutAddressItAsksForOneAndUsesThePickedOne() {
        Backend.User dave = loginAs("13800000005");
        // With the user's addresses cleared, the screen shows the no-address panel.
        dave.addrs.clear();
        final OrderConfirmActivity confirm = open(good("6", "61", "2", "128.00"));
        waitFor(() -> confirm.findViewById(R.id.fl_receipt_none).getVisibility() == View.VISIBLE);
        click(confirm.findViewById(R.id.btn_confirm_sure));
        assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());

        // The address is added on the backend after the screen loaded, so only the receipt list
        // opened next can show it.
        addAddress(dave, 90020, false, "小刚", "上海市-上海市-徐汇区", "漕溪路2号");
        click(confirm.findViewById(R.id.fl_receipt_none));
        Intent pick = started(AddressReceiptActivity.class);
        final AddressReceiptActivity receipt = Robolectric.buildActivity(AddressReceiptActivity.class, pick).setup().get();
        final RecyclerView list = (RecyclerView) receipt.findViewById(R.id.recycle_view);
        // With one address on the server the list holds two rows, and the address is at row 1.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        click(row(list, 1, 0));
        // Picking a row finishes the list and fills the confirm screen with that address.
        assertTrue(receipt.isFinishing());
        assertEquals("小刚", text(confirm, R.id.tv_receipt_person));
        // The dashes of the stored area are dropped for display but kept on the order.
        assertEquals("收货地址：上海市上海市徐汇区漕溪路2号", text(confirm, R.id.tv_receipt_address));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(confirm.findViewById(R.id.btn_confirm_sure));
        waitFor(confirm::isFinishing);
        Backend.Order o = order(dave, Integer.parseInt(nextStarted().getStringExtra("oid")));
        assertEquals("上海市-上海市-徐汇区", o.area);
        assertEquals("漕溪路2号", o.address);
    }

    @Test
    public void editingOrDeletingTheShownAddressUpdatesTheOrder() {
        Backend.User dave = loginAs("13800000005");
        dave.addrs.clear();
        // Marked as default, this address is shown without a pick.
        addAddress(dave, 90022, true, "小刚", "上海市-上海市-黄浦区", "南京东路1号");
        final OrderConfirmActivity confirm = open(good("6", "61", "2", "128.00"));
        waitFor(() -> text(confirm, R.id.tv_receipt_person).equals("小刚"));
        click(confirm.findViewById(R.id.fl_receipt));
        final AddressReceiptActivity receipt = Robolectric.buildActivity(AddressReceiptActivity.class, nextStarted()).setup().get();
        final RecyclerView list = (RecyclerView) receipt.findViewById(R.id.recycle_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // The edit form is started from the receipt list, and saving it updates the confirm screen
        // that is still open.
        click(row(list, 1, R.id.tv_item_address_edit));
        final AddressHandleActivity form = Robolectric.buildActivity(AddressHandleActivity.class, nextStarted()).setup().get();
        ((EditText) form.findViewById(R.id.et_address_name)).setText("刚子");
        click(form.findViewById(R.id.tv_right));
        waitFor(form::isFinishing);
        assertEquals("刚子", text(confirm, R.id.tv_receipt_person));

        // Deleting the shown address after the dialog makes the confirm screen fall back to the
        // no-address panel.
        click(row(list, 1, R.id.tv_item_address_delete));
        confirmDialog();
        waitFor(() -> confirm.findViewById(R.id.fl_receipt_none).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, confirm.findViewById(R.id.fl_receipt).getVisibility());
    }

    @Test
    public void couponGoodsArePlacedWithThePayPassword() {
        Backend.User root = loginAs(Backend.SEED_PHONE);
        root.payPw = Backend.md5(Backend.SEED_PAY_PASSWORD);
        long coupon = root.coupon;
        // Type "3" goods show their total in the coupon field.
        final OrderConfirmActivity confirm = open(good("3", "31", "1", "30.00"));
        waitFor(() -> text(confirm, R.id.tv_receipt_person).length() > 0);
        assertEquals("30", text(confirm, R.id.tv_confirm_total_cost_coupon));
        click(confirm.findViewById(R.id.img_gem_select));
        // Toggling the gem switch on and off leaves the coupon total unchanged.
        click(confirm.findViewById(R.id.img_gem_select));
        assertEquals("30", text(confirm, R.id.tv_confirm_total_cost_coupon));

        click(confirm.findViewById(R.id.btn_confirm_sure));
        // Cancelling the password dialog places no order.
        payPassword(null);
        assertEquals("已取消下单", ShadowToast.getTextOfLatestToast());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(confirm.findViewById(R.id.btn_confirm_sure));
        payPassword("654321");
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password leaves the coupon count unchanged.
        assertEquals(coupon, root.coupon);

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(confirm.findViewById(R.id.btn_confirm_sure));
        payPassword(Backend.SEED_PAY_PASSWORD);
        waitFor(confirm::isFinishing);
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
        Intent next = started(OrderDetailActivity.class);
        Backend.Order o = order(root, Integer.parseInt(next.getStringExtra("oid")));
        // The order is created already paid (status 2), and 30.00 of coupon, 3000 in cents, is
        // taken.
        assertEquals(2, o.status);
        assertEquals(coupon - 3000, root.coupon);
    }

    @Test
    public void withoutPayPasswordCouponGoodsLeadToSettingOne() {
        Backend.User bob = loginAs("13800000003");
        // An empty payPw counts as no pay password set.
        bob.payPw = "";
        bob.addrs.clear();
        addAddress(bob, 90021, true, "小明", "江苏省-南京市-玄武区", "中山路3号");
        final OrderConfirmActivity confirm = open(good("4", "41", "1", "80.00"));
        waitFor(() -> text(confirm, R.id.tv_receipt_person).length() > 0);
        click(confirm.findViewById(R.id.btn_confirm_sure));
        assertEquals("您还未设置支付密码，是否去设置？", confirmDialog());
        Intent next = started(PassSetActivity.class);
        // Confirming the dialog opens password setup in "pay" mode.
        assertEquals("pay", next.getStringExtra("source"));
    }

    /**
     * Builds a cart entry with quantity 1 and a title made from the product id, with the price as
     * a decimal string.
     */
    static GoodEntity good(String pid, String sid, String type, String price) {
        GoodEntity g = new GoodEntity();
        g.setP_id(pid); g.setSize_id(sid); g.setP_type(type); g.setOd_price(price); g.setCart_num("1"); g.setP_title("商品" + pid);
        return g;
    }

    static OrderConfirmActivity open(GoodEntity good) {
        List<GoodEntity> goods = new ArrayList<>();
        goods.add(good);
        return Robolectric.buildActivity(OrderConfirmActivity.class, new Intent().putExtra("goods", (Serializable) goods)).setup().get();
    }
}
