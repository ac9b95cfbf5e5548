/*
 * Checks the market screen, where MarketActivity holds MarketFragment pages, each with a WebView,
 * inspected through Robolectric's ShadowWebView. The session handoff is traced by calling
 * onPageFinished by hand; the page then receives the user id and token through a javascript: URL.
 * The page's Java bridge is invoked to open a service chat. The page helper returns the WebView of
 * the fragment not hidden, so tab switches are observed through it.
 */
package com.briteren.chaungxinmei.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.briteren.chaungxinmei.AppTest;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.main.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import backend.Backend;

/** The market web tabs, opened from MainActivity's middle tab. */
public class MarketTest extends AppTest {

    @Test
    public void middleTabOpensTheMarketPageAndHandsItTheSession() throws Exception {
        Backend.User root = loginAs("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The market tab of MainActivity starts MarketActivity. With no index extra, the page
        // shown loads the site root.
        click(main.findViewById(R.id.tv_main_market));
        Intent next = nextStarted();
        assertEquals(MarketActivity.class.getName(), next.getComponent().getClassName());
        MarketActivity a = Robolectric.buildActivity(MarketActivity.class, next).setup().get();
        WebView view = page(a);
        ShadowWebView web = shadowOf(view);
        assertEquals("http://webapp.shop.example/", web.getLastLoadedUrl());
        // The shadow WebView only records URLs, so the client's onPageFinished is called by hand
        // to trigger the session script.
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        waitFor(() -> web.getLastLoadedUrl().startsWith("javascript:"));
        // The script passes id then token as quoted strings: id 1 and token t would give
        // javascript:getValuesFromApp('1','t').
        assertEquals("javascript:getValuesFromApp('" + root.id + "','" + root.token + "')", web.getLastLoadedUrl());

        // The interface registered as openServiceChat is called by reflection. Its startChat must
        // start a chat intent whose data uri names targetId 2.
        Object bridge = web.getJavascriptInterface("openServiceChat");
        bridge.getClass().getMethod("startChat").invoke(bridge);
        // nextStarted is polled inside the wait because the chat intent starts asynchronously.
        waitFor(() -> {
            Intent chat = nextStarted();
            return chat != null && chat.getData() != null && "2".equals(chat.getData().getQueryParameter("targetId"));
        });
    }

    @Test
    public void tabsLoadTheirPagesAndHomeMineAndBackReturnToMain() {
        loginAs("13800000001");
        // Index 1 shows the page for /horder, and selecting tab 3 loads /points.
        MarketActivity a = Robolectric.buildActivity(MarketActivity.class, new Intent().putExtra("index", 1)).setup().get();
        assertEquals("http://webapp.shop.example/horder", shadowOf(page(a)).getLastLoadedUrl());
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tab_market);
        tabs.getTabAt(3).select();
        waitFor(() -> "http://webapp.shop.example/points".equals(shadowOf(page(a)).getLastLoadedUrl()));

        // Tab 4 loads no page: it starts MainActivity with index 4 and CLEAR_TOP, then finishes
        // the market screen.
        tabs.getTabAt(4).select();
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("index", -1));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(a.isFinishing());

        MarketActivity b = Robolectric.buildActivity(MarketActivity.class, new Intent().putExtra("index", 2)).setup().get();
        // Back from the page at index 2 returns to MainActivity with index 0 and finishes this
        // screen.
        b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, nextStarted().getIntExtra("index", -1));
        assertTrue(b.isFinishing());
    }

    @Test
    public void aDeniedCameraAnswersThePagesFileInputWithNothing() {
        loginAs("13800000001");
        MarketActivity a = Robolectric.buildActivity(MarketActivity.class, new Intent().putExtra("index", 1)).setup().get();
        WebView view = page(a);
        final List<Object> answers = new ArrayList<>();
        // The chooser callback just adds its answer to the list. The chooser first requests a
        // permission, and denying it must answer the callback exactly once with null.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, answers::add, null);
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Collections.singletonList(null), answers);
    }

    /** The web view of the market page shown now. */
    private static WebView page(MarketActivity a) {
        // waitFor is called with a condition that is already true, only for what it does before
        // checking, so that after a tab change the fragment list is read last.
        waitFor(() -> true);
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Hidden fragments still have views, so the one not hidden is the page shown now. If
            // none is shown, the test fails.
            if (f instanceof MarketFragment && !f.isHidden()) {
                return (WebView) f.getView().findViewById(R.id.webview);
            }
        }
        throw new AssertionError("no market page shown");
    }
}
