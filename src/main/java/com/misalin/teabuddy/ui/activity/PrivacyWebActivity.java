/*
 * Displays a web page in a WebView: initView configures the view and installs a client that copies
 * each finished page's title into the activity title, then initData loads the URL taken from the
 * launching intent. Back presses walk the WebView's own history before closing, and the WebView is
 * destroyed along with the activity.
 */
package com.misalin.teabuddy.ui.activity;

import android.view.View;

import butterknife.BindView;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Shows the privacy policy page given under "Extra_URL"; the title follows the page's own title.
 */
public class PrivacyWebActivity extends MyActivity {

    @BindView(R.id.webview)
    WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy_web;
    }

    @Override
    protected void initView() {
        setStatusBarWhite();
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are switched on so script-driven pages can render; wide
        // viewport with overview mode scales the page to fit the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A page without a title leaves the current activity title unchanged.
                if (view.getTitle() != null) {
                    setTitle(view.getTitle());
                }
            }
        });
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("Extra_URL");
        // Without the extra nothing is loaded and the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the pages visited inside the WebView, and closes the activity
        // only when there is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        // The WebView is released before super.onDestroy() runs.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
