/*
 * Screen for building a custom voice pack. It fetches a default list of voice entries from the
 * server, shows them in a list, and downloads each entry's MP3 to external storage, naming it
 * after one of nine localized titles. The user can pick an avatar through TakePhoto. When the user
 * taps complete, the nine MP3s, the adapter's voice map as JSON, the typed title and the avatar
 * bytes are uploaded as one multipart form. designRoomInfos is shared by the list, the downloads
 * and the sort order. avarByte is filled either by the loaded head image or by a picked photo.
 * boolSave and dataSuccess gate the save button. Permissions are requested after the first layout,
 * and downloads start either from onResume or after a successful list load.
 */
package com.misalin.teabuddy.ui.activity.voice;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimenix.okble.common.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.object.NineRecordsJson;
import com.misalin.teabuddy.object.RecordInfoObj;
import com.misalin.teabuddy.ui.activity.RequestPermissionActivity;
import com.misalin.teabuddy.ui.adapter.AdapterBeginRecordListView;
import com.misalin.teabuddy.ui.customViews.FoxToastInterface;
import com.misalin.teabuddy.ui.customViews.SZ_PayPopwindow_Avar;
import com.misalin.teabuddy.utils.ImageLoaderUtil;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.SMLengthFilter;
import com.misalin.teabuddy.utils.ToastUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as TakePhoto's result listener and permission invoke listener, so picked photos
 * arrive in takeSuccess/takeFail/takeCancel and permission checks go through invoke.
 */
public class CreateVoiceActivity extends BaseAPPActivity implements TakePhoto.TakeResultListener, InvokeListener {

	/**
	 * The same list instance is handed to the adapter and changed in place, so
	 * notifyDataSetChanged sees new data. Entry i is also downloaded under title i of luyinArrays.
	 */
	private List<RecordInfoObj> designRoomInfos;
	private AdapterBeginRecordListView adapterHomeDesignListView;
	private ListView pullToRefreshListView;
	List<RecordInfoObj> recordInfoObjGloabl;
	/**
	 * Nothing in this class changes it, so it stays 1 and every successful load replaces the list
	 * rather than appending.
	 */
	int pageNum = 1;
	/**
	 * Nine localized titles used as MP3 base names, both when downloading and when collecting
	 * files for upload, so their order fixes which entry maps to which file.
	 */
	String[] luyinArrays ;
	EditText cbr_nickname_id;
	/**
	 * True while a save may start. It is cleared when an upload begins and set back on the failure
	 * paths, so a second tap cannot send a second upload.
	 */
	boolean boolSave = true;
	
	/**
	 * Set once downloadMp3List runs, so onResume does not start the downloads again. The path from
	 * loadData does not check it.
	 */
	boolean downloadStarted;
	
	/**
	 * At most three downloads run at once and the rest wait in the queue. The pool is shut down in
	 * onDestroy.
	 */
	ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);
	
	
	// 头像变化
	private ImageLoader imageLoader ;
	private DisplayImageOptions options;
	RoundedImageView	cbr_avar_id;
	/**
	 * Current avatar as bytes. When it is null, the upload has no headurl part.
	 */
	byte[] avarByte = null;
	
	@Override
	public void setContentLayout() {
		setContentView(R.layout.cm_begin_record);
	}

	@Override
	public void beforeInitView() {
		// Built before initView, so the titles exist before any download or upload reads them by
		// index.
		luyinArrays = new String[]{getString(R.string.voice_title_1),getString(R.string.voice_title_2),getString(R.string.voice_title_3),
									getString(R.string.voice_title_4),getString(R.string.voice_title_5),getString(R.string.voice_title_6),
									getString(R.string.voice_title_7),getString(R.string.voice_title_8),getString(R.string.voice_title_9)};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// TakePhoto restores what it stored in onSaveInstanceState before the base class runs its
		// setup.
		getTakePhoto().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Covers returning from the permission screen: once all four permissions are granted, the
		// downloads start a single time.
		if(isAllPermissionGrant() && !downloadStarted){
			downloadMp3List();
		}
	}

	@Override
	public void initView() {
		findViewById(R.id.left_title_line).setOnClickListener(this);
		findViewById(R.id.right_title_line).setOnClickListener(this);
		findViewById(R.id.layout_headimage).setOnClickListener(this);

		cbr_avar_id = (RoundedImageView)findViewById(R.id.cbr_avar_id);
		cbr_nickname_id = (EditText) findViewById(R.id.cbr_nickname_id);
		// The length filter runs first, then the character filter below.
		cbr_nickname_id.setFilters(new InputFilter[]{new SMLengthFilter(20, false), filter });

		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderUtil.getAvatarOptionsInstance();

		RelativeLayout title_main_title_id = (RelativeLayout) findViewById(R.id.main_title_id);
		ImageView left_title_icon = (ImageView) findViewById(R.id.left_title_icon);
		left_title_icon.setVisibility(View.VISIBLE);
		ImageView right_title_icon = (ImageView) findViewById(R.id.right_title_icon);
		right_title_icon.setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText(getString(R.string.start_design));
		findViewById(R.id.title_line_id).setVisibility(View.GONE);

		TextView right_title = (TextView) findViewById(R.id.right_title);
		right_title.setVisibility(View.VISIBLE);
		right_title.setText(getString(R.string.complete));

		//初始化数据
		pullToRefreshListView = (ListView) findViewById(R.id.listview_design);
		// Must come after the list view is found, because initdata attaches the adapter to it.
		initdata();

		// Pre-fills the title with the stored user name and loads the stored head image, whose
		// bitmap becomes avarByte.
		initViewAndTitle();
	}

	@Override
	public void afterInitView() {
		setStatusBarColor(R.color.main_blue);
		updateNetworkViewWhiteStyle();

		// Posted to the root view, so the permission screen starts after the current setup work on
		// the UI thread has finished.
		getRootView().post(new Runnable() {
			@Override
			public void run() {
				checkPermission();
			}
		});
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.layout_headimage:
			changeAvar();
			break;
		case R.id.left_title_line:
			finish();
			break;
		case R.id.right_title_line:
			// Saving stays disabled until a default list load has succeeded.
			if(!dataSuccess) return;
			if(boolSave){
				boolSave = false;

				String voiceTitle = cbr_nickname_id.getText().toString();
				// getText().toString() gives an empty string for an empty field. A blank title
				// shows a prompt and re-enables saving, while whitespace alone passes.
				if(voiceTitle==null || voiceTitle.equals("")){
					showDialogToast(false,getString(R.string.please_input_voice_name));
					boolSave = true;
					return;
				}

				addBcNineRecords(voiceTitle);
			}
			break;
		}
	}

	/**
	 * 禁止输入中文和特殊字符
	 */
	private InputFilter filter=new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			for(int i=start;i<end; i++)
			{
				char codePoint = source.charAt(i);

				if (!(Character.isLetterOrDigit(codePoint))&&!Character.toString(source.charAt(i)).equals("_") && !Character.toString(source.charAt(i)).equals("-") )
				{
					return "";
				}
			}
			return null;
		}
	};


	/**
	 * Gives the adapter the shared, initially empty list, then starts the first load with a
	 * progress dialog.
	 */
	void initdata() {
		designRoomInfos = new ArrayList<RecordInfoObj>();
		adapterHomeDesignListView = new AdapterBeginRecordListView(
				CreateVoiceActivity.this, designRoomInfos, null);
		pullToRefreshListView.setAdapter(adapterHomeDesignListView);
		
		getDataFromServer();
	}
	
	private void initViewAndTitle() {
		cbr_nickname_id.setText(mySharedPreferences.getuserName());
		imageLoader.displayImage(mySharedPreferences.getHeadImageURL(), cbr_avar_id, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {

			}
			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {

			}
			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				// bitmap 就是加载好的图片
				avarByte =  MyUtils.getBitmapByte(bitmap);
			}
			@Override
			public void onLoadingCancelled(String s, View view) {

			}
		});
	}
	
	
	public void getDataFromServer() {
		loadData(true);
	}
	
	
	public void loadData(boolean showProgressBar){
		
		if(showProgressBar){
			showProgressDialog(getString(R.string.loading),MConfig.DIALOG_DELAT_VISABLE_DURATION);
		}
		
		Map<String, String> params = new HashMap<String, String>();

		// These parameters select the default voice list.
		params.put("type", "voice");
		params.put("step", "defaultvoice");

		MyHttpUtil.doGet(MConfig.server, params,new MyHttpUtil.MyHttpCallBack() {
			@Override
			public void onResponse(final String resp) {
				// The HTTP callback may arrive off the UI thread, so all dialog, list and view
				// work is posted to it.
				runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissProgressDialog();
								// An empty response only dismisses the dialog: there is no error
								// view and dataSuccess stays as it was.
								if (resp == null || resp.equals(""))
									return;
								
								NineRecordsJson ninerecordsjson;
								try {
									ninerecordsjson = new Gson().fromJson(resp,NineRecordsJson .class);
								} catch (JsonParseException e) {
									// The error view appears only if no earlier load succeeded, so
									// a failed reload keeps the list already shown.
									if(!dataSuccess){
										showNetworkErrorView();
									}
									return;
								}
								// Only rcode 1 counts. Any other code leaves the list and
								// dataSuccess unchanged without a message.
								if (Integer.valueOf(ninerecordsjson.rcode).intValue() == 1) {
									
									dataSuccess = true;
									
									recordInfoObjGloabl = ninerecordsjson.obj;
									
									// 刷新
									if (ninerecordsjson.obj != null && ninerecordsjson.obj.size() > 0) {
										// Since pageNum stays 1, the list is cleared and refilled
										// from this response.
										if(pageNum == 1){
											designRoomInfos.clear();
											designRoomInfos.addAll(ninerecordsjson.obj);
										} else {
											designRoomInfos.addAll(ninerecordsjson.obj);
										}
									}

									// Uses RecordInfoObj's natural order. That order decides the
									// file names: the entry sorted to index 0 is saved as
									// luyinArrays[0] + ".mp3".
									Collections.sort(designRoomInfos);
									
									// The list is hidden only when the first page comes back
									// empty.
									if(designRoomInfos.size()>0 || pageNum != 1){
										pullToRefreshListView.setVisibility(View.VISIBLE);
										adapterHomeDesignListView.notifyDataSetChanged();
									} else {
										pullToRefreshListView.setVisibility(View.GONE);
									}

									// This path needs only the two storage permissions, unlike
									// onResume, and it ignores downloadStarted, so each successful
									// load downloads every file again.
									if(designRoomInfos != null && designRoomInfos.size() > 0){
										// 下载对应文件 +权限
										boolean writeGranted = PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE); // 写入本地文件权限
										boolean readGranted = PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE); // 读取本地文件权限
										if(writeGranted && readGranted){
											downloadMp3List();
										}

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
						if(!dataSuccess){
							showNetworkErrorView();
						}
					}
				});
				
				
			}

			@Override
			public void onFailure(final Exception e) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissProgressDialog();
						if(!dataSuccess){
							showNetworkErrorView();
						}
					}
				});
				
				
			}
		});
	}
	
	
	public void downloadMp3List(){
		// Once onDestroy has shut the pool down, execute would throw, so downloads are skipped.
		if (fixedThreadPool.isShutdown()) return;
		downloadStarted = true;
		for(int i=0;i<designRoomInfos.size();i++){
			// Pairs the sorted entry at position i with title i.
			downloadMp3(designRoomInfos.get(i).voicefile_url, luyinArrays[i]+".mp3");
		}
	}
	

	/**
	 * 下载网络MP3文件--线程池版
	 */
	public void downloadMp3(final String urlStr, final String fileName) {
		// The old copy is deleted on the calling thread before the task is queued, so it is gone
		// while the new download is still waiting for a thread.
		new File(Environment.getExternalStorageDirectory() + "/teabuddy/voice/" + fileName).delete();
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {

				HttpURLConnection conn = null;
				InputStream in = null;
				OutputStream out = null;

				try {
					// 1.获取文件的url路径
					URL url = new URL(urlStr);
					// 2.创建一个链接
					conn = (HttpURLConnection) url.openConnection();

					String rootStr = "" + Environment.getExternalStorageDirectory();
					File file = new File(rootStr + "/teabuddy/voice/" + fileName);
					File tmpFile = new File(file.getPath() + ".tmp");

					in = conn.getInputStream();
					// Creates the directory tree before the output stream opens. It is harmless if
					// the directory already exists.
					new File(rootStr + "/teabuddy/voice").mkdirs();
					// The voice is written to a .tmp file and takes its name only once whole, so
					// the upload never finds a half-written file.
					out = new FileOutputStream(tmpFile);
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						// Flushes after each read of up to 1024 bytes.
						out.flush();
					}
					out.close();
					// Nulling the stream after closing keeps the finally block from closing it a
					// second time.
					out = null;
					// If the rename fails, the temp file is removed and the IOException is caught
					// below, which leaves the voice file missing.
					if (!tmpFile.renameTo(file)) {
						tmpFile.delete();
						throw new IOException("rename failed: " + file.getPath());
					}
					System.out.println("success");
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (out != null) {
							out.close();
						}
						System.out.println("success");
					} catch (IOException e) {
						System.out.println("fail");
						e.printStackTrace();
					}
					try {
						if (in != null) {
							in.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Disconnects on every path, including failed opens where conn was set.
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}


	/**
	 * Requires all nine title-named files to exist under the adapter's Voice_Path. The first
	 * missing file aborts with a prompt and re-enables saving.
	 */
	public void addBcNineRecords(String voiceTitle){
		showProgressDialog(getString(R.string.loading),false);
		List<File> resultFileList = new ArrayList<>();
		String voicepath = AdapterBeginRecordListView.Voice_Path;
		for(String fileName : luyinArrays){
			String fileStr = voicepath +fileName + ".mp3";
			File voiceFile = new File(fileStr);
			if(voiceFile.exists()){
				resultFileList.add(voiceFile);
			} else{
				dismissProgressDialog();
				boolSave = true;
				showDialogToast(false,getString(R.string.please_record_first));
				return;
			}
		}

		Gson gson = new Gson();
		// The adapter's voiceMap is sent as JSON in the voicefile_property field.
		String voiceTypeJson = gson.toJson(adapterHomeDesignListView.voiceMap);
		Log.e("voiceTypeJson", "voiceTypeJson:"+voiceTypeJson);

		MultipartBody.Builder mbody = new MultipartBody.Builder().setType(MultipartBody.FORM);
		mbody.addFormDataPart("type", "new");
		mbody.addFormDataPart("voicefile_property", voiceTypeJson);
		mbody.addFormDataPart("voicefile_title", voiceTitle);
		// The typed title is sent as both the plain and the _en title.
		mbody.addFormDataPart("voicefile_title_en", voiceTitle);

		// File parts are numbered from 3, so the first title's file goes as voice3 and the ninth
		// as voice11.
		int i=3;
		for(File file:resultFileList){
			RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"),file);
			mbody.addFormDataPart("voice"+i,file.getName(),fileBody);
			i++;
		}

		// 头像
		if(avarByte != null){
			RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"),avarByte);
			mbody.addFormDataPart("headurl","avar",fileBody);
		}
		MultipartBody requestBody = mbody.build();

		MyHttpUtil.doPost2(MConfig.server,requestBody ,new MyHttpUtil.MyHttpCallBack() {
			@Override
			public void onResponse(final String response) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						// A non-empty response is parsed as JSON. An empty or null response skips
						// to the success toast further down.
						if(response != null && !response.equals("")) {

							try {
								JSONObject jsonObject = new JSONObject(response);
								// With rcode 1, the success toast closes the screen when it is
								// dismissed. Any other rcode re-enables saving and shows a failure
								// toast.
								if (jsonObject.has("rcode")) {
									int rcode = jsonObject.optInt("rcode", 0);
									if (rcode == Integer.valueOf(1)) {

										FoxToastInterface fox = new FoxToastInterface();
										fox.startProgressBar(true, mContext, getString(R.string.upload_success), new FoxToastInterface.FoxToastCallback() {
											@Override
											public void toastCloseCallbak() {
												finish();
											}
										});
									} else {
										boolSave = true;
										ToastUtils.showToast(mContext,getString(R.string.upload_failed),2000);
									}
								} else {
									// Falls back to a RESULT field, where "OK" counts as success.
									if (jsonObject.has("RESULT")) {
										String result = jsonObject.getString("RESULT");
										if (result.equals("OK")) {

											FoxToastInterface fox = new FoxToastInterface();
											fox.startProgressBar(true, mContext, getString(R.string.upload_success), new FoxToastInterface.FoxToastCallback() {
												@Override
												public void toastCloseCallbak() {
													finish();
												}
											});
										}
									}
								}
							} catch (JSONException e1) {
								// Unparsable JSON counts as a failed upload and makes saving
								// possible again.
								e1.printStackTrace();
								boolSave = true;
								ToastUtils.showToast(mContext,getString(R.string.upload_failed),2000);
							}

							return;
						}

						FoxToastInterface fox = new FoxToastInterface();
						fox.startProgressBar(true, mContext, getString(R.string.upload_success), new FoxToastInterface.FoxToastCallback() {
							@Override
							public void toastCloseCallbak() {
								finish();
							}
						});
					}
				});
			}

			@Override
			public void noNetwork() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Both network-failure paths restore boolSave, so the user can tap
						// complete again.
						boolSave = true;
						ToastUtils.showToast(mContext,getString(R.string.upload_failed),2000);
						dismissProgressDialog();
					}
				});
			}

			@Override
			public void onFailure(Exception e) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						boolSave = true;
						ToastUtils.showToast(mContext,getString(R.string.upload_failed),2000);
						dismissProgressDialog();
					}
				});
			}
		});

	}

	
	void changeAvar(){
		
		// Without every permission, the permission screen is shown again instead of the avatar
		// chooser.
		if(!isAllPermissionGrant()){
			checkPermission();
			return;
		}
		
		SZ_PayPopwindow_Avar payDorp = new SZ_PayPopwindow_Avar();
		payDorp.showPopwindow(CreateVoiceActivity.this, cbr_avar_id, new SZ_PayPopwindow_Avar.CallBackPayWindow() {

			@Override
			public void handleCallBackPayWindowFromCamara() {
				takePhoto();
			}

			@Override
			public void handleCallBackPayWindowFromLib() {
				selectPhoto();
			}

		});
	}

	// ********************************权限动作********************************//

	public void checkPermission() {
		if(!isAllPermissionGrant()){
			// Asks for storage, camera and recording in one screen. Its result is read in
			// onActivityResult.
			Intent intent = new Intent(mContext,RequestPermissionActivity.class);
			intent.putExtra(RequestPermissionActivity.Extra_Request_Content, getString(R.string.permission_required_content_voice));
			intent.putExtra(RequestPermissionActivity.Extra_Request_Storage, true); // 读取本地文件权限
			intent.putExtra(RequestPermissionActivity.Extra_Request_Camera, true);
			intent.putExtra(RequestPermissionActivity.Extra_Request_Record, true);
			startActivityForResult(intent,RequestPermissionActivity.Request_Code);
			overridePendingTransition(R.anim.enter_in_directly, R.anim.enter_out_directly);
		}
	}

	public boolean isAllPermissionGrant(){
		// Requires all four permissions. Camera and audio are included even though the download
		// path needs only storage.
		return PermissionUtils.isGranted(Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
	}
	
	@Override
	public boolean isFullScreen() {
		return false;
	}

	@Override
	protected void onDestroy() {
		// Queued and running downloads may still finish, but new ones are refused.
		fixedThreadPool.shutdown();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// TakePhoto stores its pending pick state before the base class saves its own.
		getTakePhoto().onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
		// WAIT means a system permission request is pending. invokeParam is kept so
		// onRequestPermissionsResult can resume the call that was stopped.
		PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
		if(PermissionManager.TPermissionType.WAIT.equals(type)){
			this.invokeParam = invokeParam;
		}
		return type;
	}

	@Override
	public void takeSuccess(TResult result) {
		LogUtils.e("takeSuccess：" + result.getImage().getCompressPath()+"  orignal:" + result.getImage().getOriginalPath());
		// Decodes the compressed output file, shows it as the avatar, and replaces avarByte so the
		// upload sends this photo.
		Bitmap bm = BitmapFactory.decodeFile(result.getImage().getCompressPath());
		LogUtils.e("bitmap："+bm);
		cbr_avar_id.setImageBitmap(bm);
		avarByte =  MyUtils.getBitmapByte(bm);
	}

	@Override
	public void takeFail(TResult result, String msg) {
		LogUtils.e("takeFail：" + msg);
	}

	@Override
	public void takeCancel() {
		LogUtils.e("takeCancel");
	}

	private InvokeParam invokeParam;
	private TakePhoto takePhoto;
	/**
	 * Created lazily. Binding TakePhotoImpl through TakePhotoInvocationHandler makes its calls
	 * pass through invoke for the permission check.
	 */
	public TakePhoto getTakePhoto(){
		if (takePhoto==null){
			takePhoto= (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
		}
		return takePhoto;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// TakePhoto sees every result first, so capture and crop results reach takeSuccess.
		getTakePhoto().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);

		// If the user chooses exit on the permission screen, this screen closes too.
		if(requestCode == RequestPermissionActivity.Request_Code && resultCode == RequestPermissionActivity.Result_Code_Exit){
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the outcome to TakePhoto along with the saved invokeParam, so the waiting pick can
		// go on.
		PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		//裁剪后图片的地址
		File dirFile = new File(Environment.getExternalStorageDirectory(), "/teabuddy/" + System.currentTimeMillis() + ".jpg");
		// Each capture gets a file named from the current time in milliseconds under teabuddy. The
		// parent directory is created if it is missing.
		if(!dirFile.getParentFile().exists()){
			dirFile.getParentFile().mkdirs();
		}
		Uri imageUri = Uri.fromFile(dirFile);
		configCompress(getTakePhoto());
		configTakePhotoOption(getTakePhoto());
		// The captured image is cropped into imageUri with the square crop options.
		getTakePhoto().onPickFromCaptureWithCrop(imageUri, getCropOptions());
	}

	/**
	 * 相册
	 */
	private void selectPhoto() {
		File dirFile = new File(Environment.getExternalStorageDirectory(), "/teabuddy/" + System.currentTimeMillis() + ".jpg");
		if(!dirFile.getParentFile().exists()){
			dirFile.getParentFile().mkdirs();
		}
		Uri imageUri = Uri.fromFile(dirFile);
		configCompress(getTakePhoto());
		configTakePhotoOption(getTakePhoto());
		// Same setup as takePhoto, but the source is the gallery.
		getTakePhoto().onPickFromGalleryWithCrop(imageUri, getCropOptions());
	}

	/**
	 * 压缩配置
	 * @param takePhoto
	 */
	private void configCompress(TakePhoto takePhoto) {
		CompressConfig config = CompressConfig.ofDefaultConfig();
		// Caps the compressed size at 32000 and keeps the raw file alongside the compressed one.
		config.setMaxSize(32000);
		config.enableReserveRaw(true);
		takePhoto.onEnableCompress(config,false);
	}

	/**
	 * 拍照配置
	 * @param takePhoto
	 */
	private void configTakePhotoOption(TakePhoto takePhoto) {
		TakePhotoOptions.Builder builder=new TakePhotoOptions.Builder();
		// Uses the system gallery and turns off TakePhoto's image correction.
		builder.setWithOwnGallery(false);
		builder.setCorrectImage(false);
		takePhoto.setTakePhotoOptions(builder.create());
	}
	private CropOptions getCropOptions() {
		CropOptions.Builder builder = new CropOptions.Builder();
		// The equal 800 by 800 aspect gives a square crop, done by the system crop screen rather
		// than TakePhoto's own.
		builder.setAspectX(800).setAspectY(800);
		builder.setWithOwnCrop(false);
		return builder.create();
	}

	/**
	 * 重新连接
	 */
	@Override
	public void reloadClick() {
		hideNetworkErrorView();
		// The dialog is shown here because loadData(false) does not show one. The reload starts
		// after 300 ms.
		showProgressDialog(getString(R.string.loading),0);
		getRootView().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData(false);
			}
		},300);

	}
	
}
