/*
 * Shows one system message as a title bar, an optional heading taken from the launching intent,
 * and a WebView that loads the message's detail page from the API server by its message id.
 * initData relies on titleBar, titleView and webView already being set by initView. bindListeners
 * makes the back area close the screen.
 */
package com.briteren.chaungxinmei.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.TitleBarHolder;

public class MessageDetailActivity extends BaseActivity {
    /**
     * Intent extra keys; of these, only EXTRA_TITLE and EXTRA_MID are read here.
     */
    public static final String EXTRA_TARGET = "target";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MID = "mid";
    private TitleBarHolder titleBar;
    private TextView titleView;
    private WebView webView;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message_detail);
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        titleView = findViewById(R.id.tv_message_title);
        webView = findViewById(R.id.wv_message);
        // All three forms of file access are switched off while JavaScript stays on, so the detail
        // page can run scripts without file: URL access.
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);    //设置启用或禁用JS脚本的执行
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            titleBar.titleText.setText(R.string.title_message_detail);
            // The message id is appended to the query as given; a missing extra becomes the text
            // "null" by string concatenation.
            loadWebPage(ApiService.BASE_URL + "message/detail?m_id=" + getIntent().getStringExtra(EXTRA_MID));
            // A null or empty title hides the heading view rather than leaving a blank line above
            // the page.
            if (!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_TITLE))) {
                titleView.setText(getIntent().getStringExtra(EXTRA_TITLE));
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The client must be set before loadUrl so that links followed inside the page also go through
     * it.
     */
    private void loadWebPage(String url) {
        // 设置 WebView 的客户端
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same WebView and returning true keeps navigation in the
                // screen instead of handing the URL to another app.
                view.loadUrl(url);
                return true;
            }
        });

        webView.loadUrl(url);       // 加载网页

    }
}
