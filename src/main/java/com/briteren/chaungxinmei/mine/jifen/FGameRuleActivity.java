/*
 * Shows the lottery game rules page from the server in a WebView, with a back button that finishes
 * the activity. initView sets a transparent background and turns off file access and JavaScript.
 * initData then loads the rule URL through loadRulePage, which first installs a WebViewClient so
 * every link opens inside the same view.
 */
package com.briteren.chaungxinmei.mine.jifen;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.yanzhenjie.sofia.Sofia;

//游戏规则
public class FGameRuleActivity extends BaseActivity {

    private WebView webView;
    private FrameLayout backLayout;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fruit_game_rule);
        Sofia.with(this).statusBarBackground(0).invasionStatusBar();
        backLayout = (FrameLayout) findViewById(R.id.fl_rule_back);
        webView = (WebView) findViewById(R.id.webView_rule);
        // Colour 0 is fully transparent, so the layout background shows behind the page.
        webView.setBackgroundColor(0);
        WebSettings settings = webView.getSettings();
        // File access and JavaScript are off, so page scripts never run and file URLs get no
        // access to local files.
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setJavaScriptEnabled(false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The rule page is served under the same base URL as the API calls.
        loadRulePage(ApiService.BASE_URL + "lottery/lotteryRule");
    }

    @Override
    protected void bindListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadRulePage(final String url) {
        /**
         * 如果不设置WebViewClient，请求会跳转系统浏览器
         */
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every clicked link loads in this WebView, and returning true marks it as
                // handled.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(url);
    }
}
