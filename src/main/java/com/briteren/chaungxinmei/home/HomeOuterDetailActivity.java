/*
 * Shows a web page in a WebView under a title bar. initData takes the title and URL from the
 * EXTRA_TITLE and EXTRA_TARGET extras. loadWebPage installs a WebViewClient and then loads the
 * URL, but only when isWebUrl accepts it. Links to non-http schemes inside the page are handed to
 * other apps through ACTION_VIEW. The back key steps back through the WebView's history before
 * leaving the screen.
 */
package com.briteren.chaungxinmei.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.TitleBarHolder;

public class HomeOuterDetailActivity extends BaseActivity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TARGET = "target";

    private TitleBarHolder titleBar;
    private WebView webView;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home_outer_detail);
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        webView = (WebView) findViewById(R.id.wv_home);

        WebSettings settings = webView.getSettings();
        // LOAD_CACHE_ELSE_NETWORK uses a cached copy even when it has expired and goes to the
        // network only when no copy exists. JavaScript and DOM storage are enabled for the loaded
        // pages.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // With no intent nothing is loaded and the title stays as laid out.
        if (getIntent() != null) {
            titleBar.titleText.setText(getIntent().getStringExtra(EXTRA_TITLE));
            loadWebPage(getIntent().getStringExtra(EXTRA_TARGET));
        }
    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadWebPage(String url) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // non-http schemes are handed to other apps
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and selector leaves the intent to be resolved by
                        // action, category and data alone; setSelector exists only from API 15.
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception ex) {
                    // If the hand-off throws, for example when no app handles the scheme,
                    // returning false lets the WebView deal with the URL.
                    return false;
                }
                // For http and https, versions below O load the URL in this view and report it
                // handled, while O and later return false so the WebView loads it itself.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    view.loadUrl(url);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // A null target or one with another scheme leaves the WebView without a page.
        if (isWebUrl(url)) {
            webView.loadUrl(url);
        }
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        // The scheme is compared case-insensitively, so an "HTTPS" scheme is accepted as well as
        // "https".
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the first back event of a press is handled (repeat count 0). It steps back in
        // history when possible, else leaves via onBackPressed, and is consumed either way. Other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                onBackPressed();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
