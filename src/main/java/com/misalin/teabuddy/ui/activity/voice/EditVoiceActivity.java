/*
 * afterInitView starts loadData, whose GET response fills the title field, the avatar and the
 * shared row list, and then either starts downloading the voices or opens
 * RequestPermissionActivity; onActivityResult resumes the download once permissions are granted.
 * Downloads run on a three-thread pool and are written to temporary files that are renamed into
 * place. Saving needs dataSuccess and boolSave, so the complete button does nothing before the
 * detail has loaded or while an upload is running. Avatar bytes come from the loaded image or from
 * a TakePhoto capture or gallery crop, and whichever arrives last is uploaded.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.PermissionUtils;
import com.google.gson.Gson;
import com.makeramen.RoundedImageView;
import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.object.UpdateNineRecordsJson;
import com.misalin.teabuddy.object.UpdateRecordInfoObj;
import com.misalin.teabuddy.ui.activity.RequestPermissionActivity;
import com.misalin.teabuddy.ui.adapter.AdapterBeginRecordListView;
import com.misalin.teabuddy.ui.adapter.AdapterUpdateBeginRecordListView;
import com.misalin.teabuddy.ui.customViews.SZ_PayPopwindow_Avar;
import com.misalin.teabuddy.utils.ImageLoaderUtil;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.SMLengthFilter;
import com.misalin.teabuddy.utils.ToastUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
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
 * Edits one of the user's voice packs (voicefile_index under Extra_VoicefileIndex): loads its
 * title, avatar and nine voices, downloads the voices into the voice folder so each entry can be
 * played, re-recorded or replaced from the library, and uploads the pack again. A saved pack ends
 * the screen with RESULT_OK.
 */
public class EditVoiceActivity extends BaseAPPActivity implements TakePhoto.TakeResultListener, InvokeListener {

    /**
     * Prefixed with the class name so the key cannot clash with other extras on the same intent.
     */
    public static final String Extra_VoicefileIndex = EditVoiceActivity.class.getName() + ".Extra_VoicefileIndex";

    /**
     * Read once in beforeInitView and sent both with the detail request and with the upload.
     */
    String voicefileIndex;
    /**
     * The same list instance is handed to the adapter, so it is refilled in place rather than
     * replaced; row i pairs with luyinArrays[i].
     */
    List<UpdateRecordInfoObj> recordInfoObjs = new ArrayList<>();
    AdapterUpdateBeginRecordListView adapterUpdateBeginRecordListView;
    ListView listview_design;
    EditText cbr_nickname_id;
    RoundedImageView cbr_avar_id;
    /**
     * Stays null until an avatar loads or is picked; while null, the upload has no headurl part.
     */
    byte[] avarByte = null;
    /**
     * True while no save is running; it is cleared on the tap and set again when the attempt
     * returns or fails.
     */
    boolean boolSave = true;
    /**
     * The nine titles double as the voice file names, which fixes both the download order and the
     * upload numbering.
     */
    String[] luyinArrays;
    /**
     * At most three downloads run at once and the rest wait in the queue; onDestroy shuts the pool
     * down.
     */
    ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);

    @Override
    public void setContentLayout() {
        setContentView(R.layout.cm_begin_record);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // TakePhoto gets the bundle first, matching onSaveInstanceState, so its state from before
        // recreation is restored before the base class runs.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void beforeInitView() {
        voicefileIndex = getIntent().getStringExtra(Extra_VoicefileIndex);
        // Order matters: row 0 downloads to the first title plus .mp3 and is uploaded as voice3,
        // row 8 to the ninth title and voice11.
        luyinArrays = new String[]{getString(R.string.voice_title_1), getString(R.string.voice_title_2), getString(R.string.voice_title_3),
                getString(R.string.voice_title_4), getString(R.string.voice_title_5), getString(R.string.voice_title_6),
                getString(R.string.voice_title_7), getString(R.string.voice_title_8), getString(R.string.voice_title_9)};
    }

    @Override
    public void initView() {
        findViewById(R.id.left_title_line).setOnClickListener(this);
        findViewById(R.id.right_title_line).setOnClickListener(this);
        findViewById(R.id.layout_headimage).setOnClickListener(this);
        cbr_avar_id = (RoundedImageView) findViewById(R.id.cbr_avar_id);
        cbr_nickname_id = (EditText) findViewById(R.id.cbr_nickname_id);
        // The length filter runs first, then the character filter below; either can reject the
        // typed or pasted text.
        cbr_nickname_id.setFilters(new InputFilter[]{new SMLengthFilter(20, false), filter});

        ((ImageView) findViewById(R.id.left_title_icon)).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.right_title_icon)).setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.ui_edit_voice));
        findViewById(R.id.title_line_id).setVisibility(View.GONE);
        TextView right_title = (TextView) findViewById(R.id.right_title);
        right_title.setVisibility(View.VISIBLE);
        right_title.setText(getString(R.string.complete));

        listview_design = (ListView) findViewById(R.id.listview_design);
    }

    @Override
    public void afterInitView() {
        setStatusBarColor(R.color.main_blue);
        updateNetworkViewWhiteStyle();
        // true shows the progress dialog for the first load; reloadClick passes false because it
        // shows its own.
        loadData(true);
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
                // dataSuccess turns true only after a detail response with rcode 1, so taps on
                // complete before then are ignored.
                if (!dataSuccess) return;
                // Clearing the flag before any work makes a second tap during an upload do
                // nothing; the empty-title return below sets it back.
                if (boolSave) {
                    boolSave = false;
                    String voiceTitle = cbr_nickname_id.getText().toString();
                    // Only an empty title is rejected here; its characters were already limited by
                    // the input filters.
                    if (voiceTitle.equals("")) {
                        showDialogToast(false, getString(R.string.please_input_voice_name));
                        boolSave = true;
                        return;
                    }
                    updateNineRecords(voiceTitle);
                }
                break;
        }
    }

    /**
     * 禁止输入中文和特殊字符, as on the create screen.
     */
    private InputFilter filter = new InputFilter() {
        // Returning "" throws away the whole inserted chunk if any character fails, and null keeps
        // it as typed; for example, pasting "ab c" is dropped because of the space, while "ab_1"
        // is kept.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Only the inserted range start..end is checked; text already in dest is not looked
            // at.
            for (int i = start; i < end; i++) {
                char codePoint = source.charAt(i);
                if (!Character.isLetterOrDigit(codePoint) && codePoint != '_' && codePoint != '-') {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * 获取语音组的标题、头像和九条语音
     */
    public void loadData(boolean showProgressBar) {
        // The dialog is dismissed on every response and failure path below.
        if (showProgressBar) {
            showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", "voice");
        params.put("step", "detail");
        params.put("voicefile_index", voicefileIndex);
        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                // Views are updated inside runOnUiThread, so the callback may arrive on any
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // A null or empty body only closes the dialog; dataSuccess is unchanged
                        // and no error view is shown.
                        if (resp == null || resp.equals("")) {
                            return;
                        }
                        UpdateNineRecordsJson json = new Gson().fromJson(resp, UpdateNineRecordsJson.class);
                        // rcode is parsed from a string; any value other than 1 leaves the screen
                        // as it is, without the error view.
                        if (Integer.valueOf(json.rcode) == 1) {
                            // From here on, later load failures no longer replace the shown data
                            // with the error view.
                            dataSuccess = true;
                            if (json.head != null) {
                                // The stored title goes through MyUtils.decodeUnicode before it is
                                // shown in the field.
                                cbr_nickname_id.setText(MyUtils.decodeUnicode(json.head.voicefile_title));
                                showAvatar(json.head.sys_headurl);
                            }
                            // Clearing and refilling the shared list lets the existing adapter see
                            // new rows without being rebuilt; a missing rows array leaves it
                            // empty.
                            recordInfoObjs.clear();
                            if (json.rows != null) {
                                recordInfoObjs.addAll(json.rows);
                            }
                            // The adapter is built on the first successful load with that
                            // response's unionid; later loads only notify it, so that unionid
                            // stays.
                            if (adapterUpdateBeginRecordListView == null) {
                                adapterUpdateBeginRecordListView = new AdapterUpdateBeginRecordListView(EditVoiceActivity.this,
                                        recordInfoObjs, json.head != null ? json.head.unionid : null);
                                listview_design.setAdapter(adapterUpdateBeginRecordListView);
                            } else {
                                adapterUpdateBeginRecordListView.notifyDataSetChanged();
                            }
                            // Downloading needs storage permission; without it the permission
                            // screen opens, and onActivityResult starts the download once it is
                            // granted.
                            if (isAllPermissionGrant()) {
                                downloadMp3List();
                            } else {
                                checkPermission();
                            }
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
                // The error view appears only while nothing has loaded; a failed reload keeps the
                // data already on screen.
                if (!dataSuccess) {
                    showNetworkErrorView();
                }
            }
        });
    }

    /**
     * The avatar bytes come from the loaded image, so an unchanged avatar is sent again.
     */
    private void showAvatar(String url) {
        ImageLoader.getInstance().displayImage(url, cbr_avar_id, ImageLoaderUtil.getAvatarOptionsInstance(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // Storing the loaded bitmap's bytes means an untouched avatar is sent back with
                // the upload; a failed load leaves avarByte unchanged.
                avarByte = MyUtils.getBitmapByte(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * Each voice is saved under its entry's title, where the list plays and records it.
     */
    public void downloadMp3List() {
        // After onDestroy the pool rejects new tasks, so returning here keeps execute from
        // throwing when a late permission result arrives.
        if (fixedThreadPool.isShutdown()) return;
        // Bounded by both lengths: rows past the ninth are ignored, and with fewer rows the later
        // titles keep whatever file is already on disk.
        for (int i = 0; i < recordInfoObjs.size() && i < luyinArrays.length; i++) {
            downloadMp3(recordInfoObjs.get(i).voicefile_url, luyinArrays[i] + ".mp3");
        }
    }

    public void downloadMp3(final String urlStr, final String fileName) {
        // The old file is deleted before the task is queued, so until the download finishes no
        // earlier voice is played or uploaded under this name.
        new File(AdapterBeginRecordListView.Voice_Path + fileName).delete();
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream in = null;
                FileOutputStream out = null;
                // Writing to a .tmp file and renaming at the end means a partial download never
                // appears under the name the list plays and the upload checks.
                File file = new File(AdapterBeginRecordListView.Voice_Path + fileName);
                File tmpFile = new File(file.getPath() + ".tmp");
                try {
                    conn = (HttpURLConnection) new URL(urlStr).openConnection();
                    in = conn.getInputStream();
                    // The folder is created only after the connection opened, so an unreachable
                    // URL creates nothing.
                    file.getParentFile().mkdirs();
                    out = new FileOutputStream(tmpFile);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    // The stream is closed before the rename, and out is cleared so the finally
                    // block does not close it again.
                    out.close();
                    out = null;
                    // A failed rename is turned into an IOException so that it goes through the
                    // same clean-up as a failed download.
                    if (!tmpFile.renameTo(file)) {
                        throw new IOException("rename failed: " + file.getPath());
                    }
                } catch (IOException e) {
                    // On any IO error the .tmp file is removed; the final file stays missing
                    // because it was deleted before queuing.
                    e.printStackTrace();
                    tmpFile.delete();
                } finally {
                    try {
                        if (out != null) out.close();
                        if (in != null) in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (conn != null) conn.disconnect();
                }
            }
        });
    }

    /**
     * Uploads the nine voice files (voice3 to voice11, in entry order), where each came from
     * (voicefile_property), the title and the avatar.
     */
    public void updateNineRecords(String voiceTitle) {
        showProgressDialog(getString(R.string.loading), false);
        List<File> resultFileList = new ArrayList<>();
        // All nine files must exist; the first missing one stops the save, closes the dialog,
        // restores boolSave and asks the user to record first.
        for (String fileName : luyinArrays) {
            File voiceFile = new File(AdapterBeginRecordListView.Voice_Path + fileName + ".mp3");
            if (voiceFile.exists()) {
                resultFileList.add(voiceFile);
            } else {
                dismissProgressDialog();
                boolSave = true;
                showDialogToast(false, getString(R.string.please_record_first));
                return;
            }
        }
        // The adapter's voiceMap is sent as JSON in voicefile_property, telling the server where
        // each voice came from.
        String voiceTypeJson = new Gson().toJson(adapterUpdateBeginRecordListView.voiceMap);
        MultipartBody.Builder mbody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        mbody.addFormDataPart("type", "update");
        mbody.addFormDataPart("voicefile_index", voicefileIndex);
        mbody.addFormDataPart("voicefile_property", voiceTypeJson);
        mbody.addFormDataPart("voicefile_title", voiceTitle);
        // The same title is sent for both language fields.
        mbody.addFormDataPart("voicefile_title_en", voiceTitle);
        // Numbering starts at 3, so the nine files go out as voice3 to voice11 in luyinArrays
        // order.
        int i = 3;
        for (File file : resultFileList) {
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            mbody.addFormDataPart("voice" + i, file.getName(), fileBody);
            i++;
        }
        // The avatar part is left out when no image bytes are held, for example when the avatar
        // never loaded and none was picked.
        if (avarByte != null) {
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), avarByte);
            mbody.addFormDataPart("headurl", "avar", fileBody);
        }
        MyHttpUtil.doPost2(MConfig.server, mbody.build(), new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // boolSave is reset before the body is checked, so any answer, even an
                        // empty one, allows another try.
                        boolSave = true;
                        if (response == null || response.equals("")) {
                            return;
                        }
                        try {
                            // optInt defaults to 0, so a body without rcode counts as a failure.
                            int rcode = new JSONObject(response).optInt("rcode", 0);
                            if (rcode == 1) {
                                showDialogToast(true, getString(R.string.ui_save_success));
                                // RESULT_OK tells the caller that the pack was saved before this
                                // screen closes.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                showUploadFailed();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showUploadFailed();
                        }
                    }
                });
            }

            @Override
            public void noNetwork() {
                showUploadFailed();
            }

            @Override
            public void onFailure(Exception e) {
                showUploadFailed();
            }
        });
    }

    /**
     * Runs on the UI thread because the network callbacks that call it may not; it re-enables
     * saving and shows a two-second toast.
     */
    private void showUploadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolSave = true;
                dismissProgressDialog();
                ToastUtils.showToast(mContext, getString(R.string.upload_failed), 2000);
            }
        });
    }

    void changeAvar() {
        // Without all four permissions only the request screen opens; the picker is not shown
        // until the user taps again after granting.
        if (!isAllPermissionGrant()) {
            checkPermission();
            return;
        }
        new SZ_PayPopwindow_Avar().showPopwindow(this, cbr_avar_id, new SZ_PayPopwindow_Avar.CallBackPayWindow() {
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
        // Storage, camera and recording are asked for together on one screen, whose answer comes
        // back in onActivityResult under Request_Code.
        if (!isAllPermissionGrant()) {
            Intent intent = new Intent(mContext, RequestPermissionActivity.class);
            intent.putExtra(RequestPermissionActivity.Extra_Request_Content, getString(R.string.permission_required_content_voice));
            intent.putExtra(RequestPermissionActivity.Extra_Request_Storage, true);
            intent.putExtra(RequestPermissionActivity.Extra_Request_Camera, true);
            intent.putExtra(RequestPermissionActivity.Extra_Request_Record, true);
            startActivityForResult(intent, RequestPermissionActivity.Request_Code);
            overridePendingTransition(R.anim.enter_in_directly, R.anim.enter_out_directly);
        }
    }

    /**
     * All four must be granted; a single missing one makes downloads, avatar changes and the
     * result handler go through checkPermission.
     */
    public boolean isAllPermissionGrant() {
        return PermissionUtils.isGranted(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // When the check must wait for the user, invokeParam is kept so that
        // onRequestPermissionsResult can resume the pending TakePhoto call.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void takeSuccess(TResult result) {
        LogUtils.e("takeSuccess：" + result.getImage().getCompressPath());
        // The compressed file is decoded for display, and its bytes replace avarByte for the next
        // upload.
        Bitmap bm = BitmapFactory.decodeFile(result.getImage().getCompressPath());
        cbr_avar_id.setImageBitmap(bm);
        avarByte = MyUtils.getBitmapByte(bm);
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
     * Created lazily and wrapped by TakePhotoInvocationHandler with this activity as listener, so
     * its calls go through invoke above for permissions.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhoto sees every result first, so capture and crop results reach takeSuccess before
        // the permission result is checked.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestPermissionActivity.Request_Code) {
            // Leaving the permission screen with the exit code closes the editor as well.
            if (resultCode == RequestPermissionActivity.Result_Code_Exit) {
                finish();
            } else if (dataSuccess && isAllPermissionGrant()) {
                downloadMp3List();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionManager turns the raw grant results into a type that handlePermissionsResult
        // uses, with the saved invokeParam, to continue or drop the pending TakePhoto call.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // The current time in milliseconds makes each target file name unique; the teabuddy folder
        // is created on external storage if missing.
        File dirFile = new File(Environment.getExternalStorageDirectory(), "/teabuddy/" + System.currentTimeMillis() + ".jpg");
        if (!dirFile.getParentFile().exists()) {
            dirFile.getParentFile().mkdirs();
        }
        configTakePhoto(getTakePhoto());
        getTakePhoto().onPickFromCaptureWithCrop(Uri.fromFile(dirFile), getCropOptions());
    }

    /**
     * 相册
     */
    private void selectPhoto() {
        File dirFile = new File(Environment.getExternalStorageDirectory(), "/teabuddy/" + System.currentTimeMillis() + ".jpg");
        if (!dirFile.getParentFile().exists()) {
            dirFile.getParentFile().mkdirs();
        }
        configTakePhoto(getTakePhoto());
        getTakePhoto().onPickFromGalleryWithCrop(Uri.fromFile(dirFile), getCropOptions());
    }

    /**
     * Same compression (32000 bytes at most) and options as the create screen.
     */
    private void configTakePhoto(TakePhoto takePhoto) {
        CompressConfig config = CompressConfig.ofDefaultConfig();
        // Compressed images are limited to 32000 bytes, and enableReserveRaw keeps the
        // uncompressed file as well.
        config.setMaxSize(32000);
        config.enableReserveRaw(true);
        takePhoto.onEnableCompress(config, false);
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setWithOwnGallery(false);
        builder.setCorrectImage(false);
        takePhoto.setTakePhotoOptions(builder.create());
    }

    private CropOptions getCropOptions() {
        CropOptions.Builder builder = new CropOptions.Builder();
        // Equal aspect values of 800 give a square 1:1 crop.
        builder.setAspectX(800).setAspectY(800);
        builder.setWithOwnCrop(false);
        return builder.create();
    }

    @Override
    protected void onDestroy() {
        // shutdownNow discards queued downloads and interrupts running ones, and makes
        // downloadMp3List return early from then on.
        fixedThreadPool.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void reloadClick() {
        hideNetworkErrorView();
        showProgressDialog(getString(R.string.loading), 0);
        // The error view is hidden and the dialog shown at once, while loadData(false) runs 300 ms
        // later without opening a second dialog.
        getRootView().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(false);
            }
        }, 300);
    }
}
