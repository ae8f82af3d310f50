/*
 * Shows a server page in a web view. The URL is built from the configured server and the stored
 * user id. Back steps through the page history first and closes the screen only when there is
 * none, and the web view is destroyed along with the screen.
 */
package com.misalin.teabuddy.ui.activity;

import android.view.View;

import butterknife.BindView;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 客服: the shop's customer-service page in a web view, opened for the logged-in user.
 */
public class KefuActivity extends MyActivity {

    @BindView(R.id.webview)
    WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_kefu;
    }

    @Override
    protected void initView() {
        setStatusBarWhite();
        setTitle("客服");
        WebSettings webSettings = webView.getSettings();
        // Scripts and DOM storage are switched on for the page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Links stay inside this screen
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        // With TEST_Server set, test_server_2 is used as it is. Otherwise a server path ending in
        // server2.php becomes one ending in server.php, and then "?html=kefu&userid=" plus the
        // stored id is appended.
        String server = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        MySharedPreferences preferences = MySharedPreferences.getInstance(this);
        webView.loadUrl(server + "?html=kefu&userid=" + preferences.getuserId());
    }

    @Override
    public void onBackPressed() {
        // Goes back inside the page history while there is any, so back does not leave the screen
        // too early.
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
        // Destroyed before super.onDestroy, while the view is still attached.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
