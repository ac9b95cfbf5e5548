/*
 * Robolectric tests of the delivery address list and form for carol, whose backend addresses are
 * cleared or seeded first. They walk the form's checks one toast at a time and pick an area with
 * the popup wheels. They then compare the backend's stored Addr fields with the list rows. The
 * list adapter always holds one item more than there are addresses, so one address gives 2 items
 * and two give 3.
 */
package com.briteren.chaungxinmei.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.mine.setting.AddressHandleActivity;
import com.briteren.chaungxinmei.mine.setting.AddressReceiptActivity;
import com.briteren.chaungxinmei.order.ShopTest;
import com.briteren.chaungxinmei.utils.area.AreaWheel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Delivery addresses from the settings screen. */
public class AddressTest extends ShopTest {

    @Test
    public void addAnAddressWithTheAreaPickerAfterTheFormChecks() {
        Backend.User carol = loginAs("13800000004");
        // With no addresses the empty image shows and the new address becomes the only, default
        // one.
        carol.addrs.clear();
        final AddressReceiptActivity list = open();
        assertEquals(View.VISIBLE, list.findViewById(R.id.img_none).getVisibility());
        click(list.findViewById(R.id.img_title_plus));
        Intent add = nextStarted();
        assertEquals("add", add.getStringExtra("source"));
        final AddressHandleActivity form = Robolectric.buildActivity(AddressHandleActivity.class, add).setup().get();
        assertEquals("新增地址", text(form, R.id.tv_title));

        // Each submit checks one missing or bad field in form order, and the toast must appear at
        // once.
        submit(form, "请输入收货人姓名");
        type(form, R.id.et_address_name, "小红");
        submit(form, "请输入手机号码");
        type(form, R.id.et_address_mobile, "1380000");
        // A seven-digit number fails the phone check.
        submit(form, "手机号码有误");
        type(form, R.id.et_address_mobile, "13900000004");
        submit(form, "请选择所在地区");

        click(form.findViewById(R.id.fl_address_district));
        // The area picker is a popup. Its first two wheel indices select the province and city
        // asserted below, and the third wheel is left as it is.
        View picker = latestPopup().getContentView();
        ((AreaWheel) picker.findViewById(R.id.wheel1)).setCurrentItem(4);
        ((AreaWheel) picker.findViewById(R.id.wheel2)).setCurrentItem(1);
        click(picker.findViewById(R.id.pop_sure));
        // The form joins the area parts with spaces, while the backend stores them joined by
        // hyphens, as checked next.
        assertEquals("广东省 深圳市 罗湖区", text(form, R.id.tv_address_district));
        submit(form, "请输入详细地址");
        type(form, R.id.et_address_detail, "深南大道2号");
        click(form.findViewById(R.id.tv_right));
        waitFor(form::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        Backend.Addr a = carol.addrs.get(0);
        assertEquals("广东省-深圳市-罗湖区", a.area);
        assertEquals("小红", a.consignee);
        assertTrue(a.def);
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycle_view);
        // One address gives 2 items, and row 1 holds it.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // The area parts and the detail are concatenated without separators after the label.
        assertEquals("收货地址：广东省深圳市罗湖区深南大道2号", text(row(rows, 1, 0), R.id.tv_item_address));
    }

    @Test
    public void editSetDefaultAndDelete() {
        Backend.User carol = loginAs("13800000004");
        carol.addrs.clear();
        // Two seeded addresses, of which only the first is default.
        addAddress(carol, 90030, true, "小红", "浙江省-杭州市-西湖区", "文三路1号");
        addAddress(carol, 90031, false, "小红妈", "江苏省-苏州市-姑苏区", "观前街3号");
        final AddressReceiptActivity list = open();
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycle_view);
        waitFor(() -> rows.getAdapter().getItemCount() == 3);

        // Row 2 holds the second seeded address, the non-default one.
        click(row(rows, 2, R.id.tv_item_address_edit));
        Intent edit = nextStarted();
        assertEquals("edit", edit.getStringExtra("source"));
        final AddressHandleActivity form = Robolectric.buildActivity(AddressHandleActivity.class, edit).setup().get();
        assertEquals("江苏省 苏州市 姑苏区", text(form, R.id.tv_address_district));
        type(form, R.id.et_address_detail, "观前街5号");
        click(form.findViewById(R.id.tv_right));
        waitFor(form::isFinishing);
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
        assertEquals("观前街5号", carol.addrs.get(1).address);
        assertEquals("江苏省-苏州市-姑苏区", carol.addrs.get(1).area);
        // The list refreshes only after the form has closed, so the new detail is awaited.
        waitFor(() -> text(row(rows, 2, 0), R.id.tv_item_address).endsWith("观前街5号"));

        click(row(rows, 2, R.id.tv_item_address_default_set));
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(carol.addrs.get(1).def);

        // Deleting the address just made default leaves one address, which the backend marks
        // default again.
        click(row(rows, 2, R.id.tv_item_address_delete));
        assertEquals("确定删除该地址吗？", confirmDialog());
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, carol.addrs.size());
        assertTrue(carol.addrs.get(0).def);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Tapping the remaining row starts the address form.
        click(row(rows, 1, 0));
        started(AddressHandleActivity.class);
    }

    private static AddressReceiptActivity open() {
        final AddressReceiptActivity list = Robolectric.buildActivity(AddressReceiptActivity.class, new Intent().putExtra("source", "mine")).setup().get();
        // Ready when either the empty image shows or the list holds at least one address beyond
        // its extra item.
        waitFor(() -> list.findViewById(R.id.img_none).getVisibility() == View.VISIBLE
                || ((RecyclerView) list.findViewById(R.id.recycle_view)).getAdapter().getItemCount() > 1);
        return list;
    }

    private static void submit(AddressHandleActivity form, String toast) {
        click(form.findViewById(R.id.tv_right));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void type(AddressHandleActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }
}
