/*
 * Success hands over the alarm setting as a string. Failures come through
 * BaseDeviceResponseCallBack.
 */
package com.misalin.teabuddy.ble.callback;

public interface AlarmSettingCallBack extends BaseDeviceResponseCallBack {
    void onSuccess(String result);
}
