/*
 * Shows a web page in an embedded WebView and lets the user share that page to WeChat, QQ, QQ zone
 * or Weibo. beforeInitView reads the url, title and content extras and may send a custom-scheme
 * url straight to ShareTeaInfoActivity. initView then sets up the WebView, its page and chrome
 * callbacks and its download handler, and loads the url; afterInitView colours the title bar. The
 * title and content fields are shared state: the page's own title fills title only while it is
 * still null, and every share callback sets both to the app name when they are absent. Camera
 * capture for a page's file input keeps the WebView callback in mUploadMessage until
 * onActivityResult returns a uri to it.
 */
package com.misalin.teabuddy.ui.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mimenix.okble.common.LogUtils;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.ui.activity.learning_mode.ShareTeaInfoActivity;
import com.misalin.teabuddy.ui.customViews.SZ_PayPopwindow_ShareBottom;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.wxapi.WechatShareManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.vise.log.ViseLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import com.sina.weibo.sdk.constant.WBConstants;

public class WebViewActivity extends BaseAPPActivity implements IWeiboHandler.Response {
    /**
     * Intent extra key; when the boolean is true, initView hides the share button.
     */
    public static String Extra_FromHealthQA = "Extra_FromHealthQA";
    ProgressBar progressBar;
    LinearLayout mainPage;
    WebView webView;
    ImageView ivBack;
    TextView tvTitle;
    String title;
    IWeiboShareAPI mWeiboShareAPI;
    String url;
    /**
     * Pending callback from a page file input. openFileChooser1 sets it, and onActivityResult
     * clears it after delivering one result, so a repeated result for the same request returns
     * early.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Request codes that let onActivityResult tell an image capture result from a video capture
     * result; the two values must stay different.
     */
    private final int FILECHOOSER_RESULTCODE = 4388;
    private final int VIDEO_CAPTURE = 4389;
    private WechatShareManager mShareManager;
    /**
     * Share summary taken from the intent; when it is null, the share callbacks replace it with
     * the app name.
     */
    String content;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_webview);
    }


    @Override
    public void beforeInitView() {
        // The url extra must be present, because it is dereferenced at once below and again in
        // afterInitView.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        mShareManager = WechatShareManager.getInstance(WebViewActivity.this);
        LogUtils.e("--- hehe url:" + url);
        if (url.startsWith("teabuddy188://paofadetail?id=")) {
            String paofaId = url.replace("teabuddy188://paofadetail?id=", "");
            Intent intent = new Intent(mContext, ShareTeaInfoActivity.class);
            intent.putExtra(ShareTeaInfoActivity.Extra_PaofaId, paofaId);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void initView() {
        findViewById(R.id.back_line).setOnClickListener(this);
        // For health Q&A pages the share button is hidden. Its click listener stays attached, but
        // a GONE view cannot be tapped.
        boolean fromHealtnQA = getIntent().getBooleanExtra(Extra_FromHealthQA, false);
        findViewById(R.id.shareAction_id).setOnClickListener(this);
        if (fromHealtnQA) {
            findViewById(R.id.shareAction_id).setVisibility(View.GONE);
        }
        ivBack = (ImageView) findViewById(R.id.left_btn);
        tvTitle = (TextView) findViewById(R.id.title);
        mainPage = (LinearLayout) findViewById(R.id.webview_main_layout);
        webView = (WebView) findViewById(R.id.shuashua_webview);
        progressBar = (ProgressBar) findViewById(R.id.progressbar_updown);
        // A missing or empty title leaves the header for onPageFinished or onReceivedTitle to fill
        // from the page.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        //自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        // 设置启用数据库
        webSettings.setDatabaseEnabled(true);
        // The WebView database goes in the app-private "database" directory, which getDir creates
        // if it is missing.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(dir);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setDomStorageEnabled(true);
        // 启用地理定位
        webSettings.setGeolocationEnabled(true);
        // From API 19 up, every load skips the cache and goes to the network.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        // Below API 19, automatic image loading starts off, so images are fetched only after
        // onPageFinished switches it on; from API 19 up, they load with the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtils.e("onReceivedError:" + description + "  failingUrl：" + failingUrl);
                // Blanking the body hides the failed page's content behind the activity's network
                // error view. reloadClick later loads the original url again.
                view.loadUrl("javascript:document.body.innerHTML=\"\"");
                showNetworkErrorView();
                ((TextView) findViewById(R.id.tv_content)).setText(R.string.no_network_4);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                LogUtils.e("--- shouldOverrideUrlLoading:" + url);
                try {
                    if (url.startsWith("tel:")) {
                        Intent intent = new android.content.Intent("android.intent.action.VIEW", Uri.parse(url));
                        WebViewActivity.this.startActivity(intent);
                    } else if (url.startsWith("weixin://wap/pay?")) {
                        Intent intent = new android.content.Intent("android.intent.action.VIEW", Uri.parse(url));
                        WebViewActivity.this.startActivity(intent);
                        return true;
                    } else if (url.startsWith("wtloginmqq://ptlogin/qlogin")) {
                        Intent intent = new android.content.Intent("android.intent.action.VIEW", Uri.parse(url));
                        WebViewActivity.this.startActivity(intent);
                    } else if (url.startsWith("openapp.jdmobile")) {
                        Intent intent = new android.content.Intent("android.intent.action.VIEW", Uri.parse(url));
                        WebViewActivity.this.startActivity(intent);
                    } else {
                        return false;
                    }
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "抱歉，没有相关应用！", Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);
                // This pairs with the pre-API-19 setting: once a page finishes, automatic image
                // loading is turned on and stays on for later pages.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
                // The header is set only when neither the intent nor an earlier onReceivedTitle
                // supplied a title.
                if (title == null && webView.getTitle() != null) {
                    title = webView.getTitle();
                    tvTitle.setText(webView.getTitle());
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The page's alert() becomes a native dialog. Because the dialog cannot be
                // cancelled, OK and result.confirm() is the only way to close it and let the
                // page's script continue.
                final AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
                builder.setTitle("Alert");
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok,
                        new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                builder.setCancelable(false);
                // The dialog returned by create() is discarded; show() builds and shows its own.
                builder.create();
                builder.show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // confirm() gets a native dialog. OK calls result.confirm() and the page sees
                // true; Cancel calls result.cancel() and the page sees false. Cancelling by the
                // back key is disabled below.
                AlertDialog.Builder localBuilder = new AlertDialog.Builder(
                        WebViewActivity.this);
                localBuilder.setTitle("confirm");
                localBuilder.setMessage(message);
                localBuilder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface,
                                                int i) {
                                result.confirm();
                            }
                        });
                localBuilder.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface,
                                                int i) {
                                result.cancel();
                            }
                        });
                localBuilder.setCancelable(false);
                localBuilder.create();
                localBuilder.show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // At 100 the bar hides. Any lower value shows it again, so a redirect or a new
                // load brings the bar back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The parameter shadows the field, so the field is qualified. The header is set
                // only for a non-empty title while no title is stored yet.
                if (!TextUtils.isEmpty(title) && WebViewActivity.this.title == null) {
                    if (title != null) {
                        WebViewActivity.this.title = title;
                        tvTitle.setText(title);
                    }
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // Each geolocation request asks the user, with the requesting origin as the
                // message. OK grants and Cancel denies, and the false retain flag means the choice
                // is not remembered for later requests.
                AlertDialog.Builder geoBuilder = new AlertDialog.Builder(WebViewActivity.this);
                geoBuilder.setTitle("Location");
                geoBuilder.setMessage(origin);
                geoBuilder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                callback.invoke(origin, true, false);
                            }
                        });
                geoBuilder.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                callback.invoke(origin, false, false);
                            }
                        });
                geoBuilder.setCancelable(false);
                geoBuilder.show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            //For Android < 3.0
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // The one-argument form passes an empty accept type, so openFileChooser1 starts no
                // capture for it.
                openFileChooser1(uploadMsg, "");
            }

            //For Android > =3.0
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser1(uploadMsg, acceptType);
            }

            //For Android > =4.1
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // The capture argument is dropped; only the accept type decides what
                // openFileChooser1 launches.
                openFileChooser1(uploadMsg, acceptType);
            }

        });

        // A download is handed to whichever app handles ACTION_VIEW for its url. The user agent,
        // disposition, mime type and length are not used.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                final Uri uri = Uri.parse(url);
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // The load starts only after both clients are installed, so the first page already reaches
        // the callbacks above.
        webView.loadUrl(url);

    }

    @Override
    public void afterInitView() {
        updateNetworkViewBlackStyle();
        View viewTitle = findViewById(R.id.titleview);
        viewTitle.setBackgroundColor(getResources().getColor(getColorResIdByDeviceId()));
        // The check is case-sensitive. A matching url switches the status and title bars to gray
        // and hides the share button with INVISIBLE, so the button keeps its space in the layout.
        if (url.contains("CDKEY")) {
            setStatusBarColor(R.color.main_gray);
            viewTitle.setBackgroundColor(getResources().getColor(R.color.main_gray));
            findViewById(R.id.shareAction_id).setVisibility(View.INVISIBLE);
        } else {
            setStatusBarColorByDeviceType();
        }

    }

    @Override
    public void onClickEvent(View v) {
        int id = v.getId();
        // The back control closes the screen at once without stepping through WebView history;
        // goBack below is the history-aware variant.
        if (id == R.id.back_line) {
            finish();

        } else if (id == R.id.shareAction_id) {
            shareAction(v);

        }
    }

    public void openFileChooser1(ValueCallback<Uri> uploadMsg, String acceptType) {
        if (TextUtils.isEmpty(acceptType)) {

        } else if (acceptType.equals("image/*")) {
            mUploadMessage = uploadMsg;
            Intent imageCaptureintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The pattern yields a timestamp with underscores between fields, used only as the
            // media title.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            String timeStamp = dateFormat.format(new Date());
            // Create an image file name
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, timeStamp);
            // photoUri is kept in a field because onActivityResult falls back to it when the
            // camera returns no data uri.
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            imageCaptureintent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

            startActivityForResult(imageCaptureintent, FILECHOOSER_RESULTCODE);

        } else if (acceptType.equals("video/*")) {
            mUploadMessage = uploadMsg;
            Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // In MediaStore, a quality value of 1 asks for high-quality video.
            videoCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(videoCaptureIntent, VIDEO_CAPTURE);
        }
    }

    /**
     * Set on each photo capture; nothing shown clears it after the result is delivered.
     */
    Uri photoUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The result is passed to the QQ SDK first, whatever the request code, so its share
        // listener receives the outcome.
        Tencent.onActivityResultData(requestCode, resultCode, intent, qqShareListener);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) return;
            Uri result = null;
            // A data uri from the result intent takes priority; on RESULT_OK without one, the
            // pre-inserted photoUri is used. On cancel, null is still delivered so the page's file
            // input is released.
            if (intent != null && resultCode == RESULT_OK) {
                result = intent.getData();
            }
            if (result == null && photoUri != null && resultCode == RESULT_OK) {
                result = photoUri;
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == VIDEO_CAPTURE) {
            if (null == mUploadMessage) return;
            // Video results carry only the returned data uri; a cancel or a missing intent
            // delivers null.
            Uri result = intent == null || resultCode != RESULT_OK ? null :
                    intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
        // The base class sees the result only after the upload handling above, and not at all when
        // an early return fires.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    /**
     * Goes one step back in WebView history when there is any, and closes the screen otherwise.
     */
    void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }

    }

    public void shareAction(View v) {
        // The popup has five callbacks: the first two share to WeChat with mode 0 and mode 1,
        // Share sends to Weibo, Apply shares to QQ, and QqZone shares to QQ with the extra flag.
        // Each one writes the app name into title and content when they are null. Because that
        // write lasts, a later page title no longer replaces the header.
        new SZ_PayPopwindow_ShareBottom().showPopwindow(this, v, new SZ_PayPopwindow_ShareBottom.CallBackPayWindow() {
            @Override
            public void handleCallBackPlay() {
                if (MyUtils.isWebchatAvaliable(WebViewActivity.this) == false) {
                    Toast.makeText(WebViewActivity.this, getString(R.string.install_wechat_first), Toast.LENGTH_LONG).show();
                    return;
                } else {

                    if (title == null) {
                        title = getString(R.string.app_name);
                    }
                    if (content == null) {
                        content = getString(R.string.app_name);
                    }

                    // The WeChat card uses the app_logo drawable and the url that was loaded at
                    // start, not the page currently shown, plus the user's head image url from
                    // preferences.
                    WechatShareManager.ShareContentWebpage contentWebpage = (WechatShareManager.ShareContentWebpage) mShareManager.getShareContentWebpag(title, content, url, R.drawable.app_logo);
                    mShareManager.shareByWebchat(contentWebpage, 0, mySharedPreferences.getHeadImageURL());
                }
            }

            @Override
            public void handleCallBackCollect() {
                if (MyUtils.isWebchatAvaliable(WebViewActivity.this) == false) {
                    Toast.makeText(WebViewActivity.this, getString(R.string.install_wechat_first), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    if (title == null) {
                        title = getString(R.string.app_name);
                    }
                    if (content == null) {
                        content = getString(R.string.app_name);
                    }
                    WechatShareManager.ShareContentWebpage contentWebpage = (WechatShareManager.ShareContentWebpage) mShareManager.getShareContentWebpag(title, content, url, R.drawable.app_logo);
                    // This repeats the branch above, with share mode 1 in place of 0.
                    mShareManager.shareByWebchat(contentWebpage, 1, mySharedPreferences.getHeadImageURL());

                }
            }

            @Override
            public void handleCallBackShare() {
                if (title == null) {
                    title = getString(R.string.app_name);
                }
                if (content == null) {
                    content = getString(R.string.app_name);
                }
                testShareWebUrl(url, title, content);
            }

            @Override
            public void handleCallBackApply() {
                if (title == null) {
                    title = getString(R.string.app_name);
                }
                if (content == null) {
                    content = getString(R.string.app_name);
                }
                shareOnlyUrlOnQQorZone(false, url, title, content, mySharedPreferences.getHeadImageURL());
            }

            @Override
            public void handleCallBackQqZone() {
                if (title == null) {
                    title = getString(R.string.app_name);
                }
                if (content == null) {
                    content = getString(R.string.app_name);
                }
                shareOnlyUrlOnQQorZone(true, url, title, content, mySharedPreferences.getHeadImageURL());
            }
        });
    }

    public void shareOnlyUrlOnQQorZone(boolean isToQzoneOrQQ, String url, String title, String content, String imageUrl) {
        final Bundle mBundle = new Bundle();
        // The keys in this bundle are read by the Tencent SDK's shareToQQ. When isToQzoneOrQQ is
        // false, no cflag entry is added.
        mBundle.putString("targetUrl", url);
        mBundle.putString("appName", getString(R.string.app_name));
        mBundle.putString("title", title);
        mBundle.putString("summary", content);
        mBundle.putInt("req_type", 1);
        mBundle.putString("imageUrl", imageUrl);
        if (isToQzoneOrQQ) {
            mBundle.putInt("cflag", 1);
        }

        doShareToQQ(mBundle);
    }


    /***
     * 分享到QQ空间/QQ
     */
    private void doShareToQQ(final Bundle params) {

        // The QQ client check runs first and shows a toast when QQ is missing. The share call is
        // posted to the main looper, and a null mTencent makes it do nothing.
        final Tencent mTencent = application.mTencent;
        if (!MyUtils.isQQClientAvailable(WebViewActivity.this)) {
            Toast.makeText(WebViewActivity.this, getString(R.string.install_qq_first), Toast.LENGTH_SHORT).show();
            return;
        }
        new Handler(getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if (null != mTencent) {
                    mTencent.shareToQQ(WebViewActivity.this, params, qqShareListener);
                }
            }
        });
    }

    /**
     * The same listener is passed to shareToQQ and to Tencent.onActivityResultData; cancel, error
     * and completion are all ignored, so QQ shares give no feedback.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onComplete(Object response) {
        }
    };


    /**
     * @param actionUrl   分享的网页 Url
     * @param title
     * @param description
     * @return {@link WebpageObject}
     * @brief 创建网页消息对象。
     */
    private WebpageObject getWebpageObj(String actionUrl, String title, String description) {
        // Each message object gets a fresh GUID. The thumbnail is decoded from app_logo on every
        // call and turned into bytes by MyUtils.
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = description;

        // 设置缩略图
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.app_logo);
        mediaObject.thumbData = MyUtils.Bitmap2Bytes(bmp);
        mediaObject.actionUrl = actionUrl;
        mediaObject.defaultText = getString(R.string.share_pic);
        return mediaObject;
    }


    /**
     * @Title: testShareWebUrl
     * @Description: 分享网页到微博
     * @return: void
     */
    public void testShareWebUrl(final String onlyOne, String title, String content) {

        // The parameter named onlyOne is the page url to share.
        ViseLog.e("----微博分享:" + onlyOne + " title:" + title + " desc:" + content);
        if (MyUtils.isWeiboClientAvailable(WebViewActivity.this) == false) {
            Toast.makeText(WebViewActivity.this, getString(R.string.install_weibo_first), Toast.LENGTH_SHORT).show();
            return;
        }
        // The API object is taken from the application on each share; onNewIntent reads this same
        // field.
        mWeiboShareAPI = application.mWeiboShareAPI;
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        //1.1 分享网页
        weiboMessage.mediaObject = getWebpageObj(onlyOne, title, content);

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // The request's transaction is the current time in milliseconds as a string, so two shares
        // in the same millisecond would carry the same id.
        mWeiboShareAPI.sendRequest(WebViewActivity.this, request);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo returns its result as a new intent to this activity; handleWeiboResponse passes it
        // to onResponse.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        if (baseResp != null) {
            // Only OK, cancel and fail show a toast; any other code, or a null response, shows
            // nothing.
            switch (baseResp.errCode) {
                case WBConstants.ErrorCode.ERR_OK:
                    Toast.makeText(WebViewActivity.this, "success", Toast.LENGTH_LONG).show();
                    break;
                case WBConstants.ErrorCode.ERR_CANCEL:
                    Toast.makeText(WebViewActivity.this, "cancel", Toast.LENGTH_LONG).show();
                    break;
                case WBConstants.ErrorCode.ERR_FAIL:
                    Toast.makeText(WebViewActivity.this, "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    @Override
    public void reloadClick() {
        // The error view is hidden and a loading dialog shown for 300 ms. After that delay the
        // original url is loaded again, not the page the user had navigated to, and the progress
        // bar takes over.
        hideNetworkErrorView();
        showProgressDialog(getString(R.string.loading), 0);
        getRootView().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                webView.loadUrl(url);
            }
        }, 300);
    }
}
