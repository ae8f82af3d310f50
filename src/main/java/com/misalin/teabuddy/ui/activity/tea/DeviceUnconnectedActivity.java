/*
 * Shows recovery steps after a tea device disconnects, tinting the screen and choosing step texts
 * and pictures for the current device type. initView wires the back, reconnect and
 * permission-settings controls, and afterInitView looks up the step views and fills them from
 * App's current device type. Tapping reconnect goes ahead only when Bluetooth is on: it updates
 * the shared device status, broadcasts the change over EventBus, starts the main service's
 * scan-to-connect and closes the screen.
 */
package com.misalin.teabuddy.ui.activity.tea;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.PermissionUtils;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.message_event.DeviceStateChangedEvent;
import com.misalin.teabuddy.utils.LocationServiceUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 茶器断开连接
 */
public class DeviceUnconnectedActivity extends BaseAPPActivity {

    /**
     * Views for steps 2 to 4, assigned in afterInitView, so they are null before it runs.
     */
    TextView tv_2;
    TextView tv_3;
    TextView tv_4;
    ImageView image_2;
    ImageView image_3;
    ImageView image_4;


    @Override
    public void beforeInitView() {

    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.fragment_unconnected_2);
    }

    @Override
    public void initView() {
        // Needs the layout from setContentLayout to be in place already; the background colour
        // resource comes from getColorResIdByDeviceId.
        findViewById(R.id.rootview).setBackgroundColor(getResources().getColor(getColorResIdByDeviceId()));
        findViewById(R.id.left_title_line).setOnClickListener(this);
        findViewById(R.id.layout_reconnect).setOnClickListener(this);
        findViewById(R.id.tv_setting_permission).setOnClickListener(this);

    }

    @Override
    public void afterInitView() {
        setStatusBarColorByDeviceType();
        tv_2 = findViewById(R.id.tv_2);
        tv_3 = findViewById(R.id.tv_3);
        tv_4 = findViewById(R.id.tv_4);
        image_2 = findViewById(R.id.image_2);
        image_3 = findViewById(R.id.image_3);
        image_4 = findViewById(R.id.image_4);

        DeviceType deviceType = App.getInstance().getCurrentDeviceType();
        // Cup and the three Master types replace all three steps, while Nova and SpaceWalk change
        // only step 2, so their steps 3 and 4 keep the layout's own text and images; any other
        // type leaves every step as the layout defines it.
        if (deviceType == DeviceType.T_Cup) {

            // 步骤2
            tv_2.setText(R.string.device_unconnected_tip_2);
            image_2.setImageResource(R.drawable.pc_cub);

            tv_3.setText(R.string.fix_1);
            tv_4.setText(R.string.fix_2);
            image_3.setImageResource(R.drawable.pc_daozhi);
            image_4.setImageResource(R.drawable.pc_chadian);


        } else if (deviceType == DeviceType.T_Master || deviceType == DeviceType.T_Master_Pro || deviceType == DeviceType.T_Master_2_3) {
            tv_2.setText(R.string.device_unconnected_tip_2_2);
            image_2.setImageResource(R.drawable.image_handholding_pot);

            tv_3.setText(R.string.fix_1_2);
            tv_4.setText(R.string.fix_2_2);
            image_3.setImageResource(R.drawable.image_daozhi_pot);
            image_4.setImageResource(R.drawable.image_chongdian);
        } else if (deviceType == DeviceType.T_Nova || deviceType == DeviceType.T_SpaceWalk) {
            tv_2.setText(R.string.device_unconnected_tip_2_3);
            image_2.setImageResource(R.drawable.image_handholding_ea);
        }
    }

    @Override
    public void onClickEvent(View v) {
        int id = v.getId();
        if (id == R.id.left_title_line) {
            finish();
        } else if (id == R.id.layout_reconnect) {
            // reconnect
            if (!application.mainService.bleScanManager.bluetoothIsEnable()) {
                showDialogToast(false, getString(R.string.please_make_bluetooth_on));
                return;
            }

            // The status is set before the event is posted so subscribers that read it see the new
            // value; finish comes last, after scanning has started.
            application.bleDevice.setDeviceStatus(1);
            EventBus.getDefault().post(new DeviceStateChangedEvent());
            application.mainService.startScanToConnect();
            finish();
        } else if (id == R.id.tv_setting_permission) {
            // If system location is off, the button opens the location settings first; only once
            // it is on does it go to this app's details page to grant permissions.
            if (!LocationServiceUtils.isLocServiceEnable(mContext)) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } else {
                PermissionUtils.launchAppDetailsSettings();
            }
        }
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

}
