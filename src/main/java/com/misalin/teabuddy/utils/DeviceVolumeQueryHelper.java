/*
 * Reads a device's two volume levels over BLE in sequence and hands both to the registered
 * QueryCallback in one call. The music volume query goes first, and the second volume query is
 * sent only after the first one succeeds. For T_Cup devices each raw reading is rescaled from its
 * 224-based 15-step range to 0~100. Other device types pass the raw value through. Both values are
 * clamped to 0~100. A failure or timeout at either step ends the chain with
 * FailedCode_BLE_WriteFailed.
 */
package com.misalin.teabuddy.utils;

import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.ble.MyDevice;
import com.misalin.teabuddy.ble.callback.DeviceVolumeCallBack;
import com.misalin.teabuddy.ble.callback.MusicVolumeCallBack;

/**
 * 查询设备音量
 */
public class DeviceVolumeQueryHelper {

    public static final int FailedCode_NetworkError = 2;    // 网络错误
    public static final int FailedCode_BLE_WriteFailed = 3;
    public static final int FailedCode_BLE_Not_Connected = 4;

    private MyDevice myDevice;

    public DeviceVolumeQueryHelper(MyDevice myDevice) {
        this.myDevice = myDevice;
    }

    public void query() {
        myDevice.sendQueryMusicVolumeCmd(new MusicVolumeCallBack() {
            @Override
            public void onSuccess(int volume) {
                DeviceType deviceType = myDevice.getDeviceType();
                int realMusicVolume;
                // T_Cup 的音量值从 224 起，共 15 档，换算成 0~100
                if (deviceType == DeviceType.T_Cup) {
                    // Integer division truncates, so raw 231 gives 7*100/15 = 46 and raw 239 gives
                    // 100. Raw values below 224 go negative and are clamped to 0 below.
                    realMusicVolume = (volume - 224) * 100 / 15;
                } else {
                    realMusicVolume = volume;
                }
                LogUtils.e(" ??  volume：" + volume);
                if (realMusicVolume < 0) {
                    realMusicVolume = 0;
                }
                if (realMusicVolume > 100) {
                    realMusicVolume = 100;
                }
                LogUtils.e("泡茶音量 realMusicVolume：" + realMusicVolume);
                // Copied into an effectively final local so the nested callback can capture it.
                int finalRealMusicVolume = realMusicVolume;
                // Sent only after the music volume has arrived, so both values reach the caller
                // together.
                myDevice.sendQueryVolumeCmd(new DeviceVolumeCallBack() {
                    @Override
                    public void onSuccess(int volume) {
                        if (deviceType == DeviceType.T_Cup) {
                            // Same T_Cup rescaling as the music volume; for example, raw 227
                            // becomes 3*100/15 = 20.
                            volume = volume - 224;
                            volume = volume * 100 / 15;
                        }
                        if (volume < 0) {
                            volume = 0;
                        }
                        if (volume > 100) {
                            volume = 100;
                        }
                        LogUtils.e("提示音量 realTipVolume：" + volume);
                        if (queryCallback != null) {
                            // The first argument is the music volume and the second is the result
                            // of the second query, both already in 0~100.
                            queryCallback.onSuccess(finalRealMusicVolume, volume);
                        }
                    }

                    @Override
                    public void onFailed() {
                        callbackQueryFailed(FailedCode_BLE_WriteFailed);
                    }

                    @Override
                    public void onOverTime() {
                        // A timeout is reported with the same code as a failed write, so callers
                        // cannot tell the two apart.
                        callbackQueryFailed(FailedCode_BLE_WriteFailed);

                    }
                });

            }

            @Override
            public void onFailed() {
                callbackQueryFailed(FailedCode_BLE_WriteFailed);
            }

            @Override
            public void onOverTime() {
                callbackQueryFailed(FailedCode_BLE_WriteFailed);
            }
        });
    }


    /**
     * Read each time a result arrives; when it is null, both results and failures are dropped.
     */
    private QueryCallback queryCallback;

    public DeviceVolumeQueryHelper setQueryCallback(QueryCallback queryCallback) {
        this.queryCallback = queryCallback;
        return this;
    }


    private void callbackQueryFailed(int failedCode) {
        if (queryCallback != null) {
            queryCallback.onFailed(failedCode);
        }
    }

    public interface QueryCallback {
        void onSuccess(int remoteVolume, int touchVolume);

        void onFailed(int errorCode);
    }
}
