/*
 * Scans a membership QR code either live from the camera or from an image the user picks, and
 * hands any non-empty text to ActivateVipActivity before closing. initView wires up the
 * QRCodeView, and the lifecycle then drives it: onStart and onResume start the camera and spotting
 * only when permissions allow, and onStop stops the camera. When camera permission is missing at
 * startup, afterInitView opens RequestPermissionActivity, and the isPermissionGrantedAfter flag
 * later makes fixCamera restart the library's preview through reflection. Results from both
 * sources meet in handleQRCodeResult, and an empty result or a decode error shows a toast that
 * closes the screen.
 */
package com.misalin.teabuddy.ui.activity.store.vip;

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
import com.misalin.teabuddy.ui.customViews.FoxToastInterface;
import com.misalin.teabuddy.utils.ImageUtil;
import com.vise.log.ViseLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipQrCodeActivity extends BaseAPPActivity implements QRCodeView.Delegate{
    ImageView imageview_light;
    TextView tv_light_status;

    private QRCodeView mQRCodeView;
    public static final int REQUEST_IMAGE = 112;
    /**
     * Set to true in initView only when camera permission is missing at that moment; fixCamera
     * acts only while it is true, so screens that started with permission leave the preview alone.
     */
    boolean isPermissionGrantedAfter;//最初没有授权

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_scan_vip_qr_code);
    }

    @Override
    public void beforeInitView() {
        // The guard keeps a repeated call from registering twice, which EventBus rejects with an
        // exception.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here balances beforeInitView, so the bus drops its reference to the
        // finished activity.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    public void backAction(View view){ finish(); }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera starts with camera permission alone, but spotting starts here only when
        // storage permission is also granted; showScanRect draws the frame either way.
        if(isCameraPermissionGranted()){
            mQRCodeView.startCamera();
        }
        if(isAllPermissionGranted()){
            mQRCodeView.startSpot();
        }
        mQRCodeView.showScanRect();
    }

    @Override
    protected void onStop() {
        // The camera is released before the superclass call, so it is not held while the activity
        // is invisible.
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unlike onStart, this starts spotting with camera permission alone, then calls fixCamera,
        // which acts only if permission was missing when the screen was created.
        if(isCameraPermissionGranted()){
            mQRCodeView.startCamera();
            mQRCodeView.startSpot();
            fixCamera();
        }
    }

    /**
     * Delivered on the main thread, so the camera can be started on the view directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraPermissionGrantEvent(CameraPermissionGrantEvent event) {
        ViseLog.e("------CameraPermissionGrantEvent-------");
        mQRCodeView.startCamera();
    }

    @Override
    public void initView() {

        mQRCodeView = findViewById(R.id.zxingview);
        mQRCodeView.setDelegate(this);

        imageview_light = findViewById(R.id.imageview_light);
        tv_light_status = findViewById(R.id.tv_light_status);
        final View view_holder = findViewById(R.id.view_holder);


        // Makes the placeholder a square two-thirds of the screen width and gives the scan box the
        // same size; on a 1080-pixel screen, 1080 * 0.67 = 723.6, which the cast turns into 723 by
        // 723.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view_holder.getLayoutParams();
        params.width = (int) (getScreenWidth()*0.67);
        params.height = params.width;
        view_holder.setLayoutParams(params);


        mQRCodeView.getScanBoxView().setRectWidth(params.width);
        mQRCodeView.getScanBoxView().setRectHeight(params.width);

        // The placeholder's top is read in a posted runnable rather than here, because it is not
        // meaningful until the view has been laid out.
        view_holder.post(new Runnable() {
            @Override
            public void run() {
                mQRCodeView.getScanBoxView().setTopOffset(view_holder.getTop());
            }
        });

        findViewById(R.id.right_img_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system content picker for any image; the choice comes back to
                // onActivityResult under REQUEST_IMAGE.
                Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
                intent1.addCategory(Intent.CATEGORY_OPENABLE);
                intent1.setType("image/*");
                startActivityForResult(intent1, REQUEST_IMAGE);
            }
        });



        // These clicks go to onClickEvent, which dispatches by view id.
        findViewById(R.id.flashAction_id).setOnClickListener(this);
        findViewById(R.id.left_title_line).setOnClickListener(this);

        if(!isCameraPermissionGranted()){
            isPermissionGrantedAfter = true;
        }
    }



    boolean flashOn;
    /**
     * The icon and hint describe the action the next tap performs: with the flash on, the text
     * offers to turn it off.
     */
    public void updateLightStatus(){
        if(flashOn){
            imageview_light.setImageResource(R.drawable.icon_flash_on);
            tv_light_status.setText(getString(R.string.click_to_turn_off_flash));
        }else {
            imageview_light.setImageResource(R.drawable.icon_flash_off);
            tv_light_status.setText(getString(R.string.click_to_turn_on_flash));
        }
    }

    @Override
    public void afterInitView() {
        setStatusBarColor(R.color.black);
        // The permission check is posted to the root view, so it runs after the current setup
        // finishes instead of in the middle of it.
        if(!isCameraPermissionGranted()){
            getRootView().post(new Runnable() {
                @Override
                public void run() {
                    checkPermission();
                }
            });
        }

    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.flashAction_id:
                flashAction(view);
                break;
            case R.id.left_title_line:
                backAction(view);
                break;
            default:
                break;
        }
    }

    public void flashAction(View view){
        // flashOn is the only record of the flash state; fixCamera reads it to turn the flashlight
        // on again on the preview.
        if(flashOn){
            mQRCodeView.closeFlashlight();
            flashOn = false;
        }else {
            mQRCodeView.openFlashlight();
            flashOn = true;
        }
        updateLightStatus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the permission screen reports an exit, the scanner closes as well.
        if(requestCode==RequestPermissionActivity.Request_Code && resultCode==RequestPermissionActivity.Result_Code_Exit){
            finish();
        }

        // A cancelled pick gives null data and is ignored. Decode exceptions print a stack
        // trace and, like an empty result, show the bad-code toast.
        if (requestCode == REQUEST_IMAGE && data!=null) {
            Uri uri = data.getData();

            try {
                String path = ImageUtil.getImageAbsolutePath(this, uri);
                String result = QRCodeDecoder.syncDecodeQRCode(path);
                LogUtils.e(" --- result:" + result);

                handleQRCodeResult(result);
            }catch (Exception ex){
                ex.printStackTrace();
                showBadCode();
            }
        }
    }

    /**
     * Shows the rescan message without a progress bar; the close callback finishes the activity,
     * so a bad code ends the scan rather than resuming it.
     */
    private void showBadCode(){
        new FoxToastInterface().startProgressBar(false, mContext,
                getString(R.string.qrcode_type_error_rescan), new FoxToastInterface.FoxToastCallback() {
                    @Override
                    public void toastCloseCallbak() {
                        finish();
                    }
                });
    }


    @Override
    public boolean isFullScreen() {
        return false;
    }


    /**
     * 检查权限
     */
    private void checkPermission() {
        // If any of the three permissions is missing, both camera and storage are requested
        // through RequestPermissionActivity, which answers under its Request_Code in
        // onActivityResult; if all are granted, control goes straight to fixCamera.
        if(!isAllPermissionGranted()){
            Intent intent = new Intent(mContext, RequestPermissionActivity.class);
            intent.putExtra(RequestPermissionActivity.Extra_Request_Content, getString(R.string.permission_required_content_qrcode));
            intent.putExtra(RequestPermissionActivity.Extra_Request_Storage,true);
            intent.putExtra(RequestPermissionActivity.Extra_Request_Camera,true);
            startActivityForResult(intent,RequestPermissionActivity.Request_Code);
            overridePendingTransition(R.anim.enter_in_directly,R.anim.enter_out_directly);
        }else {
            fixCamera();
        }
    }

    /**
     * 补救获取权限之后，相机修复操作
     */
    private void fixCamera(){
        // Takes the QRCodeView's first child as a CameraPreview, reopens the flashlight if the
        // user had it on, sets the private mSurfaceCreated field to true and invokes the private
        // showCameraPreview so the preview appears. Reflection failures are only printed, and the
        // preview stays as it was.
        if(isPermissionGrantedAfter){
            CameraPreview cameraPreview = ((CameraPreview) mQRCodeView.getChildAt(0));
            LogUtils.e(" cameraPreview :"+ cameraPreview);
            if(flashOn) cameraPreview.openFlashlight();

            Class cameraPreviewClass = cameraPreview.getClass();
            try {
                Field f = cameraPreviewClass.getDeclaredField("mSurfaceCreated");
                f.setAccessible(true);
                Log.e("alan", " mSurfaceCreated:" + ((boolean) (f.get(cameraPreview))));
                f.set(cameraPreview,true);
                Method method = cameraPreviewClass.getDeclaredMethod("showCameraPreview");
                method.setAccessible(true);
                method.invoke(cameraPreview);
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


    private boolean isAllPermissionGranted(){
        // Storage counts as granted only when both read and write external storage are granted.
        boolean isCameraGranted = PermissionUtils.isGranted(Manifest.permission.CAMERA);
        boolean isStorageGranted = PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)&&
                PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return isCameraGranted&&isStorageGranted;
    }

    private boolean isCameraPermissionGranted(){
        boolean isCameraGranted = PermissionUtils.isGranted(Manifest.permission.CAMERA);
        return isCameraGranted;
    }



    @Override
    public void onScanQRCodeSuccess(String result) {
        handleQRCodeResult(result);
    }

    private void handleQRCodeResult(String result){
        // Null and empty strings both count as a failed scan.
        if(result != null && result.length()>0){

            activateVip(result);
        }else {
            showBadCode();
        }
    }



    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    //会员激活
    private void activateVip(String code){
        ViseLog.e("ccc:"+code);

        // The scanned text goes to ActivateVipActivity under the "code" extra, and the scanner
        // finishes, so going back does not return to it.
        Intent intent = new Intent(this, ActivateVipActivity.class);
        intent.putExtra("code", code);
        startActivity(intent);
        finish();
    }

}
