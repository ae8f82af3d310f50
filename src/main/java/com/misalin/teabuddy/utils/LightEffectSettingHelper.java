/*
 * Sends one light-effect index to the connected device and reports the outcome to a
 * SettingCallback. The index is fixed at construction, so each new value needs a new helper. set()
 * fails with code 4 when the device is not connected. Otherwise it builds one SetEffectIDCallBack
 * and hands it to the command chosen by device type. A failed write and a timeout both report code
 * 3.
 */
package com.misalin.teabuddy.utils;

import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.ble.MyDevice;
import com.misalin.teabuddy.ble.callback.SetEffectIDCallBack;

/**
 * 设置设备灯效
 */
public class LightEffectSettingHelper {

    public static final int FailedCode_BLE_WriteFailed = 3;
    public static final int FailedCode_BLE_Not_Connected = 4;

    private MyDevice myDevice;
    private int index;

    public LightEffectSettingHelper(MyDevice myDevice, int index) {
        this.myDevice = myDevice;
        this.index = index;
    }

    /**
     * Nova and SpaceWalk take EB08, the Master family EB09 (as the control screen's two effect
     * dialogs send). Success waits for the device's reply.
     */
    public void set() {
        if (!myDevice.isConnected()) {
            callbackSettingFailed(FailedCode_BLE_Not_Connected);
            return;
        }
        LogUtils.e("设置灯效：" + index);
        // One callback serves both commands, so the outcome is reported the same way whichever
        // command is sent.
        SetEffectIDCallBack callBack = new SetEffectIDCallBack() {
            @Override
            public void onSuccess() {
                if (settingCallback != null) {
                    settingCallback.onSuccess();
                }
            }

            @Override
            public void onFailed() {
                callbackSettingFailed(FailedCode_BLE_WriteFailed);
            }

            @Override
            public void onOverTime() {
                callbackSettingFailed(FailedCode_BLE_WriteFailed);
            }
        };
        DeviceType deviceType = myDevice.getDeviceType();
        // Every type other than T_Nova and T_SpaceWalk falls to the else branch and gets the EB09
        // command with the same index and callback.
        if (deviceType == DeviceType.T_Nova || deviceType == DeviceType.T_SpaceWalk) {
            myDevice.sendSetEffectCmd(index, callBack);
        } else {
            myDevice.sendSetDAEffectCmd(index, callBack);
        }
    }

    private SettingCallback settingCallback;

    public LightEffectSettingHelper setSettingCallback(SettingCallback settingCallback) {
        this.settingCallback = settingCallback;
        return this;
    }

    private void callbackSettingFailed(int failedCode) {
        if (settingCallback != null) {
            settingCallback.onFailed(failedCode);
        }
    }

    public interface SettingCallback {
        void onSuccess();

        void onFailed(int errorCode);
    }
}
