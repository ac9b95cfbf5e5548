/*
 * Drives the web detail page and the mall screen through Robolectric against the test backend,
 * checking what each shows and which intents each starts. outer builds the web page from a title
 * and a target extra. The first test checks the loaded URL, how a link with a foreign scheme
 * leaves the page, and how the back key walks web history before it finishes the page. The mall
 * tests wait for the grid to fill from backend products, then tap a row, a banner page and the
 * search icon. The empty case turns two products off sale and restores them in a finally block.
 */
package com.briteren.chaungxinmei.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.briteren.chaungxinmei.AppTest;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.home.detail.GoodDetailActivity;
import com.briteren.chaungxinmei.home.search.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/** The web/outer page and the goods mall. */
public class OuterAndMallTest extends AppTest {

    /**
     * setup runs create, start and resume, so the page has already asked its web view to open the
     * target extra by the time this returns.
     */
    private static HomeOuterDetailActivity outer(String target) {
        Intent intent = new Intent().putExtra("title", "详情").putExtra("target", target);
        return Robolectric.buildActivity(HomeOuterDetailActivity.class, intent).setup().get();
    }

    @Test
    public void outerPageLoadsWebLinksOnlyAndBackWalksHistory() {
        // An http target on the test backend; the last assertion contrasts it with a javascript
        // target, which leaves no loaded URL.
        String url = backend.url() + "/api/product/detailView?p_id=6";
        HomeOuterDetailActivity page = outer(url);
        assertEquals("详情", text(page, R.id.tv_title));
        WebView web = (WebView) page.findViewById(R.id.wv_home);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url, shadow.getLastLoadedUrl());

        // a link to another app's scheme goes out as a browsable view intent
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/business"));
        // The true return above means the web view did not load the link itself; the intent
        // started in its place carries it out.
        Intent out = nextStarted();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertTrue(out.hasCategory(Intent.CATEGORY_BROWSABLE));

        // While history is available, back goes one page back and the activity keeps running; once
        // history is empty, the same key finishes it.
        shadow.setCanGoBack(true);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(!page.isFinishing());
        shadow.setCanGoBack(false);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());

        // A javascript: target leaves no last loaded URL, so the page does not load it at all.
        assertNull(shadowOf((WebView) outer("javascript:alert(1)").findViewById(R.id.wv_home)).getLastLoadedUrl());
    }

    @Test
    public void mallShowsCouponGoodsAndLinks() {
        final YiYeActivity mall = Robolectric.buildActivity(YiYeActivity.class).setup().get();
        final RecyclerView grid = (RecyclerView) mall.findViewById(R.id.recycle_view);
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        // two type-1 goods, fewer than a page: no load-more row
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, mall.findViewById(R.id.img_none).getVisibility());
        // The first row starts the detail screen, and started reads the value it was given, 3 for
        // this good.
        HomeFeedTest.clickRow(grid, 0);
        assertEquals("3", HomeFeedTest.started(GoodDetailActivity.class));

        // The banner's first child is its pager, which gets an exact 1000 by 300 size before its
        // first page is clicked.
        ViewPager pager = (ViewPager) ((ViewGroup) mall.findViewById(R.id.banner_yiye)).getChildAt(0);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        click(pager.getChildAt(0));
        assertEquals("3", HomeFeedTest.started(GoodDetailActivity.class));

        click(mall.findViewById(R.id.img_title_search));
        // The mall opens search with source single, the same source SearchTest uses for its goods
        // hint.
        assertEquals("single", nextStarted().getStringExtra("source"));
    }

    @Test
    public void emptyMallShowsPlaceholder() {
        // Turning both goods off sale leaves the mall nothing to list; the finally block puts them
        // back on sale so the next test finds them selling.
        backend.product(3).onSale = false;
        backend.product(4).onSale = false;
        try {
            final YiYeActivity mall = Robolectric.buildActivity(YiYeActivity.class).setup().get();
            // This waits on the placeholder rather than on the count, since a count of 0 also
            // holds before the answer arrives.
            waitFor(() -> mall.findViewById(R.id.img_none).getVisibility() == View.VISIBLE);
            assertEquals(0, ((RecyclerView) mall.findViewById(R.id.recycle_view)).getAdapter().getItemCount());
        } finally {
            backend.product(3).onSale = true;
            backend.product(4).onSale = true;
        }
    }
}
