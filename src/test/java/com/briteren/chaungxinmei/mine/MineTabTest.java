/*
 * Tests the Mine tab, which mineTab opens in MainActivity at index 4, and which screen each entry
 * starts; started gives the class name of the next started activity. Cases cover user 3's profile,
 * receipt badge and wallet, user 1's entries, the logged-out defaults and login gate, a user whose
 * stored phone is empty, and the service icon. Profile data loads asynchronously, so checks on it
 * wait for the nickname first.
 */
package com.briteren.chaungxinmei.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briteren.chaungxinmei.AppTest;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.login.PhoneBindActivity;
import com.briteren.chaungxinmei.main.MainActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.mine.account.ABalanceActivity;
import com.briteren.chaungxinmei.mine.jifen.MBPActivity;
import com.briteren.chaungxinmei.mine.order.MHDanActivity;
import com.briteren.chaungxinmei.mine.order.OrderActivity;
import com.briteren.chaungxinmei.mine.shop.MShopActivity;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Backend;

/** The Mine tab logged in, logged out and without a phone, and where its entries lead. */
public class MineTabTest extends AppTest {

    static MainActivity mineTab() {
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 4)).setup().get();
    }

    private static String started() {
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void loggedInShowsProfileBadgesAndBalances() {
        Backend.User bob = loginAs("13800000003");
        int shipped = 0;
        // Orders with status 3, cancel 1 and not deleted are counted, and the receipt badge must
        // show that count.
        for (Backend.Order o : backend.orders(bob.id)) if (o.status == 3 && o.cancel == 1 && !o.deleted) shipped++;
        final MainActivity main = mineTab();
        waitFor(() -> text(main, R.id.tv_mine_nickname).equals("小明"));
        assertEquals("推荐人：创始会员", text(main, R.id.tv_mine_parent));
        assertEquals("普通会员", text(main, R.id.tv_mine_consume_level));
        assertEquals(String.valueOf(shipped), text(main, R.id.dpv_order_receipt));
        assertEquals(View.VISIBLE, main.findViewById(R.id.dpv_order_receipt).getVisibility());
        View wallet = ShopEntriesTest.row((RecyclerView) main.findViewById(R.id.rv_mine_manage), 0);
        // The wallet row shows the user's t as a two-place decimal, e.g. t of 12345 gives
        // "123.45".
        assertEquals(BigDecimal.valueOf(bob.t, 2).toPlainString(), ProfileTest.text(wallet, R.id.tv_item_mine_num));
        click(wallet);
        assertEquals(ABalanceActivity.class.getName(), started());
        click(main.findViewById(R.id.img_order_receipt));
        Intent order = nextStarted();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        // The receipt icon opens the orders screen at its tab 3.
        assertEquals(3, order.getIntExtra("index", -1));
    }

    @Test
    public void entriesWithoutListenersBeforeNowOpenTheirScreens() {
        loginAs("13800000001");
        MainActivity main = mineTab();
        // ids and screens are parallel arrays; each click must start the screen at the same index.
        int[] ids = {R.id.ll_mine_collect, R.id.ll_mine_concerned_shop, R.id.img_mine_shop, R.id.ll_mine_hdan, R.id.ll_mine_bp};
        Class<?>[] screens = {MCollectActivity.class, MShopConcernedActivity.class, MShopActivity.class, MHDanActivity.class, MBPActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(main.findViewById(ids[i]));
            assertEquals(screens[i].getName(), started());
        }
    }

    @Test
    public void loggedOutShowsDefaultsAndGatesToLoginWithIndex() {
        // Without loginAs the tab shows its logged-out defaults, and gated entries start
        // LoginActivity with index 4 so login can come back to this tab.
        MainActivity main = mineTab();
        assertEquals(main.getString(R.string.login_no), text(main, R.id.tv_mine_nickname));
        assertEquals(main.getString(R.string.login_prompt), text(main, R.id.tv_mine_parent));
        assertEquals("注册会员", text(main, R.id.tv_mine_consume_level));
        click(main.findViewById(R.id.ll_mine_collect));
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(4, login.getIntExtra("index", -1));
        click(main.findViewById(R.id.img_mine_setting)); // needs the login flag only, passes no index
        assertFalse(nextStarted().hasExtra("index"));
    }

    @Test
    public void withoutPhoneEntriesOpenPhoneBindButSettingsOpens() {
        loginAs("13800000001");
        // An empty stored phone sends the profile entry to PhoneBindActivity, while settings still
        // opens.
        PrefsManager.getInstance().getPreferences().edit().putString("phone", "").apply();
        MainActivity main = mineTab();
        click(main.findViewById(R.id.fl_mine_info));
        assertEquals(PhoneBindActivity.class.getName(), started());
        click(main.findViewById(R.id.img_mine_setting));
        assertEquals(MSettingActivity.class.getName(), started());
    }

    @Test
    public void serviceIconOpensChatWithServedAgent() {
        loginAs("13800000001");
        MainActivity main = mineTab();
        click(main.findViewById(R.id.img_mine_service));
        // The service click starts its chat asynchronously; the chat targets user 2 and is titled
        // with the service string.
        waitFor(() -> SecurityTest.shadowOfApp().peekNextStartedActivity() != null);
        Intent chat = nextStarted();
        assertEquals("2", chat.getData().getQueryParameter("targetId"));
        assertEquals(main.getString(R.string.tv_service), chat.getData().getQueryParameter("title"));
    }
}
