/*
 * Reads which light effect the connected device is showing and reports it, or a failure code, to
 * one QueryCallback. query() first fails with code 4 when the device is not connected, then picks
 * a path by device type. T_Nova and T_SpaceWalk pass back the id returned by the effect-index
 * query. A T_Master below the firmware threshold fails with code 5. Every other type sends the tea
 * status query and reports myDevice.effectId once that reply succeeds. On either path, a failed
 * write and a timeout both report code 3. The callback is read only when a result arrives, so set
 * it before calling query().
 */
package com.misalin.teabuddy.utils;

import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.ble.MyDevice;
import com.misalin.teabuddy.ble.callback.EffectIDCallBack;
import com.misalin.teabuddy.ble.callback.TeaStatusCallBack;

/**
 * 查询设备当前灯效
 */
public class LightEffectQueryHelper {

    public static final int FailedCode_BLE_WriteFailed = 3;
    public static final int FailedCode_BLE_Not_Connected = 4;
    public static final int FailedCode_Firmware_Too_Old = 5;   // 固件版本不支持灯效

    private MyDevice myDevice;

    public LightEffectQueryHelper(MyDevice myDevice) {
        this.myDevice = myDevice;
    }

    /**
     * Nova and SpaceWalk answer the effect-id query (EA0C). The Master family carries the effect in
     * the tea status reply, which MyDevice keeps in effectId; a T_Master below
     * LightEffectVersion_Teapot has no effects.
     */
    public void query() {
        if (!myDevice.isConnected()) {
            callbackQueryFailed(FailedCode_BLE_Not_Connected);
            return;
        }
        DeviceType deviceType = myDevice.getDeviceType();
        if (deviceType == DeviceType.T_Nova || deviceType == DeviceType.T_SpaceWalk) {
            myDevice.sendQueryEffectIndexCmd(new EffectIDCallBack() {
                @Override
                public void onSuccess(int id) {
                    LogUtils.e("当前灯效：" + id);
                    if (queryCallback != null) {
                        queryCallback.onSuccess(id);
                    }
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
            return;
        }
        // deviceVersion is parsed as a float and compared with the threshold. "5.5" gives 5.5 <
        // 5.6 and fails with code 5, while "5.6" goes on to the tea status query. Only T_Master is
        // gated here.
        if (deviceType == DeviceType.T_Master && Float.parseFloat(myDevice.deviceVersion) < MConfig.LightEffectVersion_Teapot) {
            callbackQueryFailed(FailedCode_Firmware_Too_Old);
            return;
        }
        myDevice.sendQueryTeaStatusCmd(new TeaStatusCallBack() {
            @Override
            public void onSuccess(int mode, int teaStatus, int second, int delayUnit) {
                // The reply's own mode, status, second and delay arguments are ignored. The effect
                // is read from myDevice.effectId, which is taken after the reply has arrived.
                LogUtils.e("当前灯效：" + myDevice.effectId);
                if (queryCallback != null) {
                    queryCallback.onSuccess(myDevice.effectId);
                }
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

    private QueryCallback queryCallback;

    public LightEffectQueryHelper setQueryCallback(QueryCallback queryCallback) {
        this.queryCallback = queryCallback;
        return this;
    }

    private void callbackQueryFailed(int failedCode) {
        if (queryCallback != null) {
            queryCallback.onFailed(failedCode);
        }
    }

    public interface QueryCallback {
        void onSuccess(int index);

        void onFailed(int errorCode);
    }
}
