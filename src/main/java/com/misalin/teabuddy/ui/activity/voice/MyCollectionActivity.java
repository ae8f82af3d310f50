/*
 * Shows the signed-in user's collected voice groups in a pull-to-refresh grid and acts on the one
 * the user taps. The list comes from a server request (type=voice, step=fav) and is refilled in
 * place, with the grid's empty view toggled to match. Tapping an item opens a bottom popup whose
 * callbacks can play the voice, remove it from the collection, share a link to WeChat, Weibo, QQ
 * or Qzone, or apply it to the connected Bluetooth device. Applying uses one of two paths: a
 * default voice is sent as a device command and tracked by applyDefault, while any other voice
 * opens an apply popup and sets boolCanusePress to false, which blocks Back until that popup calls
 * back. The activity registers with EventBus in afterInitView and unregisters in onDestroy, so
 * onDeviceConnectedEvent can end a pending default apply.
 */
package com.misalin.teabuddy.ui.activity.voice;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mimenix.okble.common.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.utils.Utility;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.ble.callback.DefaultVoiceCallBack;
import com.misalin.teabuddy.message_event.DeviceConnectedEvent;
import com.misalin.teabuddy.message_event.QueriedIsDefaultMusicEvent;
import com.misalin.teabuddy.object.BaseJson;
import com.misalin.teabuddy.object.VoiceGroupJson;
import com.misalin.teabuddy.object.VoiceGroupObj;
import com.misalin.teabuddy.ui.activity.RequestPermissionActivity;
import com.misalin.teabuddy.ui.adapter.MyGridCreateRecordAdapter;
import com.misalin.teabuddy.ui.customViews.Apply_Record_Popwindow;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.ui.customViews.Record_Play_Popwindow;
import com.misalin.teabuddy.ui.customViews.SZ_PayPopwindow_RecordBottom;
import com.misalin.teabuddy.ui.customViews.SZ_PayPopwindow_ShareBottom;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.misalin.teabuddy.wxapi.WechatShareManager;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements IWeiboHandler.Response so that onNewIntent can pass the intent Weibo returns to this
 * activity's onResponse.
 */
public class MyCollectionActivity extends BaseAPPActivity implements IWeiboHandler.Response {
    RefreshLayout mRefreshLayout;
    GridView gridview;
    MyGridCreateRecordAdapter myGridCreateRecordAdapter;
    SZ_PayPopwindow_RecordBottom sz_payPopwindow_recordBottom;
    private WechatShareManager mShareManager;
    int y = 0;
    /**
     * Set on every item tap from the user name and the tapped voice title, then read by the WeChat
     * and QQ share callbacks, so it always describes the most recently tapped item.
     */
    String titleShare;
    /**
     * Assigned from application.mWeiboShareAPI only in testShareWebUrl, right before a request is
     * sent.
     */
    IWeiboShareAPI mWeiboShareAPI ;
    int limit = 10;

    /**
     * True while a default-voice command sent from handleCallBackApply is outstanding; the success
     * callback and onDeviceConnectedEvent each check it before dismissing the dialog, then clear
     * it.
     */
    boolean applyDefault ;
    @Override
    public void onBackPressed() {
        // boolCanusePress is false while an Apply_Record_Popwindow runs, so Back shows a wait
        // toast instead of closing the activity.
        if(boolCanusePress){
            super.onBackPressed();
        }else {
            showDialogToast(false, getString(R.string.unable_back_please_wait));
        }
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.cm_mycollect_records);
    }

    @Override
    public void beforeInitView() {
        mShareManager = WechatShareManager.getInstance(this);
        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void initView() {
        findViewById(R.id.left_title_line).setOnClickListener(this);
        RelativeLayout main_title_id = (RelativeLayout) findViewById(R.id.main_title_id);
        ImageView left_title_icon = (ImageView) findViewById(R.id.left_title_icon);
        left_title_icon.setVisibility(View.VISIBLE);
        ImageView right_title_icon = (ImageView) findViewById(R.id.right_title_icon);
        right_title_icon.setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.my_collected_voice));
        findViewById(R.id.title_line_id).setVisibility(View.GONE);
        LinearLayout right_title_line = (LinearLayout) findViewById(R.id.right_title_line);
        right_title_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs after the title views are set up; initdata finds the refresh layout and grid and
        // starts the first fetch.
        initdata();
    }

    @Override
    public void afterInitView() {
        setStatusBarColor(R.color.main_blue);
        updateNetworkViewWhiteStyle();
        // EventBus throws if an object that is already registered registers again, so the check
        // keeps a repeated call from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the guarded register so unregistering an object that never registered does not
        // throw.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClickEvent(View v) {
        int id = v.getId();
        if (id == R.id.left_title_line) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceConnectedEvent(DeviceConnectedEvent deviceConnectedEvent) {
        ViseLog.e("------onDeviceConnectedEvent-------");
        if (applyDefault) {
            dismissProgressDialog();
        }
        applyDefault = false;
    }


    /**
     * The same list instance is handed to the adapter; fetches and removals change it in place
     * instead of replacing it, so notifyDataSetChanged reflects the new contents.
     */
    List<VoiceGroupObj> voiceGroupObjList = new ArrayList<>();

    void initdata() {

        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        ((ClassicsHeader)mRefreshLayout.getRefreshHeader()).setEnableLastTime(false);
        // The fetch returns the whole collection at once, so load-more is disabled and onLoadMore
        // does nothing.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                Log.e("alan", "----- onLoadMore-----");


            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                Log.e("alan", "----- onLoadMore-----");
                // Pull-to-refresh reloads the full list, with the progress dialog shown.
                getDataFromServer();


            }
        });


        gridview = (GridView) findViewById(R.id.gridview);
        // The grid shows this view when its adapter is empty; the fetch and click code also toggle
        // it directly.
        gridview.setEmptyView(findViewById(R.id.emptyView));

        myGridCreateRecordAdapter = new MyGridCreateRecordAdapter(this, voiceGroupObjList, false);
        gridview.setAdapter(myGridCreateRecordAdapter);
        gridview.setOnItemClickListener(new ItemClickListener());

        // First load, made when the view is created.
        getDataFromServer();


    }

    /**
     * Asks the server (type=voice, step=delfav) to drop one voice from the collection. The caller
     * removes the item from the grid before this request goes out; this method only shows the
     * progress dialog, then reports the server result and closes the bottom popup.
     */
    public void delcollectMyCreateRecordListInfo(String voicefile_index) {
        showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);

        Map<String, String> params = new HashMap<>();
        params.put("type", "voice");
        params.put("step", "delfav");
        params.put("voicefile_index", voicefile_index);
        // Each callback posts its UI work through runOnUiThread before touching the dialog or
        // popups.
        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // A null or empty response just closes the dialog, with no toast and no
                        // popup change.
                        if (resp != null && !resp.equals("")) {
                            BaseJson data = new Gson().fromJson(resp, BaseJson.class);
                            // rcode arrives as a string; Integer.valueOf throws
                            // NumberFormatException if it is not numeric.
                            int rcode = Integer.valueOf(data.rcode);
                            if (rcode == 1) {
                                showDialogToast(true, getString(R.string.uncollect_success));
                                // The popup closed here is the one opened by the most recent item
                                // tap, which triggered this request.
                                sz_payPopwindow_recordBottom.closePopupWindow(MyCollectionActivity.this);

                            }

                        }
                    }
                });


            }

            @Override
            public void noNetwork() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });

            }
        });

    }

    /**
     * Builds the QQ share bundle for a default link share: target URL, app name, title, summary
     * and image URL. When isQzone is true, the extra flag SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN is
     * added so the share opens toward Qzone; with false, the same bundle goes to a QQ friend.
     */
    public void shareOnlyUrlOnQQorZone(final boolean isQzone, String url, String Title,String Description,String imageUrl){
        final Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,url);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME,getString(R.string.app_name));
        params.putString(QQShare.SHARE_TO_QQ_TITLE, Title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, Description);
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
        if(isQzone){
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
        }

        doShareToQQ(params);


    }

    private void doShareToQQ(final Bundle params) {
        Tencent mTencent = application.mTencent;
        // Without the QQ client installed, a toast is shown and nothing is shared.
        if(!MyUtils.isQQClientAvailable(this)){
            Toast.makeText(this, getString(R.string.install_qq_first), Toast.LENGTH_SHORT).show();
            return;
        }
        // QQ分享要在主线程做
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // If the application holds no Tencent instance, the share is skipped without any
                // message.
                if (null != mTencent) {
                    mTencent.shareToQQ(MyCollectionActivity.this, params, qqShareListener);
                }
            }
        });
    }

    /**
     * Every QQ share outcome is ignored, but the listener is still needed by shareToQQ and by
     * Tencent.onActivityResultData.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {

        }
        @Override
        public void onComplete(Object response) {

        }
        @Override
        public void onError(UiError e) {


        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes QQ's activity result to the SDK so it can complete the share and call
        // qqShareListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        // Leaving the permission screen through its exit result closes this activity as well.
        if (requestCode == RequestPermissionActivity.Request_Code && resultCode == RequestPermissionActivity.Result_Code_Exit) {
            finish();
        }
    }

    /**************
     定义分享的内容
     ******/
    private WebpageObject getWebpageObj(String actionUrl,String title,String description) {
        // identify gets a fresh GUID; the thumbnail is the app logo decoded from resources and
        // converted to bytes by MyUtils.Bitmap2Bytes.
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = description;
        // 设置缩略图
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_logo);
        mediaObject.thumbData = MyUtils.Bitmap2Bytes(bitmap);
        mediaObject.actionUrl = actionUrl;
        mediaObject.defaultText = getString(R.string.share_pic);
        return mediaObject;
    }

    /**************
     将要分享的内容放进请求中
     ******/
    public void testShareWebUrl(String actionUrl,String title,String description) {
        // Without the Weibo client installed, a toast is shown and no request is sent.
        if(!MyUtils.isWeiboClientAvailable(this)){
            Toast.makeText(this, getString(R.string.install_weibo_first), Toast.LENGTH_SHORT).show();
            return;
        }
        mWeiboShareAPI = application.mWeiboShareAPI;
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.mediaObject = getWebpageObj(actionUrl,title,description);
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the transaction id, so successive requests
        // get different ids.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        //发送到微博sdk
        mWeiboShareAPI.sendRequest(this,request);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
// 来接收微博客户端返回的数据；执行成功，回调 onResponse（）方法
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // A null response is ignored, and any error code outside the three cases produces no
        // toast.
        if (baseResponse!= null){
            switch (baseResponse.errCode) {
                case WBConstants.ErrorCode.ERR_OK:
                    Toast.makeText(this, "success", Toast.LENGTH_LONG).show();
                    break;
                case WBConstants.ErrorCode.ERR_CANCEL:
                    Toast.makeText(this, "cancel", Toast.LENGTH_LONG).show();
                    break;
                case WBConstants.ErrorCode.ERR_FAIL:
                    Toast.makeText(this,
                            "Error Message: " + baseResponse.errMsg,
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    /**
     * Always shows the progress dialog; reloadClick calls getMyCreateRecordListInfo(false) because
     * it shows its own.
     */
    public void getDataFromServer(){
        getMyCreateRecordListInfo(true);
    }

    /**
     * Fetches the collection (type=voice, step=fav). On rcode 1 it replaces the list, reapplies
     * the last selection and toggles the empty view; in every outcome it stops the refresh
     * spinner.
     */
    public void getMyCreateRecordListInfo(boolean isShowDialog) {
        if(isShowDialog){
            showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", "voice");
        params.put("step", "fav");
        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (resp != null && !resp.equals("")) {
                            // Set for any non-empty response, even one whose rcode is not 1; after
                            // that, network errors no longer show the error view.
                            dataSuccess = true;
                            VoiceGroupJson data = new Gson().fromJson(resp, VoiceGroupJson.class);
                            int rcode = Integer.valueOf(data.rcode);
                            if (rcode == 1) {
                                voiceGroupObjList.clear();
                                voiceGroupObjList.addAll(data.obj);
                                // Reapplies the last tapped position; selectTemp is -1 until the
                                // first tap.
                                myGridCreateRecordAdapter.setSeclection(selectTemp);
                                myGridCreateRecordAdapter.notifyDataSetChanged();
                                // Shows the refresh layout when the adapter has items, or the
                                // empty view otherwise; item clicks and removals repeat the same
                                // toggle.
                                if ( myGridCreateRecordAdapter.getCount() <= 0) {
                                    mRefreshLayout.getLayout().setVisibility(View.GONE);
                                    findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
                                } else {
                                    mRefreshLayout.getLayout().setVisibility(View.VISIBLE);
                                    findViewById(R.id.emptyView).setVisibility(View.GONE);
                                }
                                gridview.invalidate();
                            }

                        }
                        // Runs whatever the response holds, so the pull header never stays in its
                        // refreshing state.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }
                });
            }

            @Override
            public void noNetwork() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                        // The error view replaces the screen only if no data has loaded yet;
                        // otherwise the grid keeps its old contents.
                        if(!dataSuccess){
                            showNetworkErrorView();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                        if(!dataSuccess){
                            showNetworkErrorView();
                        }
                    }
                });
            }
        });
    }


    /**
     * Position of the most recently tapped item, -1 before any tap; reused as the adapter
     * selection after a refresh or a removal.
     */
    int selectTemp = -1;
   /**
    * Handles a tap on a grid item: marks it as selected and opens the bottom action popup anchored
    * on that item's selection image.
    */
   class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectTemp = position;
            // Captured by every nested callback, so each one acts on the tapped object even after
            // the list changes.
            final VoiceGroupObj voiceGroupObj = voiceGroupObjList.get(position);

            final ImageView imageView = (ImageView) view.findViewById(R.id.db_img_select_id);

            myGridCreateRecordAdapter.setSeclection(position);
            myGridCreateRecordAdapter.notifyDataSetChanged();
            if (  myGridCreateRecordAdapter.getCount() <= 0) {
                mRefreshLayout.getLayout().setVisibility(View.GONE);
                findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
            } else {
                mRefreshLayout.getLayout().setVisibility(View.VISIBLE);
                findViewById(R.id.emptyView).setVisibility(View.GONE);
            }
            // The share title is the user name followed by share_voice_content formatted with the
            // Unicode-decoded voice title.
            titleShare = mySharedPreferences.getuserName()+
                    String.format(getString(R.string.share_voice_content), MyUtils.decodeUnicode(voiceGroupObj.voicefile_title));
            sz_payPopwindow_recordBottom = new SZ_PayPopwindow_RecordBottom();
            sz_payPopwindow_recordBottom.showPopwindow(MyCollectionActivity.this, imageView,false, new SZ_PayPopwindow_RecordBottom.CallBackPayWindow() {
                @Override
                public void handleCallBackPlay() {
                    Record_Play_Popwindow record_play_popwindow = new Record_Play_Popwindow();
                    // Plays the tapped voice by its voicefile_index, passing an empty string and
                    // null for the remaining arguments.
                    record_play_popwindow.showPopwindow(MyCollectionActivity.this, imageView, voiceGroupObj.voicefile_index, "", null);

                }

                @Override
                public void handleCallBackCollect() {
                    // Marks the object as no longer collected, sends the delete request, and
                    // removes the item from the grid at once without waiting for the server. For
                    // example, a tap on the third item (position 2) removes index 2 from the list.
                    voiceGroupObj.fav = "0";
                    delcollectMyCreateRecordListInfo(voiceGroupObj.voicefile_index);
                    voiceGroupObjList.remove(position);
                    // selectTemp still holds the removed position, which now refers to the item
                    // that moved up into that slot.
                    myGridCreateRecordAdapter.setSeclection(selectTemp);
                    myGridCreateRecordAdapter.notifyDataSetChanged();
                    gridview.invalidate();
                    if ( myGridCreateRecordAdapter.getCount() <= 0) {
                        mRefreshLayout.getLayout().setVisibility(View.GONE);
                        findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
                    } else {
                        mRefreshLayout.getLayout().setVisibility(View.VISIBLE);
                        findViewById(R.id.emptyView).setVisibility(View.GONE);
                    }
                }

                @Override
                public void handleCallBackShare() {
                    SZ_PayPopwindow_ShareBottom sz_payPopwindow_shareBottom = new SZ_PayPopwindow_ShareBottom();
                    sz_payPopwindow_shareBottom.showPopwindow(MyCollectionActivity.this, imageView, new SZ_PayPopwindow_ShareBottom.CallBackPayWindow() {
                        @Override
                        public void handleCallBackPlay() {
                            // WeChat is required; without it a toast is shown and nothing is
                            // shared.
                            if(!MyUtils.isWebchatAvaliable(MyCollectionActivity.this)){
                                Toast.makeText(MyCollectionActivity.this, getString(R.string.install_wechat_first), Toast.LENGTH_LONG).show();
                                return;
                            }
                            // The share page URL is MConfig.share_url with the voice's
                            // voicefile_index appended, titled with titleShare and described by
                            // share_content; sys_headurl is passed along with the content.
                            WechatShareManager.ShareContentWebpage shareContent = (WechatShareManager.ShareContentWebpage)mShareManager.getShareContentWebpag(
                                    titleShare,
                                    getString(R.string.share_content),
                                    MConfig.share_url+voiceGroupObj.voicefile_index,
                                    R.drawable.app_logo);
                            // 0: 微信好友
                            mShareManager.shareByWebchat(shareContent,0,voiceGroupObj.sys_headurl);

                        }

                        @Override
                        public void handleCallBackCollect() {
                            if(!MyUtils.isWebchatAvaliable(MyCollectionActivity.this)){
                                Toast.makeText(MyCollectionActivity.this, getString(R.string.install_wechat_first), Toast.LENGTH_LONG).show();
                                return;
                            }
                            WechatShareManager.ShareContentWebpage shareContent = (WechatShareManager.ShareContentWebpage)mShareManager.getShareContentWebpag(
                                     titleShare,
                                    getString(R.string.share_content),
                                    MConfig.share_url+voiceGroupObj.voicefile_index,
                                    R.drawable.app_logo);
                            // 1: 微信朋友圈
                            mShareManager.shareByWebchat(shareContent,1,voiceGroupObj.sys_headurl);
                        }

                        @Override
                        public void handleCallBackShare() {
                            // Shares the same URL to Weibo through testShareWebUrl, which checks
                            // for the Weibo client itself.
                            testShareWebUrl(MConfig.share_url+voiceGroupObj.voicefile_index,MyUtils.decodeUnicode(voiceGroupObj.voicefile_index),getString(R.string.share_content));
                        }

                        @Override
                        public void handleCallBackApply() {
                            // Shares the link to a QQ friend; false leaves out the Qzone flag.
                            shareOnlyUrlOnQQorZone(false,MConfig.share_url+voiceGroupObj.voicefile_index,titleShare,getString(R.string.share_content),voiceGroupObj.sys_headurl);

                        }

                        @Override
                        public void handleCallBackQqZone() {
                            // Same link and texts as the QQ share, but true adds the Qzone flag.
                            shareOnlyUrlOnQQorZone(true,MConfig.share_url+voiceGroupObj.voicefile_index,titleShare,getString(R.string.share_content),voiceGroupObj.sys_headurl);
                        }
                    });
                }

                @Override
                public void handleCallBackApply() {
                    // 2: 设备已连接
                    if( application.bleDevice.getDeviceState() == 2){
                        // Only when the device state is 2 does an apply go ahead; any other state
                        // shows the unconnected dialog below.
                        LogUtils.e("voiceGroupObj.is_default:"+voiceGroupObj.is_default);
                        // A voice whose is_default is "1" is applied by a device command; null or
                        // any other value goes on to the apply popup path.
                        if(voiceGroupObj.is_default!=null&& voiceGroupObj.is_default.equals("1")){
                            applyDefault=true;
                            // Uses -1 as the duration instead of DIALOG_DELAT_VISABLE_DURATION;
                            // the dialog closes through the callbacks below or through
                            // onDeviceConnectedEvent.
                            showProgressDialog(getString(R.string.loading),-1);
                            application.bleDevice.sendDefaultVoiceCmd(new DefaultVoiceCallBack() {
                                @Override
                                public void onSuccess() {
                                    // On success the device is marked as using default music,
                                    // "EB0F" is written to it, and QueriedIsDefaultMusicEvent is
                                    // posted before any UI work.
                                    application.bleDevice.setIsDefaultMusic(true);
                                    application.bleDevice.writeValue("EB0F");
                                    EventBus.getDefault().post(new QueriedIsDefaultMusicEvent());

                                    // If onDeviceConnectedEvent has already cleared applyDefault,
                                    // this skips a second dismiss and the success toast.
                                    if(applyDefault){
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissProgressDialog();
                                                ViseLog.e("------QueriedIsDefaultMusicEvent-------");
                                                showDialogToast(true, getString(R.string.use_success));
                                                applyDefault=false;
                                            }
                                        });
                                    }

                                }

                                @Override
                                public void onFailed() {
                                    // Failure and timeout only close the dialog; applyDefault
                                    // stays true until a later success or DeviceConnectedEvent
                                    // clears it.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                        }
                                    });
                                }

                                @Override
                                public void onOverTime() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                        }
                                    });
                                }
                            });
                            // Stops here so the permission check and apply popup below never run
                            // for a default voice.
                            return;
                        }
                        // Applying any other voice needs storage permission; without it the
                        // permission screen opens and this tap is dropped, so the user must tap
                        // apply again.
                        if (!isAllPermissionGrant()) {
                            checkPermission();
                            return;
                        }
                        applyDefault=false;
                        // Blocks Back until the apply popup reports that it started or stopped.
                        boolCanusePress =false;
                        Apply_Record_Popwindow apply_record_popwindow = new Apply_Record_Popwindow();
                        // Opens the apply popup for this voice by its voicefile_index, with two
                        // empty strings for the other text arguments.
                        apply_record_popwindow.showPopwindow(MyCollectionActivity.this, imageView, "", "", voiceGroupObj.voicefile_index, new Apply_Record_Popwindow.CallBackPayWindow() {
                            @Override
                            public void handleCallBackPayWindowFromStop(String applyResult) {
                                boolCanusePress =true;
                            }

                            @Override
                            public void handleCallBackPayWindowFromStart(String applyResult) {
                                boolCanusePress =true;
                            }
                        });

                    }else {
                        // A one-button notice: the right button text is set empty and only the
                        // left button gets a handler, which dismisses it.
                        final MyDialog myDialog = new MyDialog(MyCollectionActivity.this);
                        myDialog.setTitle(null);
                        myDialog.setContent(getString(R.string.device_unconnected));
                        myDialog.setLeftButtonText(getString(R.string.warning_sure));
                        myDialog.setRightButtonText("");
                        myDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myDialog.dismiss();
                            }
                        });
                        myDialog.show();
                    }
                }
            });

        }
    }

   boolean boolCanusePress =true;
    /**
     * Opens RequestPermissionActivity for a result, passing the explanation text and the storage
     * flag; onActivityResult finishes this activity if that screen returns Result_Code_Exit.
     */
    private void checkPermission() {
        if (!isAllPermissionGrant()) {
            Intent intent = new Intent(mContext, RequestPermissionActivity.class);
            intent.putExtra(RequestPermissionActivity.Extra_Request_Content, getString(R.string.permission_required_content));
            intent.putExtra(RequestPermissionActivity.Extra_Request_Storage,true);
            startActivityForResult(intent, RequestPermissionActivity.Request_Code);
            // Replaces the default activity transition with the app's own enter animations.
            overridePendingTransition(R.anim.enter_in_directly,R.anim.enter_out_directly);
        }
    }

    public boolean isAllPermissionGrant(){
       // True only when both external storage read and write permissions are granted.
       return PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public void reloadClick() {
        hideNetworkErrorView();
        showProgressDialog(getString(R.string.loading),0);
        getRootView().postDelayed(new Runnable() {
            @Override
            public void run() {
                getMyCreateRecordListInfo(false);
            }
        },300);
    }
}
