/*
 * Shows a QR code for the current device, built from text the server returns, and lets the user
 * save the QR card as a JPEG. initView calls setupViews, which starts the "getqrcode" request. On
 * rcode 1 the server's newobj text is encoded with a device-type logo and shown in both sc_img_id
 * and image_qr. afterInitView must run before a save, because it sets savePath. The save button
 * checks storage permissions, captures layout_pic into a bitmap on the UI thread and writes it on
 * a new thread. The write ends with a media-scan broadcast and a toast.
 */
package com.misalin.teabuddy.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.mimenix.okble.common.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.google.gson.Gson;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseFragment;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.object.DeviceCubImgJson;
import com.misalin.teabuddy.ui.activity.RequestPermissionActivity;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.ToastUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FindDeviceQRCodeFragment extends BaseFragment {

    /**
     * Full path of the saved JPEG, named after the user's device id. It stays null until
     * afterInitView sets it.
     */
    String savePath;
    /**
     * Holds the generated QR bitmap, shown on a white background.
     */
    ImageView sc_img_id;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides any toast still showing, such as the save result, once the fragment is destroyed.
        ToastUtils.hide();
    }

    @Override
    public void beforeInitView() {

    }

    @Override
    public void initView() {
        setupViews();
    }

    @Override
    public void afterInitView() {
        setBackgroundColorByDeviceId();
        updateNetworkViewWhiteStyle(getColorResIdByDeviceId());

        // Uses shared external storage when it is mounted, otherwise the app's private files
        // directory. Both paths get a "teabuddy" subfolder.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/teabuddy/"+mySharedPreferences.getuserDeviceId()+".jpg";
        }else {
            savePath = mContext.getApplicationContext().getFilesDir().getAbsolutePath()+"/teabuddy/"+mySharedPreferences.getuserDeviceId()+".jpg";
        }

    }

    @Override
    public int setContentLayout() {
        return R.layout.cm_secondcode;
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()){
            case R.id.left_title_line:
                if(mContext != null) {
                    mContext.finish();
                }
                break;
            case R.id.tv_save:
                // Without both storage permissions nothing is captured. The user must tap save
                // again after granting them.
                if (!isAllPermissionGranted()){
                    requestPermission();
                    return;
                }
                final LinearLayout layout_pic = (LinearLayout) findViewById(R.id.layout_pic);
                // The capture runs 200 ms later on the UI thread, since the drawing cache has to
                // be built there.
                layout_pic.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layout_pic.setDrawingCacheEnabled(true);
                        layout_pic.buildDrawingCache();
                        // Copying the cache matters because disabling the cache on the next line
                        // releases it, while the copy stays valid for the background write.
                        final Bitmap bitmap = Bitmap.createBitmap(layout_pic.getDrawingCache());
                        layout_pic.setDrawingCacheEnabled(false);
                        // The JPEG is written on its own thread, so the disk work stays off the UI
                        // thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                saveBitmap(bitmap);
                            }
                        }).start();

                    }
                },200);


                break;
            default:
                break;
        }
    }

    private void setupViews(){
        ((TextView) findViewById(R.id.tv_save)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.left_title_line)).setOnClickListener(this);

        ((ImageView) findViewById(R.id.left_title_icon)).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.right_title_icon)).setVisibility(View.GONE);
        TextView tv_title = ((TextView) findViewById(R.id.title));
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(getString(R.string.device_qrcode));
        tv_title.setTextColor(getResources().getColor(R.color.white));
        findViewById(R.id.title_line_id).setVisibility(View.GONE);

        sc_img_id = (ImageView) findViewById(R.id.sc_img_id);
        // Starts the network load as part of view setup, so the progress dialog shows at once.
        getDeviceCubImg();

        // Only the listed device types change the icon; any other type keeps the layout's default
        // image.
        ImageView iv = (ImageView) findViewById(R.id.icon_device_type);
        DeviceType currType = App.getInstance().getCurrentDeviceType();
        if(currType == DeviceType.T_Master || currType == DeviceType.T_Master_Pro || currType == DeviceType.T_Master_2_3){
            iv.setImageResource(R.drawable.icon_qr_teapot);
        }else if(currType == DeviceType.T_Cup){
            iv.setImageResource(R.drawable.icon_qr_cup);
        }else if(currType == DeviceType.T_Nova || currType == DeviceType.T_SpaceWalk){
            iv.setImageResource(R.drawable.icon_qr_warm);
        }

    }

    /**
     * Shows the loading dialog, then issues the request; the dialog is dismissed in each callback
     * branch.
     */
    public void getDeviceCubImg() {
        showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
        loadData();
    }

    private void loadData(){
        Map<String, String> params = new HashMap<>();
        params.put("type","getqrcode");
        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                // Every callback branch posts its work with runOnUiThread, because it touches
                // views and the dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // A null or empty body only dismisses the dialog: no error view and no QR
                        // code.
                        if (resp != null && !resp.equals("")){
                            // The flag is set before parsing, so once any non-empty body arrives,
                            // later failures do not show the network error view.
                            dataSuccess = true;
                            DeviceCubImgJson deviceCubImgJson;
                            int rcode;
                            try {
                                deviceCubImgJson = new Gson().fromJson(resp, DeviceCubImgJson.class);
                                // A malformed body, a null result or a non-numeric rcode throws a
                                // runtime exception. It is logged here and the screen is left
                                // unchanged.
                                rcode = Integer.valueOf(deviceCubImgJson.rcode);
                            } catch (RuntimeException e) {
                                LogUtils.e("---- parse error:" + e.toString());
                                return;
                            }
                            // Only rcode 1 leads to a QR code; other codes are ignored silently.
                            if (rcode == 1) {
                                String  message;
                                message = deviceCubImgJson.newobj;
                                if(message!=null){
                                    // The QR side scales with screen width: on a 1080 px wide
                                    // screen, 1080 × 0.38133332 ≈ 411.8, truncated to 411 px.
                                    int mWidth = (int)(getResources().getDisplayMetrics().widthPixels *0.38133332f);
                                    // The teapot logo is the default when the device type matches
                                    // none of the branches.
                                    int iconId = R.drawable.icon_qr_teapot;
                                    DeviceType currType = App.getInstance().getCurrentDeviceType();
                                    if(currType == DeviceType.T_Master || currType == DeviceType.T_Master_Pro || currType == DeviceType.T_Master_2_3){
                                        iconId = R.drawable.icon_qr_teapot;
                                    }else if(currType == DeviceType.T_Cup){
                                        iconId = R.drawable.icon_qr_cup;
                                    }else if(currType == DeviceType.T_Nova || currType == DeviceType.T_SpaceWalk){
                                        iconId = R.drawable.icon_qr_warm;
                                    }
                                    // The logo bitmap is embedded in the code. A null result
                                    // leaves the image views untouched.
                                    Bitmap bitmap=QRCodeEncoder.syncEncodeQRCode(message, mWidth, Color.BLACK,
                                            BitmapFactory.decodeResource(mContext.getResources(),iconId));
                                    if (bitmap != null) {
                                        sc_img_id.setBackgroundColor(Color.WHITE);
                                        sc_img_id.setImageBitmap(bitmap);

                                        // Fills the second card with the same bitmap, plus the
                                        // device-type label and user name.
                                        initQrImageview(bitmap);
                                    }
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
                        // The error view appears only if no earlier response set dataSuccess.
                        if (!dataSuccess) {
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
                        if (!dataSuccess) {
                            showNetworkErrorView();
                        }
                    }
                });
            }
        });
    }


    /**
     * Fills the labelled QR card: a device-type string for each of five known types, a user-name
     * caption and the QR image.
     */
    private void initQrImageview(Bitmap bitmap) {
        TextView tv_device_type = (TextView) findViewById(R.id.tv_device_type);
        DeviceType currType = App.getInstance().getCurrentDeviceType();
        if(currType == DeviceType.T_Master || currType == DeviceType.T_Master_Pro || currType == DeviceType.T_Master_2_3){
            tv_device_type.setText(getString(R.string.device_type_2));
        }else if(currType == DeviceType.T_Cup){
            tv_device_type.setText(getString(R.string.device_type_1));
        }else if(currType == DeviceType.T_Nova){
            tv_device_type.setText(getString(R.string.device_type_3));
        }else if(currType == DeviceType.T_SpaceWalk){
            tv_device_type.setText(getString(R.string.device_type_4));
        }

        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        // Puts the stored user name into the localized caption template.
        tv_name.setText(String.format(getString(R.string.tea_partner_of_someone),mySharedPreferences.getuserName()));
        ImageView image_qr = (ImageView) findViewById(R.id.image_qr);
        image_qr.setImageBitmap(bitmap);
    }

    /**
     * save picture to savePath and notify the media scanner
     * @param bitmap
     */
    private void saveBitmap(Bitmap bitmap) {
        // Runs on the worker thread started by the save button.
        try {
            File file = new File(savePath);
            // Creates any missing parent folders and an empty file first. A failing createNewFile
            // throws IOException and takes the failure path below.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                // A false result from compress becomes an IOException, so it gets the same failure
                // toast. JPEG quality 100 keeps the most detail.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    throw new IOException("compress failed");
                }
                out.flush();
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LogUtils.e("---- IOException:" + e.toString());
            // The toast must be posted to the UI thread because this method runs on a background
            // thread.
            this.mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(mContext, mContext.getString(R.string.save_failed), 2000);
                }
            });
            // Returning here keeps the media scan and the success toast for writes that fully
            // succeeded.
            return;
        }
        // This runs only when the write succeeded. The broadcast lets the media
        // scanner pick up the file.
        this.mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(savePath))));
        // The success toast shows the full path for 4 seconds.
        this.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(mContext, mContext.getString(R.string.saved_to) + savePath, 4000);
            }
        });
    }

    @Override
    public void reloadClick() {
        // Hides the error view, shows a dialog with zero duration and reloads after 300 ms.
        hideNetworkErrorView();
        showProgressDialog(getString(R.string.loading), 0);
        layout_network_error.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        },300);
    }

    private void requestPermission(){

        // Asks for storage access through a separate activity; its result returns to
        // onActivityResult.
        Intent i = new Intent(mContext, RequestPermissionActivity.class);
        i.putExtra(RequestPermissionActivity.Extra_Request_Content,getString(R.string.permission_required_content_storage));
        i.putExtra(RequestPermissionActivity.Extra_Request_Storage,true);
        startActivityForResult(i,RequestPermissionActivity.Request_Code);
        getActivity().overridePendingTransition(R.anim.enter_in_directly, R.anim.enter_out_directly);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the exit result finishes the host activity; any other result leaves the screen open
        // without saving.
        if (requestCode == RequestPermissionActivity.Request_Code && resultCode == RequestPermissionActivity.Result_Code_Exit){
            if (mContext != null) {
                mContext.finish();
            }
        }
    }

    private boolean isAllPermissionGranted(){
        // Both read and write storage permissions must be granted before a save proceeds.
        return PermissionUtils.isGranted("android.permission.READ_EXTERNAL_STORAGE") && PermissionUtils.isGranted("android.permission.WRITE_EXTERNAL_STORAGE");
    }
}
