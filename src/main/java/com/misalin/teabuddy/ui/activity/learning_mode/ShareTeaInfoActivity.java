/*
 * Shows one tea brewing recipe fetched from the server: tea and recipe names, rinse count, leaf
 * amount, water temperature, one list row per infusion time, and a QR code built from the recipe's
 * brcode. The recipe is found from a share code extra, a recipe id extra, or a teabuddy188 URI,
 * checked in that order. getShareInfo turns a share code into an id, and getPaofaInfo fills
 * paofaDetailInfo and paofaTimeInfoJson and then calls updateTeaInfo to render. Those two fields
 * are read by the list adapter, the poster drawing in createBitmap, saving, sharing, review and
 * apply. Saving draws a poster into the public Pictures album; sharing reuses that file for
 * WeChat, Weibo or QQ; applying hands the recipe to BrewHelper, first uploading a copy through
 * addDiy when the recipe is another user's custom one.
 */
package com.misalin.teabuddy.ui.activity.learning_mode;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.mimenix.okble.common.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.google.gson.Gson;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseScreenAdapterActivity;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.object.PaofaDetailInfo;
import com.misalin.teabuddy.object.PaofaDetailInfoJson;
import com.misalin.teabuddy.object.PaofaTimeInfoJson;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.RequestPermissionActivity;
import com.misalin.teabuddy.ui.activity.tea.PaofaReviewActivity;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.ui.customViews.MyToastDialog;
import com.misalin.teabuddy.ui.customViews.SZ_PayPopwindow_ShareBottom;
import com.misalin.teabuddy.utils.BitmapUtils;
import com.misalin.teabuddy.utils.BrewHelper;
import com.misalin.teabuddy.utils.GetPaofaDetailHelper;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.NotificationUtils;
import com.misalin.teabuddy.utils.ToastUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.misalin.teabuddy.wxapi.WechatShareManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.vise.log.ViseLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import me.jessyan.autosize.AutoSizeConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most members assume paofaDetailInfo and paofaTimeInfoJson are non-null, and they stay null until
 * getPaofaInfo gets its first successful response. The click handlers and the adapter rows run on
 * the main thread; network and QR work finishes on other threads and hands results back with
 * runOnUiThread.
 */
public class ShareTeaInfoActivity extends BaseScreenAdapterActivity {


    /**
     * Both extra keys are prefixed with this class's full name, giving for example
     * "com.misalin.teabuddy.ui.activity.learning_mode.ShareTeaInfoActivity.Extra_ShareCode", so
     * callers must use these constants rather than plain strings.
     */
    public static final String Extra_ShareCode =  ShareTeaInfoActivity.class.getName() + "." + "Extra_ShareCode";
    public static final String Extra_PaofaId =  ShareTeaInfoActivity.class.getName() + "." + "Extra_PaofaId";

    ListView listview;
    ImageView imageview_qrcode;

    /**
     * Non-null only when the screen was opened with Extra_ShareCode; reloadClick reads it again to
     * choose the same source for a retry.
     */
    String shareCode;
    /**
     * Recipe header from the server. addDiy clears pf_id for a moment and replaces pf_id, brcode
     * and userid after a successful upload, and onActivityResult sets status to "0".
     */
    PaofaDetailInfo paofaDetailInfo;
    /**
     * Per-infusion times; the size of obj sets the adapter row count, the poster height and the
     * number of time lines drawn on the poster.
     */
    PaofaTimeInfoJson paofaTimeInfoJson;

    boolean isChinese;
    /**
     * Holds exactly ten labels, read by row position 0 to 9 in both the list and the poster.
     */
    String[] numArray;
    /**
     * Written by the worker thread started in updateTeaInfo; createBitmap encodes its own copy if
     * this is still null when a poster is drawn.
     */
    Bitmap qrcodeBitmap;

    View layout_review;
    TextView tv_review_status;
    /**
     * Request code 1001 marks results coming back from PaofaReviewActivity in onActivityResult.
     */
    private int RequestCode = 1001;

    IWeiboShareAPI mWeiboShareAPI;
    private WechatShareManager mShareManager;

    /**
     * True when the loaded recipe's userid matches the signed-in user, or after addDiy has saved a
     * copy; it decides review row visibility, whether saving shows progress, and which apply path
     * runs.
     */
    private boolean isSelfPaofa;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_sharetea_info);
    }

    @Override
    public void beforeInitView() {
        // The language check runs before the views exist, so numArray is ready before any adapter
        // row is built.
        isChinese = MyUtils.isChineseLanguage(mContext);
        if(isChinese){
            numArray = new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
        }else{
            numArray = new String[]{"1","2","3","4","5","6","7","8","9","10"};
        }
    }

    @Override
    public void initView() {

        View rootView = findViewById(R.id.rootview);
        // The same device-based colour resource is used here, for the status bar, and as the
        // poster background in createBitmap, so screen and saved image match.
        rootView.setBackgroundColor(getResources().getColor(getColorResIdByDeviceId()));
        setStatusBarColor(getColorResIdByDeviceId());

        tv_review_status = findViewById(R.id.tv_review_status);
        findViewById(R.id.left_title_line).setOnClickListener(this);
        ImageView icon_back = findViewById(R.id.left_title_icon);
        icon_back.setVisibility(View.VISIBLE);
        ImageView cup_icon = findViewById(R.id.right_title_icon);
        cup_icon.setVisibility(View.GONE);

        listview = findViewById(R.id.listview);
        // The adapter is attached before data exists; getCount returns 0 until paofaTimeInfoJson
        // is set, and updateTeaInfo calls notifyDataSetChanged once it is.
        listview.setAdapter(adapter);

        findViewById(R.id.layout_save).setOnClickListener(this);
        findViewById(R.id.layout_share).setOnClickListener(this);
        findViewById(R.id.layout_apply).setOnClickListener(this);


        layout_review = findViewById(R.id.layout_review);
        layout_review.setOnClickListener(this);

    }

    @Override
    public void afterInitView() {
        updateNetworkViewWhiteStyle();

        mShareManager = WechatShareManager.getInstance(this);

        // Source precedence: a share code wins; otherwise the already loaded recipe, then
        // Extra_PaofaId, then the data URI.
        shareCode = getIntent().getStringExtra(Extra_ShareCode);
        if(shareCode != null){
            getShareInfo(shareCode,true,ProgressDialog.STYLE_SPINNER);
        }else{
            /**
             * 不是从share code中来的
             */
            if(paofaDetailInfo != null && paofaTimeInfoJson != null){
                /**
                 * 是diy
                 */
                showProgressDialog(getString(R.string.loading),ProgressDialog.STYLE_SPINNER);
                // Reloads by the current pf_id; both recipe fields are replaced when the response
                // arrives.
                getPaofaInfo(paofaDetailInfo.pf_id);
            }else{
                /**
                 * 是dy泡法
                 */
                /**
                 * 从intent取paofaid
                 */
                String paofaId = getIntent().getStringExtra(Extra_PaofaId);
                // An explicit id extra takes priority over any data URI on the same intent.
                if(paofaId != null){
                    showProgressDialog(getString(R.string.loading),ProgressDialog.STYLE_SPINNER);
                    getPaofaInfo(paofaId);
                }else{
                    /**
                     * 从schema url取paofaid
                     * teabuddy188://paofadetail?id=...
                     */
                    Uri uri = getIntent().getData();
                    if (null != uri) {
                        String url = uri.toString();//获取路径
                        LogUtils.e("url:" + uri);
                        String scheme = uri.getScheme();//获取scheme
                        LogUtils.e("scheme:" + scheme);
                        String host = uri.getHost();//获取host
                        LogUtils.e("host:" + host);
                        String id = uri.getQueryParameter("id");
                        LogUtils.e("pfid:" + id);

                        if(scheme.equals("teabuddy188") && host.equals("paofadetail") && id != null){
                            showProgressDialog(getString(R.string.loading),ProgressDialog.STYLE_SPINNER);
                            getPaofaInfo(id);
                        }
                    }
                }


            }

        }


    }


    /**
     * Sets the review row from the loaded recipe; it reads paofaDetailInfo.type, so it needs
     * loaded data whenever isSelfPaofa is true. Other users' recipes hide the row. Type "1" shows
     * it disabled as passed. For type "2", status "1" makes it visible and clickable, while "0"
     * and "2" change only enabled state, alpha and text, leaving visibility as it was before. Any
     * other type or status leaves the row unchanged.
     */
    private void updateReviewStatusUI() {

        if (!isSelfPaofa) {
            findViewById(R.id.layout_review).setVisibility(View.GONE);
        } else {
            //是官方
            if (paofaDetailInfo.type.equals("1")) {
                findViewById(R.id.layout_review).setEnabled(false);
                findViewById(R.id.layout_review).setAlpha(0.5f);
                findViewById(R.id.layout_review).setVisibility(View.VISIBLE);
                tv_review_status.setText(R.string.review_passed);
            } else if (paofaDetailInfo.type.equals("2")) {
                //是自制
                if (paofaDetailInfo.status.equals("1")) {
                    //可点击，不灰色
                    findViewById(R.id.layout_review).setEnabled(true);
                    // No text is set on this path, so the label keeps whatever it showed before,
                    // such as the layout's default.
                    findViewById(R.id.layout_review).setAlpha(1);
                    findViewById(R.id.layout_review).setVisibility(View.VISIBLE);
                } else if (paofaDetailInfo.status.equals("0")) {
                    //审核中，不可点击，灰色
                    findViewById(R.id.layout_review).setEnabled(false);
                    findViewById(R.id.layout_review).setAlpha(0.5f);
                    tv_review_status.setText(R.string.reviewing);
                } else if (paofaDetailInfo.status.equals("2")) {
                    //被拒绝，不可点击，灰色
                    findViewById(R.id.layout_review).setEnabled(false);
                    findViewById(R.id.layout_review).setAlpha(0.5f);
                    tv_review_status.setText(R.string.review_rejected);
                }
            }
        }
    }

    /**
     * Called only from getPaofaInfo's success path, after both recipe fields are set; it refreshes
     * the review row, the text fields, the QR image and the infusion list.
     */
    private void updateTeaInfo() {

        updateReviewStatusUI();

        TextView tv_name = findViewById(R.id.tv_name);
        if(isChinese){
            // The tea name and recipe name are shown on two lines; English mode uses the _en
            // fields.
            tv_name.setText(paofaDetailInfo.cz_name + "\n" + paofaDetailInfo.pf_name);
        }else{
            tv_name.setText(paofaDetailInfo.cz_name_en + "\n" + paofaDetailInfo.pf_name_en);
        }

        TextView tv_xicha =  findViewById(R.id.tv_xicha);
        tv_xicha.setText(paofaDetailInfo.xc);

        TextView tv_tcl = findViewById(R.id.tv_tcl);
        tv_tcl.setText(paofaDetailInfo.tcl);

        TextView tv_temperature = findViewById(R.id.tv_temperature);
        tv_temperature.setText(paofaDetailInfo.wd);

        imageview_qrcode = findViewById(R.id.imageview_qrcode);
        // post runs the sizing on a later main-thread message. The QR side is 150 times AutoSize's
        // initial density, so a density of 3.0 gives a 450 px code.
        imageview_qrcode.post(new Runnable() {
            @Override
            public void run() {
                float density = AutoSizeConfig.getInstance().getInitDensity();
                int qrcodeWidth = (int) (150 * density );
                // Encoding runs on a new worker thread and only the ImageView update is sent back
                // to the UI thread; each call of updateTeaInfo starts another encode and
                // overwrites qrcodeBitmap.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        qrcodeBitmap = QRCodeEncoder.syncEncodeQRCode(paofaDetailInfo.brcode,qrcodeWidth, Color.BLACK);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageview_qrcode.setImageBitmap(qrcodeBitmap);
                            }
                        });

                    }
                }).start();
            }
        });


        // Lets the ListView ask getCount again now that paofaTimeInfoJson is set.
        adapter.notifyDataSetChanged();
    }

    /**
     * One row per infusion; getView reads times straight from paofaTimeInfoJson.obj by position.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Returns 0 when either the container or its list is null, so the list is empty until
            // data arrives.
            if(paofaTimeInfoJson == null || paofaTimeInfoJson.obj == null){
                return 0;
            }else{
                return paofaTimeInfoJson.obj.size();
            }
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId are placeholders; getView indexes the data by position itself.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            // A new row is inflated only when there is no recycled view; recycled rows reuse the
            // holder stored in the view tag.
            if(convertView == null){
                viewHolder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.item_each_brew_result,null);
                view.setTag(viewHolder);

                viewHolder.tv_num = view.findViewById(R.id.tv_num);
                viewHolder.tv_unit = view.findViewById(R.id.tv_unit);
                viewHolder.tv_min = view.findViewById(R.id.tv_min);
                viewHolder.tv_sec = view.findViewById(R.id.tv_sec);

            }else{
                viewHolder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            // The first three rows get their own unit strings (cup_num_unit_1 to _3); later rows
            // share cup_num_unit.
            viewHolder.tv_num.setText(numArray[position]);
            if(position == 0){
                viewHolder.tv_unit.setText(getString(R.string.cup_num_unit_1));
            }else if(position == 1){
                viewHolder.tv_unit.setText(getString(R.string.cup_num_unit_2));
            }else if(position == 2){
                viewHolder.tv_unit.setText(getString(R.string.cup_num_unit_3));
            }else{
                viewHolder.tv_unit.setText(getString(R.string.cup_num_unit));
            }


            // p_second is a string of whole seconds; Integer.parseInt throws NumberFormatException
            // for text that is not a number.
            int totalSecond = Integer.parseInt(paofaTimeInfoJson.obj.get(position).p_second);

            // Splits seconds into minutes and seconds, e.g. "75" gives min 1 and sec 15, displayed
            // as 01 and 15.
            int min = totalSecond / 60;
            int sec = totalSecond % 60;
            // %02d pads to two digits, so 5 becomes "05"; values of 100 or more show all their
            // digits.
            viewHolder.tv_min.setText(String.format("%02d",min));
            viewHolder.tv_sec.setText(String.format("%02d",sec));

            return view;
        }

        class ViewHolder {
            TextView tv_num;
            TextView tv_unit;
            TextView tv_min;
            TextView tv_sec;
        }
    };


    /**
     * Click dispatcher for the title back area and the save, share, apply and review rows
     * registered in initView.
     */
    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.left_title_line:
                finish();
                break;

            case R.id.layout_save:

                // Saving writes to shared storage, so both storage permissions are required;
                // without them the permission screen opens and the user has to tap again.
                if(!isAllPermissionGranted()){
                    requestPermission();
                    return;
                }

                // The user's own recipe is saved with progress and a toast; any other recipe is
                // saved silently and then uploaded as the user's copy, and addDiy shows its own
                // progress and result dialog.
                if(isSelfPaofa){
                    savePic(false);
                }else{
                    savePic(true);
                    // This must run after savePic. addDiy replaces pf_id, and savePic names the file
                    // after pf_id.
                    addDiy(false);
                }

                break;

            case R.id.layout_share:
                if(!isAllPermissionGranted()){
                    requestPermission();
                    return;
                }
                // Sharing needs the same permissions because each share target may call savePic
                // first.
                showShareSelect();


                break;

            case R.id.layout_apply:
                // While a countdown is running, the left (confirm) button applies the new recipe
                // and the right one only closes the dialog.
                if(application.paofaCountdownHelper.inCountdownProgress()){
                    MyDialog myDialog = new MyDialog(mContext);
                    myDialog.setTitle("");
                    myDialog.setContent(getString(R.string.liuqiuping_tea_change_tip));
                    myDialog.setLeftButtonText(getString(R.string.warning_sure));
                    myDialog.setRightButtonText(getString(R.string.warning_cancel));
                    myDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            myDialog.dismiss();
                            applyTea();
                        }
                    });
                    myDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            myDialog.dismiss();
                        }
                    });
                    myDialog.show();
                }else{
                    applyTea();
                }
                break;
            // The result comes back in onActivityResult under RequestCode, where a success marks
            // the recipe as under review.
            case R.id.layout_review:
                Intent intent = new Intent(mContext, PaofaReviewActivity.class);
                intent.putExtra(PaofaReviewActivity.Extra_PaofaId,paofaDetailInfo.pf_id);
                startActivityForResult(intent,RequestCode);
                break;
        }
    }



    /**
     * Each of the five popup callbacks checks that its app is installed, draws and saves the
     * poster once if savedPath is still null, and then shares that file: Play and Collect go to
     * WeChat chat (0) and moments (1), Share goes to Weibo, Apply to a QQ chat and QqZone to
     * Qzone.
     */
    private void showShareSelect() {
        new SZ_PayPopwindow_ShareBottom().showPopwindow(this, getRootView(), new SZ_PayPopwindow_ShareBottom.CallBackPayWindow() {
            @Override
            public void handleCallBackPlay() {
                if (!MyUtils.isWebchatAvaliable(mContext)) {
                    Toast.makeText(mContext, getString(R.string.install_wechat_first),Toast.LENGTH_LONG).show();
                    return;
                }
                // savedPath is cached, so later shares reuse the first saved file without
                // redrawing; savePic returns a path even when the MediaStore insert fails.
                if(savedPath == null){
                    savedPath = savePic(true);
                }
                // The picture content is built from the local file path; the head image URL is
                // passed as the extra argument.
                WechatShareManager.ShareContentPicture shareContent = (WechatShareManager.ShareContentPicture) mShareManager.getShareContentPictureRaw(savedPath);
                // 0: 微信会话
                mShareManager.shareByWebchat(shareContent, 0,mySharedPreferences.getHeadImageURL());
            }

            @Override
            public void handleCallBackCollect() {
                if (!MyUtils.isWebchatAvaliable(mContext)) {
                    Toast.makeText(mContext, getString(R.string.install_wechat_first),Toast.LENGTH_LONG).show();
                    return;
                }
                if(savedPath == null){
                    savedPath = savePic(true);
                }
                WechatShareManager.ShareContentPicture shareContent = (WechatShareManager.ShareContentPicture) mShareManager.getShareContentPictureRaw(savedPath);

                // 1: 朋友圈
                mShareManager.shareByWebchat(shareContent,1,mySharedPreferences.getHeadImageURL());

            }

            @Override
            public void handleCallBackShare() {
                if (!MyUtils.isWeiboClientAvailable(mContext)) {
                    Toast.makeText(mContext, getString(R.string.install_weibo_first), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(savedPath == null){
                    savedPath = savePic(true);
                }
                // Weibo gets the same file path through an ImageObject.
                weiboSharePic(savedPath);
            }

            @Override
            public void handleCallBackApply() {
                if (!MyUtils.isQQClientAvailable(mContext)) {
                    Toast.makeText(mContext, getString(R.string.install_qq_first), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(savedPath == null){
                    savedPath = savePic(true);
                }
                // false sends to a QQ chat rather than Qzone.
                sharePicOnQQorZone(false,savedPath);
            }

            @Override
            public void handleCallBackQqZone() {
                if (!MyUtils.isQQClientAvailable(mContext)) {
                    Toast.makeText(mContext, getString(R.string.install_qq_first), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(savedPath == null){
                    savedPath = savePic(true);
                }
                // true adds the Qzone flag in sharePicOnQQorZone.
                sharePicOnQQorZone(true,savedPath);
            }

        });
    }


    /**
     * Both READ and WRITE storage permissions must be granted; one alone returns false.
     */
    private boolean isAllPermissionGranted(){
        if(PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
                && PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Opens RequestPermissionActivity with a storage message and flag; onActivityResult does not
     * act on its Request_Code, so the pending save or share is not resumed.
     */
    private void requestPermission() {
        Intent requestPermissionActivity = new Intent(mContext, RequestPermissionActivity.class);
        requestPermissionActivity.putExtra(RequestPermissionActivity.Extra_Request_Content,getString(R.string.permission_required_content_storage));

        requestPermissionActivity.putExtra(RequestPermissionActivity.Extra_Request_Storage,true);
        startActivityForResult(requestPermissionActivity,RequestPermissionActivity.Request_Code);
        overridePendingTransition(R.anim.enter_in_directly, R.anim.enter_out_directly);
    }

    /**
     * Every result is passed to Tencent first so QQ share results reach qqShareListener; only a
     * success from the review screen changes state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);

        if (requestCode == RequestCode && resultCode == PaofaReviewActivity.ResultCode_Success) {
            LogUtils.e("---- 泡法审核提交成功");
            // Marks the recipe as under review locally without fetching it again, so
            // updateReviewStatusUI shows the reviewing state right away.
            paofaDetailInfo.status = "0";
            updateReviewStatusUI();
        }

    }

    /**
     * Set only by the share callbacks; the save button discards savePic's return value, so it
     * never fills this cache.
     */
    String savedPath;
    /**
     * Last poster drawn by savePic, kept after the file has been written.
     */
    Bitmap shareBitmap;
    /**
     * Draws the poster, inserts an image row into MediaStore, writes the bitmap to it as JPEG at
     * quality 100, then asks the media scanner to index it. isSilently hides the progress dialog
     * and the success toast, though dismissProgressDialog still runs. The returned path is built
     * before the insert and is returned on success and failure alike.
     */
    private String savePic(boolean isSilently) {
        if(!isSilently){
            showProgressDialog(getString(R.string.loading),ProgressDialog.STYLE_SPINNER);
        }

        shareBitmap = createBitmap();

        // The file name comes from pf_id, so recipe "123" becomes 123.jpg in the public Pictures
        // folder, and saving the same recipe again reuses that name.
        String fileName = paofaDetailInfo.pf_id + ".jpg";

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);

        // 首先保存图片

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        // The DATA column records the same absolute path that this method returns to the share
        // code.
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());

        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // When the insert fails nothing is written, yet the usual path is still returned, so
        // callers cannot tell failure from success by the return value.
        if (uri == null) {
            dismissProgressDialog();
            LogUtils.e(" 保存失败:" + file.getAbsolutePath());
            return file.getAbsolutePath();
        }

        try {
            // The stream is opened on the new content Uri in "rw" mode and closed after compress,
            // whether or not compress succeeds.
            OutputStream outStream  = getContentResolver().openOutputStream(uri,"rw");

            // compress returns false when encoding fails; in that case only the log differs and no
            // toast is shown.
            if (shareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream)) {

                dismissProgressDialog();
                LogUtils.e(" 保存成功:" + file.getAbsolutePath());

                if(!isSilently){
                    ToastUtils.showToast(mContext,getString(R.string.saved_to_album),2000);
                }

            } else {
                dismissProgressDialog();
                LogUtils.e(" 保存失败:" + file.getAbsolutePath());
            }
            outStream.close();
        } catch (FileNotFoundException e) {
            // Stream errors are rethrown unchecked and propagate to the click or share callback
            // that called savePic.
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // 最后通知图库更新
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

        // Returns the Pictures path built above, not the content Uri.
        return file.getAbsolutePath();
    }

    /**
     * Draws a 750 px wide poster whose height grows by 60 px per infusion after the first: 1168 px
     * for one infusion, 1408 px for five. All positions are fixed pixels and do not depend on
     * screen density. It needs both recipe fields loaded.
     */
    private Bitmap createBitmap() {

        // Each extra infusion line needs 60 px, so five infusions give (5 - 1) * 60 = 240 extra
        // pixels.
        int additionHeight = (paofaTimeInfoJson.obj.size() - 1) * 60;

        Bitmap bitmapLogo = BitmapUtils.getBitmapFromRes(mContext,R.drawable.icon_logo_white,100,133);

        Bitmap bitmapLine = BitmapUtils.getBitmapFromRes(mContext,R.drawable.tea_fy,119,109);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);

        int shareImgWidth = 750;
        int shareImgHeight = 1168 + additionHeight;

        Bitmap bitmap = Bitmap.createBitmap(shareImgWidth, shareImgHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background is the same device colour resource as the screen background set in
        // initView.
        canvas.drawColor(getResources().getColor(getColorResIdByDeviceId()));

        canvas.drawBitmap(bitmapLogo, 50, 60, paint);
        canvas.drawBitmap(bitmapLine,631,193,paint);

        paint.setColor(Color.WHITE);
        paint.setTextSize(36);
        // With center alignment, x = 375 centers the two name lines on the 750 px width.
        canvas.drawText(isChinese? paofaDetailInfo.cz_name:paofaDetailInfo.cz_name_en, 375, 318, paint);
        canvas.drawText(isChinese? paofaDetailInfo.pf_name:paofaDetailInfo.pf_name_en, 375, 378, paint);



        // Each line joins a label, the value and a unit string, with two spaces after the label
        // for rinse count and leaf amount.
        String xichaRequire = getString(R.string.xicha_count_require) + "  " +paofaDetailInfo.xc + getString(R.string.time_s);
        String waterTemperatureRequire = getString(R.string.water_temperature_require) + paofaDetailInfo.wd + getString(R.string.temperature_2);
        String tclRequire = getString(R.string.tcl_require)+ "  " + paofaDetailInfo.tcl + getString(R.string.grammage_2);
        String eachDurationRequire = getString(R.string.each_duration_require);



        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(30);

        // The time lines start right after the "each duration" label: 68 px margin plus the
        // label's measured width at text size 30.
        int spanWidth = (int) paint.measureText(eachDurationRequire);
        int durationLefter = 68 + spanWidth;

        canvas.drawText(xichaRequire, 68, 488, paint);
        canvas.drawText(waterTemperatureRequire, 68, 548, paint);
        canvas.drawText(tclRequire, 68, 608, paint);

        // This label sits on baseline 668, the same baseline as the first time line drawn to its
        // right.
        canvas.drawText(eachDurationRequire, 68, 668, paint);


        int dataSize = paofaTimeInfoJson.obj.size();
        // Line i has baseline 60 * (i + 1) + 608, so i = 0 is at 668 and i = 4 at 908.
        for(int i = 0 ; i < dataSize; i++){
            String content;
            int totalSeconds = Integer.parseInt(paofaTimeInfoJson.obj.get(i).p_second);
            int minutes = totalSeconds / 60;
            int seconds = totalSeconds % 60;

            if(i == 0){
                // The four branches differ only in the unit string, matching the list rows: a
                // prefix, the numeral, the unit, then two-digit minutes and seconds; 75 seconds
                // prints as 01 and 15.
                content = String.format("%s%s%s：%02d %s %02d %s",getString(R.string.cup_num_prefix),numArray[i],getString(R.string.cup_num_unit_1),minutes,getString(R.string.minute),seconds,getString(R.string.second));
            }else if(i == 1){
                content = String.format("%s%s%s：%02d %s %02d %s",getString(R.string.cup_num_prefix),numArray[i],getString(R.string.cup_num_unit_2),minutes,getString(R.string.minute),seconds,getString(R.string.second));
            }else if(i == 2){
                content = String.format("%s%s%s：%02d %s %02d %s",getString(R.string.cup_num_prefix),numArray[i],getString(R.string.cup_num_unit_3),minutes,getString(R.string.minute),seconds,getString(R.string.second));
            }else{
                content = String.format("%s%s%s：%02d %s %02d %s",getString(R.string.cup_num_prefix),numArray[i],getString(R.string.cup_num_unit),minutes,getString(R.string.minute),seconds,getString(R.string.second));
            }

            canvas.drawText(content,durationLefter,60*(i+1) + 608,paint);
        }


        // 二维码缩放到300X300
        if(qrcodeBitmap == null){
            // This encodes here on the calling thread when the background encode from
            // updateTeaInfo has not finished yet, using the same 150-times-density width.
            qrcodeBitmap = QRCodeEncoder.syncEncodeQRCode(paofaDetailInfo.brcode,(int) (150 * AutoSizeConfig.getInstance().getInitDensity()), Color.BLACK);
        }
        // Scaling to 300 x 300 keeps the poster layout the same on every density.
        Bitmap qrcodeBitmapScaled = BitmapUtils.scaleBitmap(qrcodeBitmap,300,300);

        // x = 225 centers the 300 px code on 750 px; with five infusions it starts at 668 + 240 +
        // 100 = 1008 and ends at 1308, leaving 100 px below it on the 1408 px poster.
        if (qrcodeBitmapScaled != null) {
            canvas.drawBitmap(qrcodeBitmapScaled, 225, 668 + additionHeight + 100, paint);
        }


        canvas.save();
        canvas.restore();

        return bitmap;
    }



    /**
     * Uses the application-wide Weibo API object; the transaction id is the current time in
     * milliseconds, and the image is sent by local file path.
     */
    public void weiboSharePic(String savedPath){
        mWeiboShareAPI = application.mWeiboShareAPI;
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.imageObject = getWeiboImageObj(savedPath);
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        mWeiboShareAPI.sendRequest(ShareTeaInfoActivity.this, request);

    }

    private ImageObject getWeiboImageObj(String path){
        ImageObject imageObject = new ImageObject();
        // Each image object gets a new GUID from the Weibo SDK helper.
        imageObject.identify = Utility.generateGUID();
        imageObject.imagePath = path;
        return imageObject;
    }


    /**
     * Its callbacks are empty; it exists so shareToQQ and Tencent.onActivityResultData have a
     * listener to call.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Both QQ targets use the same local-image bundle; Qzone only adds cflag 1.
     */
    public void sharePicOnQQorZone(boolean isQzone,String savedPath){
        Bundle bundle = new Bundle();
        bundle.putString("imageLocalUrl", savedPath);
        bundle.putInt("req_type", 5);
        if(isQzone){
            bundle.putInt("cflag", 1);
        }

        doShareToQQ(bundle);
    }

    /**
     * Checks again that QQ is installed, since it can be called apart from the popup, then posts
     * the share to the main looper.
     */
    private void doShareToQQ(Bundle params) {
        // QQ分享要在main（UI）线程做
        final Tencent mTencent = application.mTencent;
        if (MyUtils.isQQClientAvailable(mContext)) {

        } else {
            Toast.makeText(mContext, getString(R.string.install_qq_first), Toast.LENGTH_SHORT).show();
            return;
        }
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // When the application has no Tencent instance, the share does nothing and shows
                // no message.
                if (null != mTencent) {
                    mTencent.shareToQQ(ShareTeaInfoActivity.this, params, qqShareListener);
                }
            }
        });
    }


    /**
     * Picks the apply path: own recipes apply directly; another user's custom recipe (type "2") is
     * first saved as the user's copy by addDiy(true); any other recipe goes through applyPaofa.
     * The progress dialog shown here is dismissed by whichever path finishes.
     */
    private void applyTea() {
        showProgressDialog(getString(R.string.loading),ProgressDialog.STYLE_SPINNER);
        if (isSelfPaofa) {
            //是用户自己的自制泡法
            getPaofaInfoAndApply(paofaDetailInfo.pf_id);
        } else {
            //是diy或者dy
            if (paofaDetailInfo.type.equals("2")) {
                //是diy
                addDiy(true);
            } else {
                //是dy
                applyPaofa();
            }
        }
    }

    /**
     * BrewHelper gets the id, but apply receives the current paofaDetailInfo and infusion list, so
     * those fields must be loaded. Its callbacks are moved to the UI thread before touching views.
     * Known failure codes close the dialog and show a message; an unknown code changes nothing on
     * screen.
     */
    public void getPaofaInfoAndApply(String pfid){
        BrewHelper brewHelper = new BrewHelper(application, pfid,false);
        brewHelper.setBrewCallback(new BrewHelper.BrewCallback() {
            @Override
            public void onFailed(int failedCode) {
                // Both BLE write failure and network error show the same paocha_failed message.
                LogUtils.e(" startBrew failedCode:" + failedCode);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (failedCode){
                            case BrewHelper.FailedCode_BrewCount_Not_In_Range:
                                dismissProgressDialog();
                                showDialogToast(false,getString(R.string.paocha_order_error));
                                break;
                            case BrewHelper.FailedCode_NetworkError:
                                dismissProgressDialog();
                                showDialogToast(false,getString(R.string.paocha_failed));
                                break;
                            case BrewHelper.FailedCode_BLE_WriteFailed:
                                dismissProgressDialog();
                                showDialogToast(false,getString(R.string.paocha_failed));
                                break;
                            case BrewHelper.FailedCode_BLE_Not_Connected:
                                dismissProgressDialog();
                                showDialogToast(false,getString(R.string.device_unconnected));
                                break;
                            case BrewHelper.FailedCode_Device_Not_Support_XiCha_Twice:
                                dismissProgressDialog();
                                showDialogToast(false,getString(R.string.device_not_support_twice_xicha));
                                break;

                            default:
                                break;
                        }
                    }
                });
            }


            @Override
            public void onSuccess(String orderId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success MainActivity opens with ShowPaocha set, and a toast dialog
                        // confirms the brew.
                        Intent intent = new Intent(mContext, MainActivity.class);
                        intent.putExtra("ShowPaocha",true);
                        startActivity(intent);
                        MyToastDialog myToastDialog = new MyToastDialog(mContext);
                        myToastDialog.show(getString(R.string.paocha_success_2));
                        // Only T_Nova and T_SpaceWalk devices also get the swap-tea notification.
                        if (application.bleDevice.getDeviceType() == DeviceType.T_Nova ||
                                application.bleDevice.getDeviceType() == DeviceType.T_SpaceWalk){
                            NotificationUtils.notifySwapTea(mContext);
                        }
                    }
                });
            }

        });
        brewHelper.apply(paofaDetailInfo,paofaTimeInfoJson.obj);
    }


    /**
     * Non-custom recipes use the same apply path as the user's own recipes, by current pf_id.
     */
    private void applyPaofa() {
        getPaofaInfoAndApply(paofaDetailInfo.pf_id);
    }

    /**
     * Uploads the current recipe as a new recipe owned by the user, sending the header and the
     * infusion list as JSON form fields obj1 and obj2 to the pfsave endpoint. With rcode 1 it
     * takes on the returned pf_id and brcode and marks the recipe as the user's own. needApply
     * chains into getPaofaInfoAndApply; otherwise a success dialog is shown.
     */
    private void addDiy(boolean needApply) {

        String oldPfid = paofaDetailInfo.pf_id;
        // pf_id is blanked only for serialization, so the server receives no existing id; it is
        // restored right after, so a failed upload leaves the recipe unchanged.
        paofaDetailInfo.pf_id = "";

        showProgressDialog(getString(R.string.loading),ProgressDialog.STYLE_SPINNER);

        String json1 = new Gson().toJson(paofaDetailInfo);
        paofaDetailInfo.pf_id = oldPfid;
        String json2 = new Gson().toJson(paofaTimeInfoJson.obj);

        ViseLog.e(json1);
        ViseLog.e(json2);

        Map<String, String> map = new HashMap<>();
        map.put("obj1", json1);
        map.put("obj2", json2);

        MyHttpUtil.doPost(MConfig.server + "?type=pfsave", map, new MyHttpUtil.MyHttpCallBack() {

            @Override
            public void onResponse(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When an apply follows, the progress dialog stays up until
                        // getPaofaInfoAndApply finishes.
                        if(needApply){
                        }else{
                            dismissProgressDialog();
                        }
                        // A null or empty body counts as a failed save.
                        if (response == null || response.equals("")) {
                            dismissProgressDialog();
                            ToastUtils.showToast(mContext,getString(R.string.save_failed),2000);
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int rcode = jsonObject.optInt("rcode", 0);
                                // optInt returns 0 when rcode is missing, so a response without it
                                // is treated as a failure.
                                if (rcode == Integer.valueOf(1)) {
                                    //保存pfid结果
                                    JSONObject obj = jsonObject.getJSONObject("obj1");

                                    String pfid = obj.getString("pf_id");
                                    String brcode = obj.getString("brcode");

                                    // The server's new id and QR payload replace the old ones;
                                    // isSelfPaofa becoming true means later saves show progress
                                    // and later applies go straight to getPaofaInfoAndApply.
                                    paofaDetailInfo.pf_id = pfid;
                                    paofaDetailInfo.brcode = brcode;
                                    paofaDetailInfo.userid = mySharedPreferences.getuserId();
                                    isSelfPaofa = true;

                                    /**
                                     * 应用泡法并保存
                                     */
                                    if(needApply){
                                        getPaofaInfoAndApply(paofaDetailInfo.pf_id );
                                    }else{
                                        MyToastDialog myToastDialog = new MyToastDialog(mContext);
                                        String tip = getString(R.string.paofa_save_success);
                                        myToastDialog.show(tip);
                                    }

                                } else {
                                    dismissProgressDialog();
                                    ToastUtils.showToast(mContext,getString(R.string.save_failed),2000);
                                }
                            } catch (JSONException e) {
                                // The JSON error path shows the same failure toast as the other
                                // error branches.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                        ToastUtils.showToast(mContext,getString(R.string.save_failed),2000);
                                    }
                                });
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
                        ToastUtils.showToast(mContext,getString(R.string.save_failed),2000);

                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ToastUtils.showToast(mContext,getString(R.string.save_failed),2000);
                    }
                });
            }

        });
    }


    /**
     * Asks the server's scantea2 endpoint to resolve a share code to a recipe id. The step is
     * picked by prefix: "CZSHARE" sends czsharecode and "PFSHARE" sends pfsharecode; any other
     * code is sent with no step. On rcode 1 the id under pfinfo goes to getPaofaInfo, which also
     * closes the progress dialog. Otherwise the server's message is shown and confirming it closes
     * the screen.
     */
    private void getShareInfo(String shareCode, boolean showLoading, int style){
        if(showLoading){
            showProgressDialog(getString(R.string.loading),style);
        }

        Map<String, String> map = new HashMap<>();
        map.put("type","scantea2");

        if(shareCode.startsWith("CZSHARE")){
            map.put("step","czsharecode");
        }else if (shareCode.startsWith("PFSHARE")){
            map.put("step","pfsharecode");
        }

        map.put("value",shareCode);
        MyHttpUtil.doGet(MConfig.server, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(response == null || response.equals("")){
                            dismissProgressDialog();
                            // dataSuccess is set by getPaofaInfo, so the network error view
                            // appears only while nothing has loaded yet; a failed retry keeps
                            // showing the earlier recipe.
                            if(!dataSuccess){
                                showNetworkErrorView();
                            }
                        }else {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int rcode = jsonObject.optInt("rcode",0);
                                if( rcode == Integer.valueOf(1) ){
                                    //取得泡法id
                                    JSONObject obj = jsonObject.getJSONObject("pfinfo");
                                    String pfid = obj.getString("id");
                                    getPaofaInfo(pfid);
                                }else{
                                    //rcode非1，提示服务端返回的信息并关闭页面
                                    final MyDialog myDialog = new MyDialog(mContext);
                                    myDialog.setTitle("");
                                    // The message comes from rmsg or rmsg_en by language;
                                    // optString gives an empty string when the key is missing.
                                    myDialog.setContent(jsonObject.optString(MyUtils.isChineseLanguage(mContext)?"rmsg":"rmsg_en"));
                                    myDialog.setLeftButtonText(getString(R.string.warning_sure));
                                    // Passing an empty right button text leaves confirm as the
                                    // dialog's only action.
                                    myDialog.setRightButtonText("");
                                    myDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            myDialog.dismiss();
                                            finish();
                                        }
                                    });
                                    myDialog.show();
                                }
                            } catch (JSONException e) {
                                dismissProgressDialog();
                                if(!dataSuccess){
                                    showNetworkErrorView();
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
            public void onFailure(Exception e) {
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

    /**
     * Fetches the header and infusion list for one recipe id through GetPaofaDetailHelper. Success
     * replaces both fields, sets dataSuccess, works out ownership and renders; failure and
     * no-network close the dialog and show the error view only if nothing has loaded yet.
     */
    private void getPaofaInfo(String paofaid){
        GetPaofaDetailHelper getPaofaDetailHelper = new GetPaofaDetailHelper(new GetPaofaDetailHelper.PaofaDetailCallback() {
            @Override
            public void onGetPaofaDetail(PaofaDetailInfoJson paofaDetailInfoJson, PaofaTimeInfoJson paofaTimeInfoJson) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        paofaDetailInfo = paofaDetailInfoJson.obj;
                        ShareTeaInfoActivity.this.paofaTimeInfoJson = paofaTimeInfoJson;
                        dataSuccess = true;
                        // isValidString keeps a blank userid from ever matching the signed-in
                        // user; the result decides isSelfPaofa for the review row, saving and
                        // applying.
                        if (paofaDetailInfo != null
                                && MyUtils.isValidString(paofaDetailInfo.userid)
                                && paofaDetailInfo.userid.equals(mySharedPreferences.getuserId())) {
                            //是自制
                            isSelfPaofa = true;
                        } else {
                            //是官方或用户diy
                            isSelfPaofa = false;
                        }
                        // Runs on the UI thread after both fields and isSelfPaofa are set, which
                        // updateTeaInfo relies on.
                        updateTeaInfo();
                    }
                });
            }

            @Override
            public void onFailure() {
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
        });
        getPaofaDetailHelper.get(paofaid);
    }

    /**
     * Retry for the network error view; it tries the same sources as afterInitView in the same
     * order.
     */
    @Override
    public void reloadClick() {
        hideNetworkErrorView();
        showProgressDialog(getString(R.string.loading),ProgressDialog.STYLE_SPINNER);
        // Reloading waits 300 ms after hiding the error view, then retries the same sources as the
        // first load.
        layout_network_error.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(shareCode != null){
                    getShareInfo(shareCode,true,ProgressDialog.STYLE_SPINNER);
                }else{
                    /**
                     * 不是从share code中来的
                     */
                    if(paofaDetailInfo != null && paofaTimeInfoJson != null){
                        /**
                         * 是diy
                         */
                        showProgressDialog(getString(R.string.loading),ProgressDialog.STYLE_SPINNER);
                        getPaofaInfo(paofaDetailInfo.pf_id);
                    }else{
                        /**
                         * 是dy泡法
                         */
                        String paofaId = getIntent().getStringExtra(Extra_PaofaId);
                        if(paofaId != null){
                            showProgressDialog(getString(R.string.loading),ProgressDialog.STYLE_SPINNER);
                            getPaofaInfo(paofaId);
                        }else{
                            Uri uri = getIntent().getData();
                            // Unlike the first load, a null URI, scheme or host counts as no match
                            // here, so the retry never dereferences them.
                            String id = uri == null ? null : uri.getQueryParameter("id");
                            // Calling equals on the literals gives false instead of throwing when
                            // getScheme or getHost returns null.
                            if(uri != null && "teabuddy188".equals(uri.getScheme()) && "paofadetail".equals(uri.getHost()) && id != null){
                                getPaofaInfo(id);
                            }else{
                                // With no source to retry, the dialog opened at the start of
                                // reloadClick is closed here so it does not stay on screen.
                                dismissProgressDialog();
                            }
                        }

                    }

                }
            }
        }, 300);

    }

    @Override
    public boolean isFullScreen() {
        return false;
    }
}
