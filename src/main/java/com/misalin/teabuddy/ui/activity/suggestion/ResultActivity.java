/*
 * Shows the tea recommended at the end of the suggestion questionnaire and offers follow-up
 * actions on it. onCreate stores the nine step answers from the inherited suggestionTestInfo,
 * reads the tea and suggestion text from the launching Intent, fills the views through updateUI
 * and registers a receiver for favourite changes made on other screens. clickEvent routes clicks
 * on the action views by id to sharing (QQ, Weibo or WeChat via ShareDialog), detail, shop,
 * retake, change and favourite toggling. The favourite state is held in both czDetailInfo.fav_flag
 * and isFav; updateUI, the receiver and the server replies in likeAction keep the two in step with
 * the heart icon.
 */
package com.misalin.teabuddy.ui.activity.suggestion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mimenix.okble.common.LogUtils;
import com.bumptech.glide.Glide;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.message_event.NewSuggestionTeaEvent;
import com.misalin.teabuddy.object.CzDetailInfo;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.WebViewActivity;
import com.misalin.teabuddy.ui.activity.tea.TealeafDetailActivity;
import com.misalin.teabuddy.ui.customViews.ShareDialog;
import com.misalin.teabuddy.ui.fragment.TealeafRankFragment;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.misalin.teabuddy.wxapi.WechatShareManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends BaseSuggestionStepActivity {

    private TextView tv_name,tv_suggestion;
    private ImageView imageview;

    /**
     * Heart icon; after updateUI or a successful likeAction reply its image matches isFav.
     */
    ImageView image_fav;
    private CzDetailInfo czDetailInfo;
    private String suggestionContent;
    /**
     * Keys are prefixed with the class name so they cannot collide with other extras; onCreate
     * reads the CzDetailInfo one as Serializable and the suggestion text as a String.
     */
    public static final String EXTRA_CzDetail = ResultActivity.class.getName() + ".EXTRA_CzDetail";
    public static final String EXTRA_SuggestionContent = ResultActivity.class.getName() + ".EXTRA_SuggestionContent";

    /**
     * Mirrors whether czDetailInfo.fav_flag is "1"; likeAction reads it to choose between set and
     * unset.
     */
    boolean isFav;

    /**
     * Assigned from App on each Weibo share, not in onCreate.
     */
    IWeiboShareAPI mWeiboShareAPI;

    private WechatShareManager mShareManager;

    /**
     * Every startActivity call in this class, including the navigation actions, goes through the
     * base class's startActivity_2.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity_2(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Keeps the heart in sync when another screen toggles a favourite: a broadcast counts only if
     * its cz_sys_detail_id equals this tea's, and only fav_flag is copied before updateUI redraws.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(TealeafRankFragment.Action_FavChanged)) {
                CzDetailInfo cdi = ( CzDetailInfo )intent.getSerializableExtra(TealeafRankFragment.Extra_CzDetail);
                LogUtils.e("Alan", " Action_FavChanged");
                if (czDetailInfo.cz_sys_detail_id.equals( cdi.cz_sys_detail_id )) {
                    czDetailInfo.fav_flag = cdi.fav_flag;
                    updateUI();
                }
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShareManager = WechatShareManager.getInstance(this);

        // A Chinese locale gets the Chinese layout and every other locale the English one;
        // updateUI makes the same choice for the tea name.
        if(MyUtils.isChineseLanguage(this)){
            setContentView(R.layout.activity_suggestion_result);
        }else {
            setContentView(R.layout.activity_suggestion_result_en);
        }
        // Posted on every creation of this screen, before any view is bound.
        EventBus.getDefault().post(new NewSuggestionTeaEvent());
        // Runs after super.onCreate because it reads suggestionTestInfo; it does not need the
        // extras read below.
        saveSuggestionAnswers();

        // czDetailInfo is required: updateUI, the receiver and the actions all read it without a
        // null check.
        czDetailInfo = ( CzDetailInfo )getIntent().getSerializableExtra(EXTRA_CzDetail);
        suggestionContent = getIntent().getStringExtra(EXTRA_SuggestionContent);

        LogUtils.e("--- suggestionContent:" + suggestionContent);

        tv_name = (TextView) findViewById(R.id.tv_name);
        imageview = (ImageView) findViewById(R.id.imageview);
        tv_suggestion = (TextView) findViewById(R.id.tv_suggestion);

        image_fav = (ImageView)findViewById(R.id.image_fav);

        // Must follow the findViewById calls because it writes to those views.
        updateUI();
        // From TIRAMISU on, registration takes an export flag; RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, new IntentFilter(TealeafRankFragment.Action_FavChanged), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter(TealeafRankFragment.Action_FavChanged));
        }


        // This activity is the listener for all seven views; clickEvent dispatches them by id.
        findViewById(R.id.shareAction_id).setOnClickListener(this);
        findViewById(R.id.detailAction_id).setOnClickListener(this);
        findViewById(R.id.changeAction_id).setOnClickListener(this);
        findViewById(R.id.reCalculateAction_id).setOnClickListener(this);
        findViewById(R.id.shopAction_id).setOnClickListener(this);
        findViewById(R.id.likeAction_id).setOnClickListener(this);
        findViewById(R.id.layout_bottom).setOnClickListener(this);
    }

    @Override
    public void clickEvent(View v) {
        switch (v.getId()) {
            case R.id.changeAction_id:
                changeAction(v);
                break;
            case R.id.detailAction_id:
                detailAction(v);
                break;
            case R.id.layout_bottom:
                backToMainAction(v);
                break;
            case R.id.likeAction_id:
                likeAction(v);
                break;
            case R.id.reCalculateAction_id:
                reCalculateAction(v);
                break;
            case R.id.shareAction_id:
                shareAction(v);
                break;
            case R.id.shopAction_id:
                shopAction(v);
                break;

        }
    }

    /**
     * fav_flag "1" gives the checked heart and isFav true; null, "0" or any other value gives the
     * normal heart and false. Glide loads headimgurl into imageview asynchronously.
     */
    private void updateUI() {

        tv_name.setText( MyUtils.isChineseLanguage(this)?czDetailInfo.cz_name:czDetailInfo.cz_name_en );
        tv_suggestion.setText(suggestionContent);
        Glide.with(this).load(czDetailInfo.headimgurl).into(imageview);

        if (czDetailInfo.fav_flag != null && czDetailInfo.fav_flag.equals("1")) {
            image_fav.setImageResource(R.drawable.icon_detail_like_checked);
            isFav = true;
        } else {
            image_fav.setImageResource(R.drawable.icon_detail_like_normal);
            isFav = false;
        }

    }

    /**
     * Builds one link and title, then ShareDialog picks the channel; each channel checks for its
     * own client app and shows a toast if it is missing.
     */
    public void shareAction(View view){

        //分享链接：userid 为分享人的 userid；czdetailid 为每款茶的茶详情编号，即 cz_sys_detail_id

        MySharedPreferences mSP = MySharedPreferences.getInstance(this);
        // The query carries the sharer's userid from preferences and the tea's cz_sys_detail_id,
        // e.g. user 42 and tea A7 give userid=42&czdetailid=A7.
        final String shareURL = "http://api.tea-share.example/appadmin/czshare/czshare.html?userid="
            + mSP.getuserId() + "&czdetailid=" + czDetailInfo.cz_sys_detail_id;

        // share_tea_title is a format string filled with the user name and the tea name in the
        // current language.
        final String shareTitle =
            String.format(getString(R.string.share_tea_title),
                mSP.getuserName(), MyUtils.isChineseLanguage(this)?czDetailInfo.cz_name:czDetailInfo.cz_name_en  );

        ShareDialog dlg = new ShareDialog(this, new ShareDialog.OnShareClickListener() {
            @Override
            public void onQQClick() {
                // false means QQ rather than Qzone, so no cflag is set; the tea's head image is
                // the picture.
                shareOnlyUrlOnQQorZone(false, shareURL,
                        shareTitle,
                    getString(R.string.share_content), czDetailInfo.headimgurl);
            }

            @Override
            public void onWeiboClick() {
                // Weibo gets no head image; getWebpageObj uses the app logo as thumbnail.
                testShareWebUrl(shareURL, shareTitle,
                    getString(R.string.share_content));
            }

            @Override
            public void onWeChatClick() {
                if (!MyUtils.isWebchatAvaliable(ResultActivity.this)) {
                    Toast.makeText(ResultActivity.this, getString(R.string.install_wechat_first), Toast.LENGTH_LONG).show();
                    return;
                }
                // The cast assumes getShareContentWebpag returns a ShareContentWebpage.
                WechatShareManager.ShareContentWebpage pageContent = (WechatShareManager.ShareContentWebpage)
                    mShareManager.getShareContentWebpag(shareTitle,
                    getString(R.string.share_content), shareURL, R.drawable.app_logo);
                mShareManager.shareByWebchat(pageContent, 0, czDetailInfo.headimgurl);
            }
        });
        dlg.show();
    }

    /**
     * Starts MainActivity without finishing, so this screen stays on the back stack.
     */
    public void backToMainAction(View view){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Hands the current answers to CalcuteActivity under the key "SuggestionTestInfo" and
     * finishes, removing this result from the stack.
     */
    public void changeAction(View view){


        Intent intent = new Intent(this, CalcuteActivity.class);
        intent.putExtra("SuggestionTestInfo", suggestionTestInfo);
        startActivity(intent);
        finish();
    }

    public void reCalculateAction(View view){
        reStart();
    }

    /**
     * Does nothing when cz_buyurl is null or empty; otherwise opens it in WebViewActivity titled
     * with the buy string.
     */
    public void shopAction(View view){
        if(czDetailInfo.cz_buyurl!=null && czDetailInfo.cz_buyurl.length()>0){
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url",czDetailInfo.cz_buyurl);
            intent.putExtra("title",getString(R.string.buy));
            startActivity(intent);
        }
    }

    /**
     * isFav true sends step=unset, false sends step=set, both with cz_sys_detail_id; local state
     * changes only after the server replies.
     */
    public void likeAction(View view){
        // Every callback path (reply, failure, no network) dismisses this dialog.
        showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);

        if (isFav) {
            Map<String,String> params = new HashMap<>();
            params.put("type", "czfav");
            params.put("step", "unset");
            params.put("cz_sys_detail_id", czDetailInfo.cz_sys_detail_id);
            MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
                @Override
                public void onFailure(Exception e) {
                    dismissProgressDialogOnUiThread();
                }

                @Override
                public void onResponse(final String resp) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty reply, unparsable JSON, or rcode other than 1 (a
                            // missing rcode reads as 0) leaves isFav, fav_flag and the icon
                            // unchanged; the dialog is still dismissed.
                            if (resp != null && !resp.equals("")) {
                                try {
                                    JSONObject object = new JSONObject(resp);
                                    int rcode = object.optInt("rcode", 0);
                                    if (rcode == Integer.valueOf("1")) {
                                        image_fav.setImageResource(R.drawable.icon_detail_like_normal);
                                        isFav = false;
                                        // Updating fav_flag too means a later updateUI, e.g. from
                                        // the receiver, shows the same state as the icon.
                                        czDetailInfo.fav_flag = "0";

                                        showDialogToast(true, getString(R.string.uncollect_success));

                                    }
                                } catch (JSONException e) {

                                }
                            }
                            dismissProgressDialog();
                        }
                    });
                }

                @Override
                public void noNetwork() {
                    dismissProgressDialogOnUiThread();
                }
            });
        } else {
            Map<String,String> params = new HashMap<>();
            params.put("type", "czfav");
            params.put("step", "set");
            params.put("cz_sys_detail_id", czDetailInfo.cz_sys_detail_id);
            MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
                @Override
                public void onFailure(Exception e) {
                    dismissProgressDialogOnUiThread();
                }

                @Override
                public void onResponse(final String resp) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same rules as the unset branch: only rcode 1 flips the state to
                            // favourite.
                            if (resp != null && !resp.equals("")) {
                                try {
                                    JSONObject object = new JSONObject(resp);
                                    int rcode = object.optInt("rcode", 0);
                                    if (rcode == Integer.valueOf("1")) {
                                        image_fav.setImageResource(R.drawable.icon_detail_like_checked);
                                        isFav = true;
                                        czDetailInfo.fav_flag = "1";

                                        showDialogToast(true, getString(R.string.collect_success));

                                    }
                                } catch (JSONException e) {

                                }
                            }
                            dismissProgressDialog();
                        }
                    });
                }

                @Override
                public void noNetwork() {
                    dismissProgressDialogOnUiThread();
                }
            });
        }

    }

    /**
     * onFailure and noNetwork call this directly, so the dismissal is posted with runOnUiThread,
     * as onResponse does for its own work.
     */
    private void dismissProgressDialogOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Passes czDetailInfo.id, not cz_sys_detail_id, as EXTRA_cz_id, and replaces the default
     * transition with the popshow and pophidden animations.
     */
    public void detailAction(View view){
        Intent intent = new Intent(this, TealeafDetailActivity.class);
        intent.putExtra(TealeafDetailActivity.EXTRA_cz_id, czDetailInfo.id);
        intent.putExtra(TealeafDetailActivity.EXTRA_fromAPP, true);
        startActivity(intent);
        overridePendingTransition(R.anim.popshow_anim,R.anim.pophidden_anim);
    }

    /**
     * 保存测评答案
     */
    private void saveSuggestionAnswers(){
        // One call per step, storing each of the nine answer strings in its own preference slot.
        MySharedPreferences myPrefs = MySharedPreferences.getInstance(this);
        myPrefs.saveSuggestionAnswer_1(suggestionTestInfo.stepAnswerString_1);
        myPrefs.saveSuggestionAnswer_2(suggestionTestInfo.stepAnswerString_2);
        myPrefs.saveSuggestionAnswer_3(suggestionTestInfo.stepAnswerString_3);
        myPrefs.saveSuggestionAnswer_4(suggestionTestInfo.stepAnswerString_4);
        myPrefs.saveSuggestionAnswer_5(suggestionTestInfo.stepAnswerString_5);
        myPrefs.saveSuggestionAnswer_6(suggestionTestInfo.stepAnswerString_6);
        myPrefs.saveSuggestionAnswer_7(suggestionTestInfo.stepAnswerString_7);
        myPrefs.saveSuggestionAnswer_8(suggestionTestInfo.stepAnswerString_8);
        myPrefs.saveSuggestionAnswer_9(suggestionTestInfo.stepAnswerString_9);
    }

    /**
     * The bottom layout and the action views are the only ways to leave this screen.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    /**
     * Shared by doShareToQQ and onActivityResult; all three callbacks are empty, so share outcomes
     * are not reported.
     */
    IUiListener qqShareListener = new IUiListener() {

        @Override
        public void onError(UiError arg0) {
        }

        @Override
        public void onComplete(Object arg0) {

        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * 分享图文，必须有imageurl
     *
     * @param qzoneFlag 标志是分享到空间还是分享到qq。 false为qq:
     * @param targeturl 链接地址
     * @param title     标题
     * @param summary   描述
     * @param imageurl  图片链接
     */
    public void shareOnlyUrlOnQQorZone(boolean qzoneFlag, String targeturl,
                                       String title, String summary, String imageurl) {

        Bundle params = new Bundle();
        params.putString("targetUrl", targeturl);
        params.putString("appName", getString(R.string.app_name));
        params.putString("title", title);
        params.putString("summary", summary);
        params.putInt("req_type", 1);
        params.putString("imageUrl", imageurl);

        // cflag is added only when qzoneFlag is true; shareAction always passes false.
        if (qzoneFlag) {
            params.putInt("cflag", 1);
        }

        doShareToQQ(params);
    }

    private void doShareToQQ(final Bundle params) {
        // The Tencent instance comes from App; if it is null, the share is skipped after the
        // client check has passed.
        final Tencent mTencent = ((App) getApplication()).mTencent;

        if (!MyUtils.isQQClientAvailable(this)) {
            Toast.makeText(this, getString(R.string.install_qq_first), Toast.LENGTH_SHORT).show();
            return;
        }

        // Posting to the main looper runs the share after the current call returns, even when
        // already on the UI thread.
        Handler mainHandler = new Handler(getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTencent != null) {
                    mTencent.shareToQQ(ResultActivity.this, params, qqShareListener);
                }
            }
        });
    }

    /**
     * @param requestCode
     * @param resultCode
     * @param data        在qq分享完成后，要回调此函数。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to Tencent with the same qqShareListener; no other results are
        // handled here.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
    }

    /**
     * 测试简单的分享链接
     *
     * @param actionurl   跳转链接
     * @param title       分享标题
     * @param description 分享描述
     * @return void
     */
    public void testShareWebUrl(String actionurl, String title, String description) {
        // Returns with a toast before mWeiboShareAPI is touched when the Weibo client is missing.
        if (!MyUtils.isWeiboClientAvailable(this)) {
            Toast.makeText(this, getString(R.string.install_weibo_first), Toast.LENGTH_SHORT).show();
            return;
        }

        mWeiboShareAPI = ((App) getApplication()).mWeiboShareAPI;
        WeiboMultiMessage mWeiboMessage = new WeiboMultiMessage();
        mWeiboMessage.mediaObject = getWebpageObj(actionurl, title, description);

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as this request's transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = mWeiboMessage;

        mWeiboShareAPI.sendRequest(this, request);
    }

    /**
     * 创建多媒体（网页）消息对象。测试的分享链接
     *
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj(String actionurl, String title, String description) {
        // identify gets a fresh GUID per call, thumbData is the app logo encoded by
        // MyUtils.Bitmap2Bytes, and defaultText comes from share_pic.
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = description;

        // 设置缩略图
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.app_logo);

        mediaObject.thumbData = MyUtils.Bitmap2Bytes(bmp);
        mediaObject.actionUrl = actionurl;
        mediaObject.defaultText = getString(R.string.share_pic);
        return mediaObject;
    }
}
