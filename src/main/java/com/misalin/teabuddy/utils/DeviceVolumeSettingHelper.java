/*
 * Writes a single 0~100 volume to a device by sending the same converted value as both the volume
 * command and the music volume command. The outcome is then reported through SettingCallback.
 */
package com.misalin.teabuddy.utils;

import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.ble.MyDevice;

/**
 * 设置设备音量
 */
public class DeviceVolumeSettingHelper {

    public static final int FailedCode_NetworkError = 2;    // 网络错误
    public static final int FailedCode_BLE_WriteFailed = 3;
    public static final int FailedCode_BLE_Not_Connected = 4;

    private MyDevice myDevice;
    private int volume;

    public DeviceVolumeSettingHelper(MyDevice myDevice, int volume) {
        this.myDevice = myDevice;
        this.volume = volume;
        LogUtils.e("--- DeviceVolumeSettingHelper volume:" + volume );
    }

    public void set() {
        if (myDevice.getDeviceType() == DeviceType.T_Cup) {
            // 0~100 换算成 T_Cup 的 224 起 15 档
            int cupVolume = volume * 15 / 100 + 224;
            // Integer division floors, so 50 maps to 750/100 + 224 = 231. Reading 231 back through
            // the query helper's rescaling gives 46, not 50.
            myDevice.sendSetVolumeCmd(cupVolume);
            myDevice.sendSetMusicVolumeCmd(cupVolume);
        } else {
            // 按 10 为一档取值
            int index = volume / 10;
            // With volume in 0~100, the index stays within 0..10. For example, 57 gives index 5
            // and sends 50, and 100 gives index 10.
            int[] volumeArray = new int[]{0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100};
            myDevice.sendSetVolumeCmd(volumeArray[index]);
            myDevice.sendSetMusicVolumeCmd(volumeArray[index]);
        }
        // The outcome depends only on whether the device is connected after both commands have
        // been sent; no reply to either command is awaited.
        if (myDevice.isConnected()) {
            if (settingCallback != null) {
                settingCallback.onSuccess();
            }
        } else {
            callbackQueryFailed(FailedCode_BLE_Not_Connected);
        }
    }

    private SettingCallback settingCallback;

    public DeviceVolumeSettingHelper setSettingCallback(SettingCallback settingCallback) {
        this.settingCallback = settingCallback;
        return this;
    }


    private void callbackQueryFailed(int failedCode) {
        if (settingCallback != null) {
            settingCallback.onFailed(failedCode);
        }
    }

    public interface SettingCallback {
        void onSuccess();

        void onFailed(int errorCode);
    }
}
