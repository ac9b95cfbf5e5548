/*
 * Robolectric tests of the launch path and of MainActivity's tab choice. The launcher activity is
 * set up, and its delayed start is let through by advancing the main looper. The intent it
 * recorded is then used to build MainActivity, whose home list is polled until served goods
 * appear. A second test checks that the "index" extra chooses the first fragment. It also checks
 * that the market button starts MarketActivity rather than switching tabs.
 */
package com.briteren.chaungxinmei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briteren.chaungxinmei.cart.CartFragment;
import com.briteren.chaungxinmei.home.HomeFragment;
import com.briteren.chaungxinmei.login.StartingActivity;
import com.briteren.chaungxinmei.main.MainActivity;
import com.briteren.chaungxinmei.market.MarketActivity;
import com.briteren.chaungxinmei.message.MessageFragment;
import com.briteren.chaungxinmei.mine.MineFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: the launcher waits, opens MainActivity on the home tab, and
 * the home tab shows what the backend stand-in serves. Prints what the screen shows.
 */
public class StartTest extends AppTest {

    @Test
    public void startOpensHomeWithServedGoods() {
        Robolectric.buildActivity(StartingActivity.class).setup();
        // Moves the main looper clock on one second so the launcher's wait elapses and its start
        // of MainActivity is recorded for nextStarted.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final RecyclerView goods = (RecyclerView) main.findViewById(R.id.rv_home);
        // Goods arrive from the backend on another thread, so the adapter is polled until at least
        // one item exists.
        waitFor(() -> goods.getAdapter().getItemCount() > 0);
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);
        StringBuilder shown = new StringBuilder();
        collectText(main.getWindow().getDecorView(), shown);
        System.out.println("MainActivity shows:\n" + shown);
        // The first seeded product's title must be among the texts on screen.
        assertTrue(shown.toString().contains(backend.product(1).title));
    }

    @Test
    public void indexExtraPicksTheTab() {
        // Indexed by the extra's value. Slot 2 is null and is never read, because the loop skips
        // index 2.
        Class<?>[] tabs = {HomeFragment.class, MessageFragment.class, null, CartFragment.class, MineFragment.class};
        for (int index : new int[]{0, 1, 3, 4}) {
            Intent intent = new Intent().putExtra("index", index);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            assertTrue(tabs[index].isInstance(main.getSupportFragmentManager().getFragments().get(0)));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Discards any start already recorded, so the next read is the one caused by the market
        // click.
        nextStarted();
        click(main.findViewById(R.id.tv_main_market));
        Intent market = nextStarted();
        assertEquals(MarketActivity.class.getName(), market.getComponent().getClassName());
        assertEquals(2, market.getIntExtra(MarketActivity.INDEX_EXTRA, 0));
    }

    /**
     * Depth-first walk that appends every non-empty TextView text, one per line. It skips any view
     * that is not VISIBLE together with its whole subtree.
     */
    private static void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
