/*
 * Shows a permission screen with one button for each permission group the caller asks for through
 * boolean intent extras, and lets the user grant each group through PermissionUtils or jump to
 * system settings. requestStates holds each requested group as false until updatePermissionState
 * finds it granted; that method runs on every resume and after every grant or denial callback.
 * When every tracked entry is true, the activity returns Result_Code_AllGranted and closes, while
 * the exit button returns Result_Code_Exit. Camera and microphone grants also post EventBus
 * events.
 */
package com.misalin.teabuddy.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mimenix.okble.common.LogUtils;
import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.message_event.CameraPermissionGrantEvent;
import com.misalin.teabuddy.message_event.RecordPermissionGrantedEvent;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RequestPermissionActivity extends BaseAPPActivity {
    public static final int Request_Code = 10085;
    public static final int Result_Code_Exit = 10086;  //只是取消
    public static final int Result_Code_AllGranted = 10087; // 所有都授权了

    /**
     * Extra keys are prefixed with the class name so they don't collide with other extras.
     * Extra_Request_Content carries optional header text; the other keys are booleans read in
     * afterInitView.
     */
    public static final String Extra_Request_Content = RequestPermissionActivity.class.getName() + ".Extra_Request_Content";
    //位置
    public static final String Extra_Request_Location = RequestPermissionActivity.class.getName() + ".Extra_Request_Location";
    //存储
    public static final String Extra_Request_Storage = RequestPermissionActivity.class.getName() + ".Extra_Request_Storage";
    //录音
    public static final String Extra_Request_Record = RequestPermissionActivity.class.getName() + ".Extra_Request_Record";
    //照相
    public static final String Extra_Request_Camera = RequestPermissionActivity.class.getName() + ".Extra_Request_Camera";
    //联系人
    public static final String Extra_Request_Contact = RequestPermissionActivity.class.getName() + ".Extra_Request_Contact";
    TextView tv_permission_content;
    Button btn_camera;
    Button btn_record;
    Button btn_storage;
    Button btn_location;
    Button btn_contact;

    /**
     * Maps each requested extra key to whether its group is granted. Only keys put in
     * afterInitView start as false, so only those can hold back the all-granted result.
     */
    HashMap<String, Boolean> requestStates = new HashMap<>();

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_request_permission);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks on every resume so a permission changed in system settings is shown, and this
        // call can finish the activity at once.
        updatePermissionState();
    }


    @Override
    public void beforeInitView() {
        setStatusBarColor(R.color.half_transparent);
    }

    @Override
    public void initView() {
        tv_permission_content = findViewById(R.id.tv_permission_content);
        String content = getIntent().getStringExtra(Extra_Request_Content);
        // Without the extra, the layout's own text stays.
        if (content != null) {
            tv_permission_content.setText(content);
        }

        btn_contact = findViewById(R.id.btn_contact);
        btn_contact.setOnClickListener(this);
        btn_camera = findViewById(R.id.btn_camera);
        btn_camera.setOnClickListener(this);
        btn_record = findViewById(R.id.btn_record);
        btn_record.setOnClickListener(this);
        btn_storage = findViewById(R.id.btn_storage);
        btn_storage.setOnClickListener(this);
        btn_location = findViewById(R.id.btn_location);
        btn_location.setOnClickListener(this);

        // Every button starts hidden; afterInitView shows only those whose extra is true.
        btn_camera.setVisibility(View.GONE);
        btn_record.setVisibility(View.GONE);
        btn_storage.setVisibility(View.GONE);
        btn_location.setVisibility(View.GONE);
        btn_contact.setVisibility(View.GONE);

        findViewById(R.id.btn_exit).setOnClickListener(this);
        findViewById(R.id.layout_setting).setOnClickListener(this);
    }


    @Override
    public void afterInitView() {
        // Each extra defaults to false, so a group that is not passed stays hidden and untracked.
        boolean camera = getIntent().getBooleanExtra(Extra_Request_Camera, false);
        boolean storage = getIntent().getBooleanExtra(Extra_Request_Storage, false);
        boolean record = getIntent().getBooleanExtra(Extra_Request_Record, false);
        boolean location = getIntent().getBooleanExtra(Extra_Request_Location, false);
        boolean contact = getIntent().getBooleanExtra(Extra_Request_Contact, false);

        if (camera) {
            btn_camera.setVisibility(View.VISIBLE);
            // Marks the group as pending; updatePermissionState flips it to true once it is
            // granted.
            requestStates.put(Extra_Request_Camera, false);
        }
        if (storage) {
            btn_storage.setVisibility(View.VISIBLE);
            requestStates.put(Extra_Request_Storage, false);
        }
        if (record) {
            btn_record.setVisibility(View.VISIBLE);
            requestStates.put(Extra_Request_Record, false);
        }
        if (location) {
            btn_location.setVisibility(View.VISIBLE);
            requestStates.put(Extra_Request_Location, false);
        }
        if (contact) {
            btn_contact.setVisibility(View.VISIBLE);
            requestStates.put(Extra_Request_Contact, false);
        }
    }


    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_exit:
                // Exit is the only way out without every group granted, because onBackPressed is
                // overridden to do nothing.
                setResult(Result_Code_Exit);
                finish();
                break;
            case R.id.layout_setting:
                // Opens the app's system settings page; when the user comes back, onResume
                // re-evaluates the state.
                PermissionUtils.launchAppDetailsSettings();
                break;
            case R.id.btn_camera:
                LogUtils.e("btn_camera click");
                // Both callbacks refresh the buttons and requestStates, so a grant here can close
                // the screen through updatePermissionState.
                PermissionUtils.permission(PermissionConstants.CAMERA).callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissionsGranted) {
                        LogUtils.e(" onGranted camera");
                        updatePermissionState();
                        // The event is posted after updatePermissionState, which may already have
                        // called finish; the post still runs.
                        EventBus.getDefault().post(new CameraPermissionGrantEvent());
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissionsDeniedForever, @NonNull List<String> permissionsDenied) {
                        // A non-empty forever-denied list means the system dialog won't appear
                        // again, so the user is sent to the app settings page to grant the
                        // permission by hand.
                        if (!permissionsDeniedForever.isEmpty()) {
                            LogUtils.e(" 照相被永久禁止");
                            updatePermissionState();
                            PermissionUtils.launchAppDetailsSettings();
                        } else {
                            LogUtils.e(" 照相被禁止");
                            updatePermissionState();
                        }
                    }
                }).request();
                break;
            case R.id.btn_record:
                LogUtils.e("btn_recorder click");
                // Same flow as the camera case, but for the microphone group, posting
                // RecordPermissionGrantedEvent on grant.
                PermissionUtils.permission(PermissionConstants.MICROPHONE).callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissionsGranted) {
                        updatePermissionState();
                        LogUtils.e(" onGranted recorder");
                        EventBus.getDefault().post(new RecordPermissionGrantedEvent());
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissionsDeniedForever, @NonNull List<String> permissionsDenied) {
                        if (!permissionsDeniedForever.isEmpty()) {
                            LogUtils.e(" 录音被永久禁止");
                            updatePermissionState();
                            PermissionUtils.launchAppDetailsSettings();
                        } else {
                            LogUtils.e(" 录音被禁止");
                            updatePermissionState();
                        }
                    }
                }).request();
                break;
            case R.id.btn_storage:
                LogUtils.e("btn_storage click");
                // Storage, location and contact grants only refresh state and post no event.
                PermissionUtils.permission(PermissionConstants.STORAGE).callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissionsGranted) {
                        updatePermissionState();
                        LogUtils.e(" onGranted storage");

                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissionsDeniedForever, @NonNull List<String> permissionsDenied) {
                        if (!permissionsDeniedForever.isEmpty()) {
                            LogUtils.e(" storage被永久禁止");
                            updatePermissionState();
                            PermissionUtils.launchAppDetailsSettings();
                        } else {
                            LogUtils.e(" storage被禁止");
                            updatePermissionState();
                        }
                    }
                }).request();
                break;
            case R.id.btn_location:
                LogUtils.e("btn_location click");
                PermissionUtils.permission(PermissionConstants.LOCATION).callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissionsGranted) {
                        updatePermissionState();
                        LogUtils.e(" onGranted location");

                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissionsDeniedForever, @NonNull List<String> permissionsDenied) {
                        if (!permissionsDeniedForever.isEmpty()) {
                            LogUtils.e("location被永久禁止");
                            updatePermissionState();
                            PermissionUtils.launchAppDetailsSettings();
                        } else {
                            LogUtils.e(" location被禁止");
                            updatePermissionState();
                        }
                    }
                }).request();
                break;
            case R.id.btn_contact:
                LogUtils.e("btn_contact click");
                PermissionUtils.permission(PermissionConstants.CONTACTS).callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissionsGranted) {
                        updatePermissionState();
                        LogUtils.e(" onGranted contact");

                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissionsDeniedForever, @NonNull List<String> permissionsDenied) {
                        if (!permissionsDeniedForever.isEmpty()) {
                            LogUtils.e("contact被永久禁止");
                            updatePermissionState();
                            PermissionUtils.launchAppDetailsSettings();
                        } else {
                            LogUtils.e(" contact被禁止");
                            updatePermissionState();
                        }
                    }
                }).request();
                break;
        }
    }

    /**
     * Reads the live status of all five groups, requested or not, and updates the buttons. A
     * granted group gets the check drawable, is disabled and is marked true in requestStates; a
     * group that is not granted only loses the drawable and keeps its enabled state. The buttons
     * must already be initialized when this runs.
     */
    private void updatePermissionState() {
        boolean cameraGranted = PermissionUtils.isGranted(Manifest.permission.CAMERA);
        boolean recordGranted = PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO);
        // Storage counts as granted only when both read and write are granted; location counts
        // when either coarse or fine is.
        boolean storageGranted = PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE) && PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean locationGranted = PermissionUtils.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION) || PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean contactGranted = PermissionUtils.isGranted(Manifest.permission.READ_CONTACTS);
        LogUtils.e(" cameraGranted:" + cameraGranted);
        LogUtils.e(" recordGranted:" + recordGranted);
        LogUtils.e(" storageGranted:" + storageGranted);
        LogUtils.e(" locationGranted:" + locationGranted);
        LogUtils.e(" contactGranted:" + contactGranted);

        // One drawable instance is shared by every granted button.
        Drawable drawable = getResources().getDrawable(R.drawable.icon_permission_grant);
        if (cameraGranted) {
            // Once disabled, a button is not re-enabled here, even if the permission is later
            // revoked.
            btn_camera.setEnabled(false);
            btn_camera.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            // put also adds a key for a group that wasn't requested, but its value is true, so it
            // never blocks the check below.
            requestStates.put(Extra_Request_Camera, true);
        } else {
            btn_camera.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        if (recordGranted) {
            btn_record.setEnabled(false);
            btn_record.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            requestStates.put(Extra_Request_Record, true);
        } else {
            btn_record.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        if (storageGranted) {
            btn_storage.setEnabled(false);
            btn_storage.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            requestStates.put(Extra_Request_Storage, true);
        } else {
            btn_storage.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        if (locationGranted) {
            btn_location.setEnabled(false);
            btn_location.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            requestStates.put(Extra_Request_Location, true);
        } else {
            btn_location.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        if (contactGranted) {
            btn_contact.setEnabled(false);
            btn_contact.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            requestStates.put(Extra_Request_Contact, true);
        } else {
            btn_contact.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // Finishes when no tracked value is false. With no groups requested the map is empty, the
        // loop doesn't run, and the activity returns Result_Code_AllGranted. Example: with camera
        // and record requested and only camera granted, the map is {camera=true, record=false}, so
        // the screen stays open.
        boolean allGranted = true;
        Collection<Boolean> collection = requestStates.values();
        for (Boolean b : collection) {
            if (!b) {
                allGranted = false;
                break;
            }
        }

        if (allGranted) {
            setResult(Result_Code_AllGranted);
            finish();
        }
    }


    @Override
    public void onBackPressed() {
    }

    @Override
    public void finish() {
        // Applies the custom transition to every finish, including the automatic one when all
        // groups are granted.
        super.finish();
        overridePendingTransition(R.anim.enter_in_directly, R.anim.enter_out_directly);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }
}
