/*
 * Shows the user's own voice packs in a pull-to-refresh grid loaded from the server, and runs the
 * per-item sheet that plays, edits, deletes, shares or applies a pack. A tap stores the position
 * in selectTemp and builds the share title, and the sheet's callbacks then lead to the edit screen
 * (whose OK result reloads the list), a confirmed delete request, the WeChat, QQ and Weibo share
 * helpers, or applyVoice. applyVoice either sends the default-voice command through the
 * application's BLE device, tracked by applyDefault, or opens the apply popup, during which
 * boolCanusePress blocks Back. Results from the edit, QQ and permission screens come back through
 * onActivityResult, and Weibo replies come back through onNewIntent.
 */
package com.misalin.teabuddy.ui.activity.voice;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.PermissionUtils;
import com.google.gson.Gson;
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
import com.misalin.teabuddy.ui.customViews.SZ_PayPopwindow_MyRecordBottom;
import com.misalin.teabuddy.ui.customViews.SZ_PayPopwindow_ShareBottom;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.misalin.teabuddy.wxapi.WechatShareManager;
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
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的制作: the voice packs the user created. A tap opens the sheet to play, edit
 * (EditVoiceActivity), delete, share or apply the pack to the device.
 */
public class MyCreateActivity extends BaseAPPActivity implements IWeiboHandler.Response {
    /**
     * Request code for EditVoiceActivity; onActivityResult reloads the list only when this code
     * comes back with RESULT_OK.
     */
    private static final int REQUEST_EDIT = 10087;

    RefreshLayout mRefreshLayout;
    GridView gridview;
    MyGridCreateRecordAdapter myGridCreateRecordAdapter;
    /**
     * Holds the last sheet that was opened, so a successful delete can close it; it is replaced on
     * every item tap.
     */
    SZ_PayPopwindow_MyRecordBottom sz_payPopwindow_myRecordBottom;
    private WechatShareManager mShareManager;
    IWeiboShareAPI mWeiboShareAPI;
    /**
     * Share title rebuilt on each item tap and read later by the WeChat, QQ and Weibo helpers, so
     * it follows the most recently tapped item.
     */
    String titleShare;
    /**
     * True only while a default-voice command is pending; the BLE callbacks, endDefaultApply and
     * the connect event check it so the progress dialog is closed and the success toast shown at
     * most once.
     */
    boolean applyDefault;
    /**
     * Cleared when the apply popup opens and set again by either popup callback; onBackPressed
     * reads it, and so do both title buttons through onClickEvent.
     */
    boolean boolCanusePress = true;
    /**
     * Grid position of the highlighted item, -1 for none; it is pushed into the adapter after each
     * reload and reset to -1 after a delete, because removal shifts positions.
     */
    int selectTemp = -1;
    /**
     * Backing list shared with the adapter; the shown code clears, refills and removes from it in
     * place and never reassigns it, so the adapter keeps the same list object.
     */
    List<VoiceGroupObj> voiceGroupObjList = new ArrayList<>();

    @Override
    public void onBackPressed() {
        // Back waits while a pack is being applied to the device
        if (boolCanusePress) {
            super.onBackPressed();
        } else {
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
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void initView() {
        findViewById(R.id.left_title_line).setOnClickListener(this);
        ((ImageView) findViewById(R.id.left_title_icon)).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.right_title_icon)).setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.ui_my_create_voice));
        findViewById(R.id.title_line_id).setVisibility(View.GONE);
        findViewById(R.id.right_title_line).setOnClickListener(this);

        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        ((ClassicsHeader) mRefreshLayout.getRefreshHeader()).setEnableLastTime(false);
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {

            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh reloads with the progress dialog as well; finishRefresh is
                // called in every callback path.
                getMyCreateRecordListInfo(true);
            }
        });

        gridview = (GridView) findViewById(R.id.gridview);
        // The grid falls back to emptyView when the adapter is empty; updateEmptyView also hides
        // or shows the whole refresh layout.
        gridview.setEmptyView(findViewById(R.id.emptyView));
        // The adapter is built over voiceGroupObjList, so changes to that list appear once
        // notifyDataSetChanged is called.
        myGridCreateRecordAdapter = new MyGridCreateRecordAdapter(this, voiceGroupObjList, true);
        gridview.setAdapter(myGridCreateRecordAdapter);
        gridview.setOnItemClickListener(new ItemClickListener());
        // The first load starts here, before afterInitView registers this screen for EventBus
        // events.
        getMyCreateRecordListInfo(true);
    }

    @Override
    public void afterInitView() {
        setStatusBarColor(R.color.main_blue);
        updateNetworkViewWhiteStyle();
        // The check avoids a second register call, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClickEvent(View v) {
        int id = v.getId();
        // Both title areas act as Back, so they obey the same lock while a pack is being applied.
        if (id == R.id.left_title_line || id == R.id.right_title_line) {
            onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceConnectedEvent(DeviceConnectedEvent event) {
        // A reconnect drops a pending default-voice apply
        if (applyDefault) {
            dismissProgressDialog();
        }
        // Cleared even when nothing is pending; a late success callback then finds it false and
        // shows no toast.
        applyDefault = false;
    }

    /**
     * 获取我制作的语音
     */
    public void getMyCreateRecordListInfo(boolean isShowDialog) {
        // reloadClick passes false because it has already shown its own dialog.
        if (isShowDialog) {
            showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", "voice");
        params.put("step", "my");
        // GET to MConfig.server with type=voice and step=my; every callback moves its UI work onto
        // the main thread with runOnUiThread.
        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        mRefreshLayout.finishRefresh();
                        // An empty reply only stops the spinners: the list stays as it was and
                        // dataSuccess is not set.
                        if (resp == null || resp.equals("")) {
                            return;
                        }
                        // Set for any non-empty reply, before rcode is checked, so later failures
                        // only stop the spinner and do not cover the loaded grid with the error
                        // view.
                        dataSuccess = true;
                        VoiceGroupJson data = new Gson().fromJson(resp, VoiceGroupJson.class);
                        // Only rcode 1 replaces the list; any other code leaves the previous items
                        // on screen.
                        if (Integer.valueOf(data.rcode) == 1) {
                            voiceGroupObjList.clear();
                            if (data.obj != null) {
                                voiceGroupObjList.addAll(data.obj);
                            }
                            // Re-applies selectTemp so the same position stays highlighted after a
                            // reload.
                            myGridCreateRecordAdapter.setSeclection(selectTemp);
                            myGridCreateRecordAdapter.notifyDataSetChanged();
                            updateEmptyView();
                        }
                    }
                });
            }

            @Override
            public void noNetwork() {
                showLoadFailed();
            }

            @Override
            public void onFailure(Exception e) {
                showLoadFailed();
            }
        });
    }

    private void showLoadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                mRefreshLayout.finishRefresh();
                // The network error view appears only if no reply has succeeded yet on this
                // screen.
                if (!dataSuccess) {
                    showNetworkErrorView();
                }
            }
        });
    }

    private void updateEmptyView() {
        // With zero items the whole refresh layout is hidden, so pull-to-refresh is unavailable
        // until a reload fills the list from another path.
        if (myGridCreateRecordAdapter.getCount() <= 0) {
            mRefreshLayout.getLayout().setVisibility(View.GONE);
            findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
        } else {
            mRefreshLayout.getLayout().setVisibility(View.VISIBLE);
            findViewById(R.id.emptyView).setVisibility(View.GONE);
        }
    }

    /**
     * 删除我制作的语音; the item leaves the grid once the server confirms.
     */
    public void deleteMyCreateRecord(final VoiceGroupObj voiceGroupObj) {
        showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
        Map<String, String> params = new HashMap<>();
        params.put("type", "voice");
        params.put("step", "del");
        // The server identifies the pack to delete only by its voicefile_index.
        params.put("voicefile_index", voiceGroupObj.voicefile_index);
        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (resp == null || resp.equals("")) {
                            return;
                        }
                        BaseJson data = new Gson().fromJson(resp, BaseJson.class);
                        if (Integer.valueOf(data.rcode) == 1) {
                            showDialogToast(true, getString(R.string.ui_delete_success));
                            if (sz_payPopwindow_myRecordBottom != null) {
                                sz_payPopwindow_myRecordBottom.closePopupWindow(MyCreateActivity.this);
                            }
                            // The item is removed from the local list without a reload, and the
                            // other items keep their order.
                            voiceGroupObjList.remove(voiceGroupObj);
                            // Removal shifts the positions that follow, so the selection is
                            // cleared instead of being kept.
                            selectTemp = -1;
                            myGridCreateRecordAdapter.setSeclection(selectTemp);
                            myGridCreateRecordAdapter.notifyDataSetChanged();
                            updateEmptyView();
                        }
                    }
                });
            }

            @Override
            public void noNetwork() {
                // Network and request failures only close the dialog, with no message; the item
                // stays in the grid.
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
     * The delete request is sent only from the right (confirm) button; the left button just closes
     * the dialog.
     */
    private void showDeleteDialog(final VoiceGroupObj voiceGroupObj) {
        final MyDialog myDialog = new MyDialog(this);
        myDialog.setTitle(null);
        myDialog.setContent(getString(R.string.ui_sure_delete_voice));
        myDialog.setLeftButtonText(getString(R.string.warning_cancel));
        myDialog.setRightButtonText(getString(R.string.warning_sure));
        myDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                deleteMyCreateRecord(voiceGroupObj);
            }
        });
        myDialog.show();
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is saved before the sheet opens, so a reload triggered from the sheet
            // keeps this tile highlighted.
            selectTemp = position;
            final VoiceGroupObj voiceGroupObj = voiceGroupObjList.get(position);
            // The tile's selection image is the anchor for every popup opened from this tap.
            final ImageView imageView = (ImageView) view.findViewById(R.id.db_img_select_id);
            myGridCreateRecordAdapter.setSeclection(position);
            myGridCreateRecordAdapter.notifyDataSetChanged();
            // Stored user name followed by the share_voice_content format filled with the pack
            // title after decodeUnicode.
            titleShare = mySharedPreferences.getuserName() +
                    String.format(getString(R.string.share_voice_content), MyUtils.decodeUnicode(voiceGroupObj.voicefile_title));
            // The pack index is appended to share_url; for example, index "42" gives share_url +
            // "42".
            final String shareUrl = MConfig.share_url + voiceGroupObj.voicefile_index;
            sz_payPopwindow_myRecordBottom = new SZ_PayPopwindow_MyRecordBottom();
            sz_payPopwindow_myRecordBottom.showPopwindow(MyCreateActivity.this, imageView, new SZ_PayPopwindow_MyRecordBottom.CallBackPayWindow() {
                @Override
                public void handleCallBackPlay() {
                    // Playback opens on top of the sheet, and the sheet stays open.
                    new Record_Play_Popwindow().showPopwindow(MyCreateActivity.this, imageView, voiceGroupObj.voicefile_index, "", null);
                }

                @Override
                public void handleCallBackUpdate() {
                    // The sheet is closed before the editor starts; a RESULT_OK with REQUEST_EDIT
                    // then reloads the list.
                    sz_payPopwindow_myRecordBottom.closePopupWindow(MyCreateActivity.this);
                    Intent intent = new Intent(mContext, EditVoiceActivity.class);
                    intent.putExtra(EditVoiceActivity.Extra_VoicefileIndex, voiceGroupObj.voicefile_index);
                    startActivityForResult(intent, REQUEST_EDIT);
                }

                @Override
                public void handleCallBackDelete() {
                    // The sheet stays open until the delete succeeds, when deleteMyCreateRecord
                    // closes it.
                    showDeleteDialog(voiceGroupObj);
                }

                @Override
                public void handleCallBackShare() {
                    // Share-sheet callbacks map as follows: Play goes to WeChat type 0, Collect to
                    // WeChat type 1, Share to Weibo, Apply to QQ, and QqZone to QQ with the QZone
                    // flag.
                    new SZ_PayPopwindow_ShareBottom().showPopwindow(MyCreateActivity.this, imageView, new SZ_PayPopwindow_ShareBottom.CallBackPayWindow() {
                        @Override
                        public void handleCallBackPlay() {
                            shareByWechat(0, shareUrl, voiceGroupObj.sys_headurl);
                        }

                        @Override
                        public void handleCallBackCollect() {
                            shareByWechat(1, shareUrl, voiceGroupObj.sys_headurl);
                        }

                        @Override
                        public void handleCallBackShare() {
                            testShareWebUrl(shareUrl, titleShare, getString(R.string.share_content));
                        }

                        @Override
                        public void handleCallBackApply() {
                            shareOnlyUrlOnQQorZone(false, shareUrl, titleShare, getString(R.string.share_content), voiceGroupObj.sys_headurl);
                        }

                        @Override
                        public void handleCallBackQqZone() {
                            shareOnlyUrlOnQQorZone(true, shareUrl, titleShare, getString(R.string.share_content), voiceGroupObj.sys_headurl);
                        }
                    });
                }

                @Override
                public void handleCallBackApply() {
                    applyVoice(voiceGroupObj, imageView);
                }
            });
        }
    }

    /**
     * 将所选语音应用到设备: a default pack by one command, an own pack through the apply popup.
     */
    private void applyVoice(VoiceGroupObj voiceGroupObj, View anchor) {
        // Any device state other than 2 shows a one-button device_unconnected dialog and stops
        // before sending anything.
        if (application.bleDevice.getDeviceState() != 2) {
            final MyDialog myDialog = new MyDialog(this);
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
            return;
        }
        // A teaStatus of 1 blocks the apply with a toast and no command is sent.
        if (application.bleDevice.teaStatus == 1) {
            showDialogToast(false, getString(R.string.brewing_please_wait));
            return;
        }
        // The constant is on the left, so a null is_default counts as not default instead of
        // throwing.
        if ("1".equals(voiceGroupObj.is_default)) {
            applyDefault = true;
            // The dialog is closed by whichever comes first: onSuccess, onFailed, onOverTime or a
            // DeviceConnectedEvent.
            showProgressDialog(getString(R.string.loading), -1);
            application.bleDevice.sendDefaultVoiceCmd(new DefaultVoiceCallBack() {
                @Override
                public void onSuccess() {
                    // These three device-side steps run even if a connect event has already
                    // cleared applyDefault; only the UI part below is guarded.
                    application.bleDevice.setIsDefaultMusic(true);
                    application.bleDevice.writeValue("EB0F");
                    EventBus.getDefault().post(new QueriedIsDefaultMusicEvent());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If a connect event has already ended the apply, no dialog is closed
                            // and no success toast is shown.
                            if (applyDefault) {
                                dismissProgressDialog();
                                showDialogToast(true, getString(R.string.use_success));
                                applyDefault = false;
                            }
                        }
                    });
                }

                @Override
                public void onFailed() {
                    endDefaultApply();
                }

                @Override
                public void onOverTime() {
                    endDefaultApply();
                }
            });
            return;
        }
        // Storage permission is needed only for own packs, since default packs return above. After
        // the permission screen the apply is not resumed, so the user must tap Apply again.
        if (!isAllPermissionGrant()) {
            checkPermission();
            return;
        }
        applyDefault = false;
        // Back stays locked until the popup reports either stop or start.
        boolCanusePress = false;
        new Apply_Record_Popwindow().showPopwindow(this, anchor, "", "", voiceGroupObj.voicefile_index, new Apply_Record_Popwindow.CallBackPayWindow() {
            @Override
            public void handleCallBackPayWindowFromStop(String value) {
                boolCanusePress = true;
            }

            @Override
            public void handleCallBackPayWindowFromStart(String value) {
                boolCanusePress = true;
            }
        });
    }

    /**
     * Shared by the failure and timeout paths: it closes the dialog only if the apply is still
     * pending, and shows no message.
     */
    private void endDefaultApply() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (applyDefault) {
                    dismissProgressDialog();
                    applyDefault = false;
                }
            }
        });
    }

    private void shareByWechat(int shareType, String shareUrl, String imageUrl) {
        if (!MyUtils.isWebchatAvaliable(this)) {
            Toast.makeText(this, getString(R.string.install_wechat_first), Toast.LENGTH_LONG).show();
            return;
        }
        // The app_logo resource and the pack's sys_headurl are both passed, with the title taken
        // from the last tapped item.
        WechatShareManager.ShareContentWebpage shareContent = (WechatShareManager.ShareContentWebpage) mShareManager.getShareContentWebpag(
                titleShare, getString(R.string.share_content), shareUrl, R.drawable.app_logo);
        // 0: 微信好友 1: 微信朋友圈
        mShareManager.shareByWebchat(shareContent, shareType, imageUrl);
    }

    public void shareOnlyUrlOnQQorZone(final boolean isQzone, String url, String title, String description, String imageUrl) {
        // The bundle is built before the QQ install check; with no client installed only the toast
        // is shown.
        final Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name));
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
        if (isQzone) {
            // With isQzone set, the same shareToQQ call opens QZone through this extra flag.
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
        }
        if (!MyUtils.isQQClientAvailable(this)) {
            Toast.makeText(this, getString(R.string.install_qq_first), Toast.LENGTH_SHORT).show();
            return;
        }
        // QQ分享要在主线程做
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Tencent mTencent = application.mTencent;
                // If the application holds no Tencent instance, the share is skipped silently.
                if (mTencent != null) {
                    mTencent.shareToQQ(MyCreateActivity.this, params, qqShareListener);
                }
            }
        });
    }

    /**
     * Every QQ share outcome is ignored; the listener is also passed to
     * Tencent.onActivityResultData so the SDK can deliver its result.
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

    /**
     * Builds the Weibo webpage card: a fresh GUID as its id, the app_logo bitmap converted by
     * Bitmap2Bytes as the thumbnail, and share_pic as the default text.
     */
    private WebpageObject getWebpageObj(String actionUrl, String title, String description) {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = description;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_logo);
        mediaObject.thumbData = MyUtils.Bitmap2Bytes(bitmap);
        mediaObject.actionUrl = actionUrl;
        mediaObject.defaultText = getString(R.string.share_pic);
        return mediaObject;
    }

    public void testShareWebUrl(String actionUrl, String title, String description) {
        if (!MyUtils.isWeiboClientAvailable(this)) {
            Toast.makeText(this, getString(R.string.install_weibo_first), Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored in the field so onNewIntent can pass the Weibo reply back to this activity.
        mWeiboShareAPI = application.mWeiboShareAPI;
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.mediaObject = getWebpageObj(actionUrl, title, description);
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the request's transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        mWeiboShareAPI.sendRequest(this, request);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Null until a Weibo share has started in this instance, so other new intents are not
        // handed to the Weibo API.
        if (mWeiboShareAPI != null) {
            mWeiboShareAPI.handleWeiboResponse(intent, this);
        }
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        if (baseResponse != null) {
            // Error codes other than these three are ignored.
            switch (baseResponse.errCode) {
                case WBConstants.ErrorCode.ERR_OK:
                    Toast.makeText(this, "success", Toast.LENGTH_LONG).show();
                    break;
                case WBConstants.ErrorCode.ERR_CANCEL:
                    Toast.makeText(this, "cancel", Toast.LENGTH_LONG).show();
                    break;
                case WBConstants.ErrorCode.ERR_FAIL:
                    Toast.makeText(this, "Error Message: " + baseResponse.errMsg, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The QQ SDK sees every result first; the edit and permission request codes are then
        // checked on their own.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            getMyCreateRecordListInfo(true);
        }
        // 10086 from the permission screen closes this screen as well
        if (requestCode == RequestPermissionActivity.Request_Code && resultCode == RequestPermissionActivity.Result_Code_Exit) {
            finish();
        }
    }

    private void checkPermission() {
        // The check repeats so the permission screen is not opened when both permissions are
        // already granted.
        if (!isAllPermissionGrant()) {
            Intent intent = new Intent(mContext, RequestPermissionActivity.class);
            intent.putExtra(RequestPermissionActivity.Extra_Request_Content, getString(R.string.permission_required_content));
            intent.putExtra(RequestPermissionActivity.Extra_Request_Storage, true);
            startActivityForResult(intent, RequestPermissionActivity.Request_Code);
            overridePendingTransition(R.anim.enter_in_directly, R.anim.enter_out_directly);
        }
    }

    public boolean isAllPermissionGrant() {
        // True only when both storage permissions are granted.
        return PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public void reloadClick() {
        hideNetworkErrorView();
        // The delay lets the error view hide before the load runs, and isShowDialog false avoids
        // opening a second dialog over this one.
        showProgressDialog(getString(R.string.loading), 0);
        getRootView().postDelayed(new Runnable() {
            @Override
            public void run() {
                getMyCreateRecordListInfo(false);
            }
        }, 300);
    }
}
