/*
 * Shows a grid of voice recordings loaded from the server. Tapping one opens a bottom popup that
 * can play it, collect or uncollect it, share it to WeChat, Weibo, QQ or Qzone, or apply it to the
 * connected Bluetooth device. Collecting changes the item's fav flag before the server replies and
 * reverts it on failure. Applying sends a Bluetooth command for default voices, or opens the apply
 * popup after a storage-permission check for the others. Back presses are blocked while that popup
 * is running. EventBus is registered after the views are built and unregistered in onDestroy, so
 * device-connect events can cancel a pending default-voice apply.
 */
package com.misalin.teabuddy.ui.activity.voice;

import android.Manifest;
import android.bluetooth.BluetoothProfile;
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
import com.sina.weibo.sdk.constant.WBConstants;

public class OfficalVoiceActivity extends BaseAPPActivity implements IWeiboHandler.Response{
	GridView gridview;
	int y=0;
	int limit=10;
	/**
	 * False from the moment the apply popup opens until either of its callbacks fires; while
	 * false, onBackPressed shows a wait message instead of closing.
	 */
	boolean boolCanusePress=true;

	List<VoiceGroupObj> voiceGroupObjList=new ArrayList<>();
	MyGridCreateRecordAdapter myGridCreateRecordAdapter;
	/**
	 * Position of the last tapped item, -1 before any tap; reapplied to the adapter after every
	 * successful reload so the highlight survives a refresh.
	 */
	int selectTemp=-1;
	SZ_PayPopwindow_RecordBottom sz_payPopwindow_recordBottom;
	/**
	 * True when the selected item is not collected, so the popup's collect action adds it;
	 * recomputed from fav on every tap and flipped only by a successful server reply.
	 */
	boolean collectBool=true;
	private WechatShareManager mShareManager;

	IWeiboShareAPI mWeiboShareAPI;
	/**
	 * True while a default-voice command is waiting for its result; cleared by its success, by a
	 * device-connect event or by starting a non-default apply, so the progress dialog is dismissed
	 * and the success toast shown at most once.
	 */
	boolean applyDefault;
	/**
	 * Built on each tap and shared by every share target of that item.
	 */
	String titleShare;

	@Override
	public void onBackPressed() {
		if(boolCanusePress){
			super.onBackPressed();
		}else{
			showDialogToast(false,getString(R.string.unable_back_please_wait));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.cm_mygf_records);
	}

	@Override
	public void beforeInitView() {
		// The window keeps the screen on for as long as this activity is shown; the share manager
		// is created here because the share callbacks in the item popup use it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mShareManager = WechatShareManager.getInstance(this);
	}

	@Override
	public void initView() {
		// The left title button goes through onClickEvent to onBackPressed, so it respects the
		// apply guard.
		findViewById(R.id.left_title_line).setOnClickListener(this);
		RelativeLayout main_title_id=(RelativeLayout) findViewById(R.id.main_title_id);
		((ImageView)findViewById(R.id.left_title_icon)).setVisibility(View.VISIBLE);
		((ImageView)findViewById(R.id.right_title_icon)).setVisibility(View.GONE);
		TextView text_title=(TextView)findViewById(R.id.title);
		text_title.setVisibility(View.VISIBLE);
		text_title.setText(getString(R.string.from_chami));
		findViewById(R.id.title_line_id).setVisibility(View.GONE);
		LinearLayout lin_skip=(LinearLayout) findViewById(R.id.right_title_line);
		// The right title button calls finish directly and does not go through the onBackPressed
		// guard.
		lin_skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		initdata();
	}
	@Override
	public void afterInitView() {
		setStatusBarColor(R.color.main_blue);
		updateNetworkViewWhiteStyle();
		// EventBus throws if a subscriber registers twice, so registration is checked first.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
	}
	@Override
	public void onClickEvent(View view) {
		if(view.getId()==R.id.left_title_line){
			onBackPressed();
		}
	}
	private RefreshLayout mRefreshLayout;
	void initdata(){
		gridview=(GridView) findViewById(R.id.gridview_2);

		mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

		ClassicsHeader mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
		mClassicsHeader.setEnableLastTime(false);
		// Only pull-to-refresh is active; onLoadMore just logs, and each refresh reloads the whole
		// list.
		mRefreshLayout.setEnableLoadMore(false);

		//执行刷新操作
		mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				Log.e("alan", "----- onLoadMore-----");
			}

			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				Log.e("alan", "----- onLoadMore-----");
				getDataFromServer();
			}
		});
		// The adapter gets the activity's list, which is later refilled in place with clear and
		// addAll rather than replaced, followed by notifyDataSetChanged.
		myGridCreateRecordAdapter=new MyGridCreateRecordAdapter(this,voiceGroupObjList,false);
		gridview.setAdapter(myGridCreateRecordAdapter);
		gridview.setOnItemClickListener(new ItemClickListener());

		getDataFromServer();
	}
	class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
			// Stored so a later reload can restore the highlight on the same position.
			selectTemp=position;
			final VoiceGroupObj voiceGroupObj=voiceGroupObjList.get(position);
			// Used only as the anchor view for the popups opened from this tap.
			final ImageView imageView = (ImageView) view.findViewById(R.id.db_img_select_id);
			myGridCreateRecordAdapter.setSeclection(position);
			myGridCreateRecordAdapter.notifyDataSetChanged();
			collectBool=true;
			// fav "1" means collected, so the popup offers uncollect; a null or any other value
			// counts as not collected.
			if(voiceGroupObj.fav!=null&&voiceGroupObj.fav.equals("1")){
				collectBool=false;
			}

			titleShare = mySharedPreferences.getuserName()+String.format(getString(R.string.share_voice_content),
					MyUtils.decodeUnicode(voiceGroupObj.voicefile_title));
			// Kept in a field so the collect and uncollect responses can update this popup's
			// button; a later tap replaces it.
			sz_payPopwindow_recordBottom = new SZ_PayPopwindow_RecordBottom();
			sz_payPopwindow_recordBottom.showPopwindow(OfficalVoiceActivity.this, imageView, collectBool,new SZ_PayPopwindow_RecordBottom.CallBackPayWindow() {
				@Override
				public void handleCallBackPlay() {
					new Record_Play_Popwindow().showPopwindow(OfficalVoiceActivity.this, imageView, voiceGroupObj.voicefile_index, "", new Record_Play_Popwindow.CallBackPayWindow() {
						@Override
						public void handleCallBackDbSelect(String value) {

						}
					});
				}

				@Override
				public void handleCallBackCollect() {
					if (collectBool) {
						// fav is changed on the list item before the server answers and set back
						// when the request fails (a refusal, such as "already collected", keeps
						// it). collectBool and the popup are only updated in the success response.
						voiceGroupObj.fav="1";
						collectMyCreateRecordListInfo(voiceGroupObj.voicefile_index);
					}else{
						voiceGroupObj.fav="0";
						delcollectMyCreateRecordListInfo(voiceGroupObj.voicefile_index);
					}

				}

				@Override
				public void handleCallBackShare() {
					new SZ_PayPopwindow_ShareBottom().showPopwindow(OfficalVoiceActivity.this, imageView, new SZ_PayPopwindow_ShareBottom.CallBackPayWindow() {
						@Override
						public void handleCallBackPlay() {
							// The share popup's callback names are reused: Play sends to WeChat
							// with scene 0, Collect with scene 1, Share goes to Weibo, Apply to QQ
							// friends and QqZone to Qzone.
							if(!MyUtils.isWebchatAvaliable(OfficalVoiceActivity.this)){
								Toast.makeText(OfficalVoiceActivity.this,getString(R.string.install_wechat_first),Toast.LENGTH_LONG).show();
								return;
							}
							WechatShareManager.ShareContentWebpage object = (WechatShareManager.ShareContentWebpage) mShareManager.getShareContentWebpag(
									titleShare, getString(R.string.share_content), MConfig.share_url + voiceGroupObj.voicefile_index, R.drawable.app_logo);
							// WeChat and QQ pass the item's sys_headurl as the image, while the
							// Weibo path always uses the bundled app logo.
							mShareManager.shareByWebchat(object, 0,voiceGroupObj.sys_headurl);
						}

						@Override
						public void handleCallBackCollect() {
							if(!MyUtils.isWebchatAvaliable(OfficalVoiceActivity.this)){
								Toast.makeText(OfficalVoiceActivity.this,getString(R.string.install_wechat_first),Toast.LENGTH_LONG).show();
								return;
							}
							WechatShareManager.ShareContentWebpage object = (WechatShareManager.ShareContentWebpage) mShareManager.getShareContentWebpag(
									titleShare, getString(R.string.share_content), MConfig.share_url + voiceGroupObj.voicefile_index, R.drawable.app_logo);
							mShareManager.shareByWebchat(object, 1,voiceGroupObj.sys_headurl);
						}

						@Override
						public void handleCallBackShare() {//微博
							testShareWebUrl( MConfig.share_url + voiceGroupObj.voicefile_index, titleShare, getString(R.string.share_content));

						}

						@Override
						public void handleCallBackApply() {
							shareOnlyUrlOnQQorZone(false,MConfig.share_url + voiceGroupObj.voicefile_index, titleShare, getString(R.string.share_content), voiceGroupObj.sys_headurl);
						}

						@Override
						public void handleCallBackQqZone() {
							shareOnlyUrlOnQQorZone(true,MConfig.share_url + voiceGroupObj.voicefile_index, titleShare, getString(R.string.share_content), voiceGroupObj.sys_headurl);

						}

					});

				}

				@Override
				public void handleCallBackApply() {//将所选语音应用到设备
					// With no connected device, a single-button dialog is shown (the right button
					// text is empty) and nothing is sent.
					if(application.bleDevice.getDeviceState()!=BluetoothProfile.STATE_CONNECTED){
						MyDialog dialog=new MyDialog(OfficalVoiceActivity.this);
						dialog.setTitle(null);
						dialog.setContent(getString(R.string.device_unconnected));
						dialog.setLeftButtonText(getString(R.string.warning_sure));
						dialog.setRightButtonText("");
						dialog.getLeftButton().setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}});
						dialog.show();
						return;
					}
					// A teaStatus of 1 is refused with the brewing-wait message before any command
					// is sent.
					if(application.bleDevice.teaStatus==1){
						showDialogToast(false,getString(R.string.brewing_please_wait));
						return;
					}
					// Default voices are applied by a Bluetooth command alone, with no permission
					// check and no apply popup.
					if(voiceGroupObj.is_default.equals("1")){
						applyDefault=true;
						// A duration of -1 is passed here, unlike the MConfig delay used for
						// network loads.
						showProgressDialog(getString(R.string.loading),-1);
						application.bleDevice.sendDefaultVoiceCmd(new DefaultVoiceCallBack() {
							@Override
							public void onSuccess() {
								application.bleDevice.setIsDefaultMusic(true);
								// After success the device is marked as playing default music, the
								// fixed command "EB0F" is written, and listeners are told to
								// re-query the default-music state.
								application.bleDevice.writeValue("EB0F");
								EventBus.getDefault().post(new QueriedIsDefaultMusicEvent( ));
								// Skipped if a device-connect event already cleared applyDefault,
								// which also already dismissed the dialog.
								if(applyDefault){
									dismissProgressDialog();
									showDialogToast(true,getString(R.string.use_success));
									applyDefault=false;
								}
							}

							@Override
							public void onFailed() {
								// Only the dialog is dismissed on failure; applyDefault stays true
								// until the next connect event or apply.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dismissProgressDialog();
									}
								});
							}

							@Override
							public void onOverTime() {
								// A timeout is handled exactly like a failure.
								onFailed();
							}
						});
						return;
					}
					// Without storage permission the request activity is started and the apply
					// stops here; the user must tap apply again after granting.
					if(!isAllPermissionGrant()){
						checkPermission();
						return ;
					}
					applyDefault=false;
					// Back is blocked until the apply popup reports a start or a stop.
					boolCanusePress=false;
					new Apply_Record_Popwindow().showPopwindow(OfficalVoiceActivity.this, imageView, "", "",
							voiceGroupObj.voicefile_index,
							new Apply_Record_Popwindow.CallBackPayWindow() {
						@Override
						public void handleCallBackPayWindowFromStop(String value) {
							boolCanusePress=true;
						}

						@Override
						public void handleCallBackPayWindowFromStart(String value) {
							boolCanusePress=true;
						}
					});

				}
			});
		}

	}
	public void getDataFromServer() {
		// Always shows the progress dialog; reloadClick calls the loader with false because it
		// shows its own dialog.
		getMyCreateRecordListInfo(true);
	}
	public void getMyCreateRecordListInfo(final boolean showProgress) {
		if(showProgress) {
			showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
		}
		Map<String, String> map=new HashMap<>();
		map.put("type","voice");
		map.put("step","gff");
		MyHttpUtil.doGet(MConfig.server, map, new MyHttpUtil.MyHttpCallBack() {
			@Override
			public void onResponse(final String resp) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The dialog and both refresh indicators are cleared on every outcome, so
						// a pull-to-refresh spinner never stays open.
						dismissProgressDialog();
						mRefreshLayout.finishRefresh();
						mRefreshLayout.finishLoadMore();
						// An empty response leaves both the current grid and dataSuccess
						// unchanged.
						if(resp==null||resp.equals("")){
							return;
						}
						// Set for any non-empty response, even one whose rcode is not 1, so later
						// network errors no longer replace the grid with the error view.
						dataSuccess=true;
						VoiceGroupJson voiceGroupJson=new Gson().fromJson(resp, VoiceGroupJson.class);
						// Only rcode 1 replaces the list; any other code keeps the old items on
						// screen.
						if(Integer.valueOf(voiceGroupJson.rcode)==1){
							voiceGroupObjList.clear();
							voiceGroupObjList.addAll(voiceGroupJson.obj);
							myGridCreateRecordAdapter.setSeclection(selectTemp);
							myGridCreateRecordAdapter.notifyDataSetChanged();
							gridview.invalidate();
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
						mRefreshLayout.finishRefresh();
						mRefreshLayout.finishLoadMore();
						// The error view appears only if no data has ever arrived; after a
						// successful load, failures leave the existing grid visible.
						if(!dataSuccess) {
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
						if(!dataSuccess) {
							showNetworkErrorView();
						}
					}
				});
			}
		});

	}

	@Subscribe(threadMode= ThreadMode.MAIN)
	public void onDeviceConnectedEvent(DeviceConnectedEvent event){
		ViseLog.e("------onDeviceConnectedEvent-------");
		// A connect event while a default-voice apply is pending dismisses its progress dialog,
		// and clearing the flag stops a late success from showing a second toast.
		if (applyDefault) {
			dismissProgressDialog();
		}
		applyDefault=false;
	}

	/**
	 * Reverts the optimistic fav change. Matching by voicefile_index updates every item with that
	 * index in the current list, including fresh objects from a refresh that finished meanwhile; a
	 * null index matches nothing.
	 */
	private void restoreFav(String voiceFileIndex, String fav) {
		for (VoiceGroupObj obj : voiceGroupObjList) {
			if (voiceFileIndex != null && voiceFileIndex.equals(obj.voicefile_index)) {
				obj.fav = fav;
			}
		}
	}

	public void collectMyCreateRecordListInfo(final String voiceFileIndex) {
		showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
		Map<String, String> map=new HashMap<>();
		map.put("type","voice");
		map.put("step","setfav");
		map.put("voicefile_index",voiceFileIndex);
		MyHttpUtil.doGet(MConfig.server, map, new MyHttpUtil.MyHttpCallBack() {
			@Override
			public void onResponse(final String resp) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						if(resp==null||resp.equals("")){
							// An empty reply is treated as a failed request, so the item goes back
							// to not collected.
							restoreFav(voiceFileIndex,"0");
							return;
						}
						BaseJson baseJson=new Gson().fromJson(resp, BaseJson.class);
						if(Integer.valueOf(baseJson.rcode)==1){
							showDialogToast(true,getString(R.string.collect_success));
							// Flipping collectBool and the popup button lets the same open popup
							// offer uncollect next, without another tap on the grid.
							collectBool=false;
							sz_payPopwindow_recordBottom.updateCollect(collectBool);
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
						restoreFav(voiceFileIndex,"0");
					}
				});
			}

			@Override
			public void onFailure(Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						restoreFav(voiceFileIndex,"0");
					}
				});
			}
		});
	}
	public void delcollectMyCreateRecordListInfo(final String voiceFileIndex) {
		showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
		Map<String, String> map=new HashMap<>();
		map.put("type","voice");
		map.put("step","delfav");
		map.put("voicefile_index",voiceFileIndex);
		MyHttpUtil.doGet(MConfig.server, map, new MyHttpUtil.MyHttpCallBack() {
			@Override
			public void onResponse(final String resp) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						if(resp==null||resp.equals("")){
							// Mirror of the collect path: a failed uncollect puts the item back to
							// collected.
							restoreFav(voiceFileIndex,"1");
							return;
						}
						BaseJson baseJson=new Gson().fromJson(resp, BaseJson.class);
						if(Integer.valueOf(baseJson.rcode)==1){
							showDialogToast(true,getString(R.string.uncollect_success));
							// The popup switches back to offering collect.
							collectBool=true;
							sz_payPopwindow_recordBottom.updateCollect(collectBool);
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
						restoreFav(voiceFileIndex,"1");
					}
				});
			}

			@Override
			public void onFailure(Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						restoreFav(voiceFileIndex,"1");
					}
				});
			}
		});
	}

	/**
	 * The same bundle serves both targets; toQzone adds only the cflag entry. Example: the Qzone
	 * callback passes true, so the bundle gets cflag 1 in addition to the common keys.
	 */
	public void shareOnlyUrlOnQQorZone(boolean toQzone,String targetUrl,String title,String content,String logUrl){
		final Bundle params = new Bundle();
		params.putString("targetUrl", targetUrl);
		params.putString("appName", getString(R.string.app_name));
		params.putString("title", title);
		params.putString("summary", content);
		params.putInt("req_type", 1);
		params.putString("imageUrl",logUrl);
		if (toQzone) {
			params.putInt("cflag", 1);
		}
		doShareToQQ(params);
	}
	/**
	 * Receives QQ share results through doShareToQQ and onActivityResult; every outcome is
	 * ignored.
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
	 * qq分享（不论是分享到qzone还是qq好友）
	 * @param params
	 */
	private void doShareToQQ(final Bundle params) {
		final Tencent mTencent = application.mTencent;
		// Without the QQ client installed, a toast is shown and nothing is sent to the SDK.
		boolean boolQQLogin=MyUtils.isQQClientAvailable(this);
		if(!boolQQLogin){
			Toast.makeText(this, getString(R.string.install_qq_first), Toast.LENGTH_SHORT).show();
			return;
		}

		// The share call is posted to the main looper, and a null Tencent instance silently skips
		// it.
		final Handler handler = new Handler(getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQQ(OfficalVoiceActivity.this, params, qqShareListener);
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to the Tencent SDK so qqShareListener is called after a QQ share
		// returns to this activity.
		Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
		// Only the exit result from the permission request closes this screen; a grant or any
		// other result keeps it open.
		if (resultCode==RequestPermissionActivity.Result_Code_Exit&&requestCode==RequestPermissionActivity.Request_Code) {
			finish();
		}
	}

	private WebpageObject getWebpageObj(String targetUrl,String title,String content) {
		WebpageObject mediaObject = new WebpageObject();
		// Each Weibo media object gets a new GUID as its identifier.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = content;

		// 设置缩略图
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_logo);
		// The thumbnail is always the bundled app logo, whatever the item.
		mediaObject.thumbData = MyUtils.Bitmap2Bytes(bitmap);
		mediaObject.actionUrl =targetUrl;
		mediaObject.defaultText = getString(R.string.share_pic);
		return mediaObject;
	}
	public void testShareWebUrl(String targetUrl,String title,String content){
		if (!MyUtils.isWeiboClientAvailable(this)) {
			Toast.makeText(this, getString(R.string.install_weibo_first), Toast.LENGTH_SHORT).show();
			return;
		}
		// 获取微博分享接口实例
		mWeiboShareAPI=application.mWeiboShareAPI;

		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		weiboMessage.mediaObject = getWebpageObj(targetUrl,title,content);

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		//3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(this, request);
	}

	@Override
	protected void onNewIntent(Intent paramIntent) {
		super.onNewIntent(paramIntent);
		// Weibo reports its result through a new intent; handleWeiboResponse passes it on to this
		// activity's onResponse.
		mWeiboShareAPI.handleWeiboResponse(paramIntent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResponse) {
		if (baseResponse!= null) {
			// Only OK, cancel and fail get a toast; any other error code is ignored.
			switch (baseResponse.errCode) {
				case WBConstants.ErrorCode.ERR_OK:
					Toast.makeText(this, "success", Toast.LENGTH_LONG).show();
					break;
				case WBConstants.ErrorCode.ERR_CANCEL:
					Toast.makeText(this, "cancel", Toast.LENGTH_LONG).show();
					break;
				case WBConstants.ErrorCode.ERR_FAIL:
					Toast.makeText(this, "Error Message: " + baseResponse.errMsg,
							Toast.LENGTH_LONG).show();
					break;
			}
		}
	}

	@Override
	public void reloadClick() {
		hideNetworkErrorView();
		// A delay of 0 is used here, and the load itself runs with showProgress false so that only
		// this one dialog is open.
		showProgressDialog(getString(R.string.loading), 0);
		getRootView().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The load starts 300 ms later, after the error view has been hidden.
				getMyCreateRecordListInfo(false);
			}
		}, 300);
	}
	private void checkPermission() {
		if(!isAllPermissionGrant()){
			// Requests storage access through the request activity; its exit result is handled in
			// onActivityResult by finishing this screen.
			Intent intent = new Intent( mContext, RequestPermissionActivity.class);
			intent.putExtra(RequestPermissionActivity.Extra_Request_Content, getString(R.string.permission_required_content));
			intent.putExtra(RequestPermissionActivity.Extra_Request_Storage, true);
			startActivityForResult(intent, RequestPermissionActivity.Request_Code);
			overridePendingTransition(R.anim.enter_in_directly, R.anim.enter_out_directly);
		}
	}
	/**
	 * 判断是否获取到所有要获得的权限
	 * @return true已获得全部权限
	 */
	public boolean isAllPermissionGrant(){
		return PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
	}




	@Override
	public boolean isFullScreen() {
		// Tells the base activity not to use full-screen layout for this screen.
		return false;
	}


	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}
}
