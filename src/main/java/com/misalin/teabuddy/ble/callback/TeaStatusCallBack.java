/*
 * Success hands over tea mode, tea status, seconds and delay unit. Failures come through the base.
 */
package com.misalin.teabuddy.ble.callback;

public interface TeaStatusCallBack extends BaseDeviceResponseCallBack {
    void onSuccess(int teaMode, int teaStatus, int second, int delayUnit);
}
