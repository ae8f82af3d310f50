/*
 * Runs a camera QR scanner whose scan box is sized and positioned to match a placeholder view, and
 * also decodes QR codes from an image picked through the system content picker. Both sources end
 * in handleQRCodeResult. Codes starting with CZSHARE or PFSHARE open ShareTeaInfoActivity, any
 * other non-empty text opens TealeafDetailActivity, and an empty result shows an error toast that
 * closes the screen. The camera starts and stops with onStart, onResume and onStop, gated on
 * permission checks. When camera permission is missing at setup, RequestPermissionActivity is
 * launched, and isPermissionGrantedAfter makes fixCamera force the preview to show. EventBus
 * registration lasts from beforeInitView to onDestroy, so CameraPermissionGrantEvent can restart
 * the camera.
 */
package com.misalin.teabuddy.ui.activity.tea;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.CameraPreview;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import com.mimenix.okble.common.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.message_event.CameraPermissionGrantEvent;
import com.misalin.teabuddy.ui.activity.RequestPermissionActivity;
import com.misalin.teabuddy.ui.activity.learning_mode.ShareTeaInfoActivity;
import com.misalin.teabuddy.ui.customViews.FoxToastInterface;
import com.misalin.teabuddy.utils.ImageUtil;
import com.vise.log.ViseLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanTeaQrCodeActivity extends BaseAPPActivity implements QRCodeView.Delegate {
    private QRCodeView mQRCodeView;
    /**
     * This flag mirrors the last toggle made in flashAction, not the hardware state; fixCamera
     * reads it to turn the flash back on for a restarted preview.
     */
    boolean flashOn;//闪光灯是否打开
    ImageView imageview_light;
    TextView tv_light_status;

    /**
     * Becomes true only when camera permission was missing during initView; it is never cleared,
     * and it is the sole switch that lets fixCamera act.
     */
    boolean isPermissionGrantedAfter;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_scan_tea_qr_code);
    }

    @Override
    public void beforeInitView() {
        // The guard matters because EventBus throws if the same subscriber is registered twice.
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

    public void backAction(View v) {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //需要重启
        if (isCameraPermissionGranted()) {
            mQRCodeView.startCamera();
        }
        if (isAllPermissionGranted()) {
            mQRCodeView.startSpot();
        }
        // The scan rectangle is drawn whether or not any permission is held.
        mQRCodeView.showScanRect();
    }

    @Override
    protected void onStop() {
        // The camera is released before super.onStop so the preview is gone before the activity
        // stops.
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onResume() {
        // With camera permission this path starts spotting even if storage is not granted, unlike
        // onStart, and then calls fixCamera.
        super.onResume();
        //部分手机即使打开了相机权限也找不到相机预览，需要重启相机并调用一些bug取消部分异常
        if (isCameraPermissionGranted()) {
            mQRCodeView.startCamera();
            mQRCodeView.startSpot();
            fixCamera();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraPermissionGrantEvent(CameraPermissionGrantEvent event) {
        ViseLog.e("------CameraPermissionGrantEvent-------");
        // Runs on the main thread and only restarts the camera; spotting begins on the next
        // onStart or onResume.
        mQRCodeView.startCamera();
    }


    @Override
    public void initView() {
        mQRCodeView = (QRCodeView) findViewById(R.id.zxingview);

        mQRCodeView.setDelegate(this);
        imageview_light = (ImageView) findViewById(R.id.imageview_light);
        tv_light_status = (TextView) findViewById(R.id.tv_light_status);


        //扫描框与占位视图对齐
        final View view_holder = findViewById(R.id.view_holder);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view_holder.getLayoutParams();
        // The placeholder becomes a square 0.67 of the screen width, for example 1080 px gives
        // (int)723.6 = 723 px, and the scan box takes the same size.
        layoutParams.width = (int) (getScreenWidth() * 0.67);
        layoutParams.height = layoutParams.width;
        view_holder.setLayoutParams(layoutParams);
        mQRCodeView.getScanBoxView().setRectWidth(layoutParams.width);
        mQRCodeView.getScanBoxView().setRectHeight(layoutParams.width);
        // Posted so getTop is read after layout; before the first layout pass it would still be 0
        // and the scan box would sit at the top.
        view_holder.post(new Runnable() {
            @Override
            public void run() {
                int top = view_holder.getTop();
                mQRCodeView.getScanBoxView().setTopOffset(top);

            }
        });


        //选择照片分析
        TextView rightTitle = ((TextView) findViewById(R.id.right_img_text));
        rightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system picker for any openable image; the chosen image comes back in
                // onActivityResult under REQUEST_IMAGE.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_IMAGE);
            }
        });
        //打开闪光
        findViewById(R.id.flashAction_id).setOnClickListener(this);
        findViewById(R.id.left_title_line).setOnClickListener(this);

        if (!isCameraPermissionGranted()) {
            isPermissionGrantedAfter = true;
        }
    }


    public void updateLightStatus() {
        if (flashOn) {
            imageview_light.setImageResource(R.drawable.icon_flash_on);
            tv_light_status.setText(getString(R.string.click_to_turn_off_flash));
        } else {
            imageview_light.setImageResource(R.drawable.icon_flash_off);
            tv_light_status.setText(getString(R.string.click_to_turn_on_flash));
        }
    }

    @Override
    public void afterInitView() {
        setStatusBarColor(R.color.black);
        // Posted to the root view so the permission screen is launched only after the first layout
        // of this screen.
        if (!isCameraPermissionGranted()) {
            getRootView().post(new Runnable() {
                @Override
                public void run() {
                    checkPermission();
                }
            });
        }

    }


    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.flashAction_id:
                flashAction(v);
                break;

            // This is the last case, so the missing break has no effect.
            case R.id.left_title_line:
                backAction(v);

        }
    }


    public void flashAction(View v) {
        if (flashOn) {
            //当前点击后就是关闭
            mQRCodeView.closeFlashlight();
            flashOn = false;
        } else {
            mQRCodeView.openFlashlight();
            flashOn = true;
        }
        updateLightStatus();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the permission screen returns its exit code, this scanner closes as well.
        if (requestCode == RequestPermissionActivity.Request_Code && resultCode == RequestPermissionActivity.Result_Code_Exit) {
            finish();
        }
        // The picked URI is turned into a file path and decoded synchronously. Any exception is
        // only printed, so a failed decode leaves the scanner open with no message.
        if (requestCode == REQUEST_IMAGE && data != null) {
            final Uri uri = data.getData();
            try {
                String result = QRCodeDecoder.syncDecodeQRCode(ImageUtil.getImageAbsolutePath(this, uri));
                LogUtils.e(" --- result:" + result);
                handleQRCodeResult(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onScanQRCodeSuccess(String result) {
        handleQRCodeResult(result);
    }

    /**
     * 处理二维码结果
     */
    private void handleQRCodeResult(String result) {
        // Null or empty text goes to the error toast. The two share prefixes are matched
        // case-sensitively at the start, and everything else is treated as a tea code.
        if (result != null && result.length() > 0) {
            //得到信息,准备下一步动作
            if (result.startsWith("CZSHARE")
                    ||
                    result.startsWith("PFSHARE")
            ) {
                //分享的详情
                getShareInfo(result);
            } else {
                getTeaInfo(result);
            }
        } else {
            showBadCode();
        }
    }


    /**
     * 出错提示
     */
    private void showBadCode() {
        // The screen closes when the toast closes, so the user has to reopen the scanner to try
        // again.
        new FoxToastInterface().startProgressBar(false,
                mContext, getString(R.string.qrcode_type_error_rescan), new FoxToastInterface.FoxToastCallback() {
                    @Override
                    public void toastCloseCallbak() {
                        finish();
                    }
                });
    }


    /**
     * 获得茶叶详情
     */
    private void getTeaInfo(String result) {
        Intent intent = new Intent(this, TealeafDetailActivity.class);
        // The raw scanned text is passed unchanged as the code, and fromAPP marks that the detail
        // screen was opened from inside the app.
        intent.putExtra(TealeafDetailActivity.EXTRA_cz_code, result);
        intent.putExtra(TealeafDetailActivity.EXTRA_fromAPP, true);
        startActivity(intent);
        overridePendingTransition(R.anim.popshow_anim, R.anim.pophidden_anim);
        // Finishing takes the scanner out of the back stack, so going back from the detail screen
        // skips it.
        finish();
    }


    private void checkPermission() {
        // Storage permissions are requested together with the camera permission; when all three
        // are already held, the preview is patched up directly instead.
        if (!isAllPermissionGranted()) {
            Intent intent = new Intent(mContext, RequestPermissionActivity.class);
            intent.putExtra(RequestPermissionActivity.Extra_Request_Content, getString(R.string.permission_required_content_qrcode));
            intent.putExtra(RequestPermissionActivity.Extra_Request_Storage, true);
            intent.putExtra(RequestPermissionActivity.Extra_Request_Camera, true);
            startActivityForResult(intent, RequestPermissionActivity.Request_Code);
            overridePendingTransition(R.anim.enter_in_directly, R.anim.enter_out_directly);
        } else {
            fixCamera();
        }
    }

    private void fixCamera() {
        //部分手机即使打开了相机权限也找不到相机预览，需要重启相机并调用一些bug取消部分异常
        if (isPermissionGrantedAfter) {
            // The first child of the QRCodeView is taken as its CameraPreview.
            CameraPreview cameraPreview = (CameraPreview) mQRCodeView.getChildAt(0);
            LogUtils.e(" cameraPreview :" + cameraPreview);

            // The flash is switched on again because the restarted preview would otherwise lose
            // the state that flashOn records.
            if (flashOn) {
                cameraPreview.openFlashlight();
            }
            try {
                //通过反射标记预览已创建并强制显示预览
                Field mSurfaceCreatedBooleanField = cameraPreview.getClass().getDeclaredField("mSurfaceCreated");
                mSurfaceCreatedBooleanField.setAccessible(true);
                boolean mSurfaceCreated = (boolean) mSurfaceCreatedBooleanField.get(cameraPreview);
                Log.e("alan", " mSurfaceCreated:" + mSurfaceCreated);
                mSurfaceCreatedBooleanField.set(cameraPreview, true);

                Method showCameraPreviewMethod = cameraPreview.getClass().getDeclaredMethod("showCameraPreview");
                showCameraPreviewMethod.setAccessible(true);
                showCameraPreviewMethod.invoke(cameraPreview);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * 判断两个权限是否都获得了
     */
    private boolean isAllPermissionGranted() {
        boolean cameraPermisston = PermissionUtils.isGranted(Manifest.permission.CAMERA);
        // Storage counts as granted only when both read and write are held.
        boolean storagePermisstion = PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE) && PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return cameraPermisston && storagePermisstion;
    }

    /**
     * 判断相机权限是否拿到
     */
    private boolean isCameraPermissionGranted() {
        return PermissionUtils.isGranted(Manifest.permission.CAMERA);
    }

    /**
     * Request code for the image picker, matched in onActivityResult.
     */
    public static final int REQUEST_IMAGE = 112;


    /**
     * 获取分享信息
     */
    private void getShareInfo(String shareCode) {
        Intent intent = new Intent(this, ShareTeaInfoActivity.class);
        // The full scanned text, prefix included, is passed as the share code.
        intent.putExtra(ShareTeaInfoActivity.Extra_ShareCode, shareCode);
        startActivity(intent);
        finish();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
    }
}
