/*
 * Success hands over a code string. Failures come through BaseDeviceResponseCallBack.
 */
package com.misalin.teabuddy.ble.callback;

public interface DeviceCheckCallBack extends BaseDeviceResponseCallBack {
    void onSuccess(String code);
}
