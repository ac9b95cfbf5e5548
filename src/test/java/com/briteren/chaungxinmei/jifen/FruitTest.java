/*
 * Plays the fruit machine screen against the test backend: betting by tapping slot buttons,
 * drawing, showing the outcome and resetting. It also covers the limits on bets, a draw the
 * backend refuses, the sound toggle, and the links to records and rules. Before each test, login
 * registers the background sound with the media player shadow and gives the logged-in user a large
 * consume balance. open waits for the balance label to load before any bet is placed. Each draw is
 * appended to the user's lottery list, and the test reads the cost and reward fields of that entry
 * to decide which outcome the screen must show.
 */
package com.briteren.chaungxinmei.jifen;

import static com.briteren.chaungxinmei.account.WalletTest.money;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.briteren.chaungxinmei.AppTest;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.custom.FruitSpreadSurfaceView;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.mine.jifen.FBpRecordActivity;
import com.briteren.chaungxinmei.mine.jifen.FGameRuleActivity;
import com.briteren.chaungxinmei.mine.jifen.FruitSpreadActivity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import backend.Backend;

/**
 * The fruit machine. Robolectric's surface holder gives no canvas, so the spin never runs
 * here; the tests end it as the view does when the light stops: its handler posts the game-over event.
 */
public class FruitTest extends AppTest {
    /**
     * The logged-in backend user; tests change its consume balance directly to set what the screen
     * loads and what a draw may spend.
     */
    private Backend.User root;

    @Before
    public void login() {
        // Lets the screen prepare its background sound under the media player shadow, with a
        // duration of 1000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.briteren.chaungxinmei/" + R.raw.fruit_bg),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        root = loginAs("13800000001");
        // The label reads consume in hundredths: 200000 shows as 2000.00.
        root.consume = 200000;
    }

    @Test
    public void betsDrawAndShowTheOutcome() throws Exception {
        // The new draw's index is the size read here, before any bet is placed.
        int draws = root.lottery.size();
        FruitSpreadActivity a = open();
        bet(a, R.id.img_fruit_select1, 3);
        bet(a, R.id.img_fruit_select6, 1);
        // Each tap adds 10 to a slot. Three taps on slot 1 give 30 and one on slot 6 gives 10, and
        // the 40 staked leaves the label at once, 2000.00 to 1960.00, before any draw.
        assertEquals("30", text(a, R.id.tv_fruit_num1));
        assertEquals("消费币：1960.00", text(a, R.id.tv_fruit_xiao));
        click(a.findViewById(R.id.img_fruit_going));
        // The draw is recorded only after the go button, and its recorded cost is the 40 staked.
        waitFor(() -> root.lottery.size() == draws + 1);
        Map<String, Object> draw = root.lottery.get(draws);
        assertEquals("40.00", draw.get("ll_cost_money"));
        FruitSpreadSurfaceView ring = (FruitSpreadSurfaceView) a.findViewById(R.id.fsv_fruit);
        // The ring's final index leaves -1 once the draw answer has reached it.
        waitFor(() -> ring.getFinalIndex() != -1);

        // Reflection reaches the private handler field. Message 0 is the game-over event, and
        // idling the main looper delivers it at once.
        Field handler = FruitSpreadSurfaceView.class.getDeclaredField("handler");
        handler.setAccessible(true);
        ((Handler) handler.get(ring)).sendEmptyMessage(0);
        ShadowLooper.idleMainLooper();
        // A reward of 0.00 counts as a loss. The result panel shows only on a win and the lose
        // image only on a loss, and the label then matches the backend balance after the draw.
        boolean won = !"0.00".equals(draw.get("ll_reward_money"));
        assertEquals(won, a.findViewById(R.id.rl_fruit_result).getVisibility() == View.VISIBLE);
        assertEquals(!won, a.findViewById(R.id.img_fruit_lose).getVisibility() == View.VISIBLE);
        assertEquals("消费币：" + money(root.consume), text(a, R.id.tv_fruit_xiao));
        // Three seconds of looper time later the round resets: stakes back to 0, the result panel
        // gone and the slots enabled again.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("0", text(a, R.id.tv_fruit_num1));
        assertEquals(View.GONE, a.findViewById(R.id.rl_fruit_result).getVisibility());
        assertTrue(a.findViewById(R.id.img_fruit_select1).isEnabled());
    }

    @Test
    public void betsStopAtTheSlotLimitAndTheBalance() {
        // At 10 per tap, 51 taps would make 510, so the slot stops at 500 and the toast names the
        // single-bet limit.
        FruitSpreadActivity a = open();
        bet(a, R.id.img_fruit_select2, 51);
        assertEquals("500", text(a, R.id.tv_fruit_num2));
        assertEquals("单注最高500.0分", ShadowToast.getTextOfLatestToast());
        // A balance of 1500 shows as 15.00 once reopened. The second tap on slot 3 would stake 20
        // in all, more than the balance, so the slot keeps 10 and the balance toast appears.
        root.consume = 1500;
        a = open();
        bet(a, R.id.img_fruit_select3, 2);
        assertEquals("10", text(a, R.id.tv_fruit_num3));
        assertEquals("消费积分已不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedDrawUnlocksTheBets() {
        FruitSpreadActivity a = open();
        String balance = text(a, R.id.tv_fruit_xiao);
        bet(a, R.id.img_fruit_select4, 2);
        // Lowering the balance to 1000, which is 10.00, after betting 20 makes the backend refuse
        // the draw. The screen then clears the stake, restores its earlier label and unlocks the
        // slot, and the backend balance stays untouched.
        root.consume = 1000;
        click(a.findViewById(R.id.img_fruit_going));
        waitFor(() -> "消费积分不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", text(a, R.id.tv_fruit_num4));
        assertEquals(balance, text(a, R.id.tv_fruit_xiao));
        assertTrue(a.findViewById(R.id.img_fruit_select4).isEnabled());
        assertEquals(1000, root.consume);
    }

    @Test
    public void soundToggleRecordsAndRules() {
        // With no stored setting, the first tap stores close and stops the ring's sound, and the
        // second stores open.
        PrefsManager.getInstance().getPreferences().edit().remove("sound").apply();
        FruitSpreadActivity a = open();
        FruitSpreadSurfaceView ring = (FruitSpreadSurfaceView) a.findViewById(R.id.fsv_fruit);
        click(a.findViewById(R.id.img_fruit_sound));
        assertEquals("close", PrefsManager.getInstance().getPreferences().getString("sound", ""));
        assertTrue(ring.isStopSound());
        click(a.findViewById(R.id.img_fruit_sound));
        assertEquals("open", PrefsManager.getInstance().getPreferences().getString("sound", ""));
        assertTrue(!ring.isStopSound());

        // Adds a draw to the backend so the records list has at least one row to show.
        Map<String, Object> draw = new HashMap<>();
        draw.put("ll_cost_money", "10.00");
        draw.put("ll_reward_money", "20.00");
        root.lottery.add(draw);
        click(a.findViewById(R.id.tv_right));
        Intent next = nextStarted();
        assertEquals(FBpRecordActivity.class.getName(), next.getComponent().getClassName());
        FBpRecordActivity records = Robolectric.buildActivity(FBpRecordActivity.class, next).setup().get();
        RecyclerView list = (RecyclerView) records.findViewById(R.id.rv_bp_record);
        // Waits until the list holds at least as many rows as the user has draws.
        waitFor(() -> list.getAdapter().getItemCount() >= root.lottery.size());

        click(a.findViewById(R.id.img_fruit_game_rule));
        next = nextStarted();
        FGameRuleActivity rules = Robolectric.buildActivity(FGameRuleActivity.class, next).setup().get();
        // The rules screen loads the rule page from the test backend's address.
        assertEquals(backend.url() + "/api/lottery/lotteryRule",
                shadowOf((WebView) rules.findViewById(R.id.webView_rule)).getLastLoadedUrl());
    }

    private static FruitSpreadActivity open() {
        FruitSpreadActivity a = Robolectric.buildActivity(FruitSpreadActivity.class).setup().get();
        // The balance label gains its prefix only after the backend answer, so bets placed after
        // this see the loaded balance.
        waitFor(() -> text(a, R.id.tv_fruit_xiao).startsWith("消费币："));
        return a;
    }

    /**
     * One click per tap; the screen applies its own per-slot and balance limits on each click.
     */
    private static void bet(FruitSpreadActivity a, int slot, int taps) {
        for (int i = 0; i < taps; i++) {
            click(a.findViewById(slot));
        }
    }
}
