/*
 * A reconnect prompt with a single control: when Bluetooth is on, tapping it sets the shared
 * device status, posts a DeviceStateChangedEvent, starts the main service's scan-to-connect and
 * closes the screen.
 */
package com.misalin.teabuddy.ui.activity.tea;

import android.view.View;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.message_event.DeviceStateChangedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 茶器断开连接EA
 */
public class DeviceUnconnectedActivity_EA extends BaseAPPActivity {


    @Override
    public void beforeInitView() {

    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.fragment_unconnected_ea);
    }

    @Override
    public void initView() {
        findViewById(R.id.layout_reconnect).setOnClickListener(this);
    }

    @Override
    public void afterInitView() {
        setStatusBarColorByDeviceType();

    }

    @Override
    public void onClickEvent(View v) {
        if (v.getId() == R.id.layout_reconnect) {
            // reconnect
            if (!application.mainService.bleScanManager.bluetoothIsEnable()) {
                showDialogToast(false, getString(R.string.please_make_bluetooth_on));
                return;
            }

            // The status is set first so event subscribers see it, then scanning starts, then the
            // screen closes.
            application.bleDevice.setDeviceStatus(1);
            EventBus.getDefault().post(new DeviceStateChangedEvent());
            application.mainService.startScanToConnect();
            finish();
        }
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

}
