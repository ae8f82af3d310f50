/*
 * Shows one article's web page in the Tencent smtt WebView and shares its link through a bottom
 * share popup to WeChat, Weibo, QQ or QZone. The article arrives as a Serializable ArticleInfo
 * extra keyed by its simple class name. initView reads it and configures the WebView, and initData
 * sets the title and loads the url. onNewIntent swaps in a newly delivered article and also
 * forwards the intent to the Weibo share API, whose result comes back through onResponse. Every
 * share path reads the title, content and url fields, with the app name as fallback when title or
 * content is null.
 */
package com.misalin.teabuddy.ui.activity.store.article;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.ui.customViews.SZ_PayPopwindow_ShareBottom;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.wxapi.WechatShareManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.vise.log.ViseLog;
import com.sina.weibo.sdk.constant.WBConstants;

public class ArticleDetailActivity extends MyActivity implements IWeiboHandler.Response {
    @BindView(R.id.webview)
    WebView webView;
    private WechatShareManager mShareManager;
    /**
     * QQ share results arrive here and are ignored, so no feedback is shown for completion, cancel
     * or error.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object o) {
        }

        @Override
        public void onError(UiError uiError) {
        }
    };
    /**
     * Set only in testShareWebUrl from the App instance; onNewIntent uses it to route Weibo's
     * reply.
     */
    IWeiboShareAPI mWeiboShareAPI;
    String title;
    /**
     * Description used in shares. initData sets it to an empty string when an article is present,
     * so the app-name fallback in the share handlers applies only when no article was passed.
     */
    String content;
    String url;

    ArticleInfo articleInfo;
    @Override
    protected int getLayoutId() {return R.layout.activity_article_detail;}

    /**
     * The WebView is resumed and paused together with the activity, so the page pauses while the
     * screen is hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only articleInfo and url are replaced here; title and the screen title stay as initData
        // set them.
        ArticleInfo info = (ArticleInfo) intent.getSerializableExtra(ArticleInfo.class.getSimpleName());
        if (info != null) {
            articleInfo = info;
            url = info.url;
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }
        // Weibo returns its share result through an intent to this activity; handing the intent to
        // the API dispatches that result to onResponse.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    protected void initView() {
        // Null when the extra is missing; initData then loads no page and sets no title.
        articleInfo = (ArticleInfo) getIntent().getSerializableExtra(ArticleInfo.class.getSimpleName());
        setStatusBarTransparent();

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        settings.setDatabaseEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        // Pages are always fetched from the network, even though DOM storage, databases and the
        // app cache are enabled.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadsImagesAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {@Override public void onPageFinished(WebView webView, String url1) {
            super.onPageFinished(webView, url1);
        }
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        // Taken once here and used by both WeChat share handlers.
        mShareManager = WechatShareManager.getInstance(this);
        if (articleInfo != null) {
            title = articleInfo.title;
            content = "";
            setTitle(articleInfo.title);
            url = articleInfo.url;
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }
    @Override
    public void onRightClick(View v) {
        // Each popup callback maps to one share target; the two WeChat callbacks differ only in
        // the scene value, 0 or 1, passed to shareByWebchat.
        new SZ_PayPopwindow_ShareBottom().showPopwindow(getActivity(), v, new SZ_PayPopwindow_ShareBottom.CallBackPayWindow() {
            @Override
            public void handleCallBackPlay() {
                // WeChat must be installed; otherwise a toast is shown and nothing is shared.
                if (!MyUtils.isWebchatAvaliable(ArticleDetailActivity.this)) {
                    Toast.makeText(ArticleDetailActivity.this, getString(R.string.install_wechat_first), Toast.LENGTH_LONG).show();
                    return;
                }
                if (title == null) {
                    title = getString(R.string.app_name);
                }
                if (content == null) {
                    content = getString(R.string.app_name);
                }
                // The local variable shadows the content field, so the field is read through
                // ArticleDetailActivity.this. The app logo is passed as the thumbnail, and the
                // user's head image URL goes along with the share.
                WechatShareManager.ShareContentWebpage content = (WechatShareManager.ShareContentWebpage) mShareManager.getShareContentWebpag(title, ArticleDetailActivity.this.content, url, R.drawable.app_logo);
                mShareManager.shareByWebchat(content, 0, MySharedPreferences.getInstance(getActivity()).getHeadImageURL());
            }
            @Override
            public void handleCallBackCollect() {
                if (!MyUtils.isWebchatAvaliable(ArticleDetailActivity.this)) {
                    Toast.makeText(ArticleDetailActivity.this, getString(R.string.install_wechat_first), Toast.LENGTH_LONG).show();
                    return;
                }
                if (title == null) {
                    title = getString(R.string.app_name);
                }
                if (content == null) {
                    content = getString(R.string.app_name);
                }
                WechatShareManager.ShareContentWebpage content = (WechatShareManager.ShareContentWebpage) mShareManager.getShareContentWebpag(title, ArticleDetailActivity.this.content, url, R.drawable.app_logo);
                mShareManager.shareByWebchat(content, 1, MySharedPreferences.getInstance(getActivity()).getHeadImageURL());
            }
            @Override
            public void handleCallBackShare() {
                // Sets the fallbacks and hands off to testShareWebUrl, which checks for the Weibo
                // client itself.
                if (title == null) title = getString(R.string.app_name);
                if (content == null) content = getString(R.string.app_name);
                testShareWebUrl(url, title, content);
            }

            @Override
            public void handleCallBackApply() {//qq好友分享
                if (title == null) title = getString(R.string.app_name);
                if (content == null) content = getString(R.string.app_name);
                // false sends to QQ only; the user's head image URL becomes the share picture.
                shareOnlyUrlOnQQorZone(false, url, title, content,
                        MySharedPreferences.getInstance(getActivity()).getHeadImageURL());
            }
            @Override
            public void handleCallBackQqZone() {
                if (title == null) title = getString(R.string.app_name);
                if (content == null) content = getString(R.string.app_name);
                // Same call as the QQ friend share, with isQzone set.
                shareOnlyUrlOnQQorZone(true, url, title, content,
                        MySharedPreferences.getInstance(getActivity()).getHeadImageURL());
            }
        });
    }
    /**
     * 分享网页链接到QQ，isQzone为true时同时打开QQ空间
     */
    public void shareOnlyUrlOnQQorZone(boolean isQzone, String url, String title, String desc, String imageUrl) {
        // Builds the Bundle of keys that Tencent.shareToQQ reads; cflag is added only for QZone,
        // so a friend share carries no such entry.
        final Bundle params = new Bundle();
        params.putString("targetUrl", url);
        params.putString("appName", getString(R.string.app_name));
        params.putString("title", title);
        params.putString("summary", desc);
        params.putInt("req_type", 1);
        params.putString("imageUrl", imageUrl);
        if (isQzone) params.putInt("cflag", 1);
        doShareToQQ(params);
    }
    /** 用异步方式启动分享 */
    private void doShareToQQ(final Bundle params) {
        // The Tencent instance is shared through App; if it is null, the post still happens but
        // shareToQQ is skipped without notice.
        final Tencent mTencent = App.getInstance().mTencent;
        if (!MyUtils.isQQClientAvailable(this)) {
            Toast.makeText(this, getString(R.string.install_qq_first), Toast.LENGTH_SHORT).show();
            return;
        }
        // The share call is posted to the main looper, so it runs after the current callback
        // returns rather than inline.
        Handler mainHandler = new Handler(getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTencent != null) {
                    mTencent.shareToQQ(ArticleDetailActivity.this, params, qqShareListener);
                }
            }
        });
    }
    private WebpageObject getWebpageObj(String url, String title, String desc) {
        WebpageObject mediaObject = new WebpageObject();
        // Each object gets a fresh GUID as its identifier; the thumbnail is the app logo, decoded
        // and turned into bytes by MyUtils.Bitmap2Bytes.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = desc;
        mediaObject.thumbData = MyUtils.Bitmap2Bytes(BitmapFactory.decodeResource(getResources(), R.drawable.app_logo));
        mediaObject.actionUrl = url;
        mediaObject.defaultText = getString(R.string.share_pic);
        return mediaObject;
    }
    public void testShareWebUrl(String url, String title, String desc) {
        ViseLog.e("----微博分享:" + url + " title:" + title + " desc:" + desc);
        //判断微博app是否安装
        if (!MyUtils.isWeiboClientAvailable(this)) {
            Toast.makeText(this, getString(R.string.install_weibo_first), Toast.LENGTH_SHORT).show();
            return;
        }
        // Taken from App at share time and kept in the field so onNewIntent can pass Weibo's reply
        // to it.
        mWeiboShareAPI = App.getInstance().mWeiboShareAPI;
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.mediaObject = getWebpageObj(url, title, desc);
        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(this, request);
    }
    @Override
    public void onResponse(BaseResponse baseResp) {
        if (baseResp != null) {
            switch (baseResp.errCode) {
                case WBConstants.ErrorCode.ERR_OK:
                    Toast.makeText(this, "success", Toast.LENGTH_LONG).show();
                    break;
                case WBConstants.ErrorCode.ERR_CANCEL:
                    Toast.makeText(this, "cancel", Toast.LENGTH_LONG).show();
                    break;
                case WBConstants.ErrorCode.ERR_FAIL:
                    Toast.makeText(this, "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
