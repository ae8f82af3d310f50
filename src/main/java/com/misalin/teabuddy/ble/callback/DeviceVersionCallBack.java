/*
 * Success hands over the version string. Failures come through BaseDeviceResponseCallBack.
 */
package com.misalin.teabuddy.ble.callback;

public interface DeviceVersionCallBack extends BaseDeviceResponseCallBack {
    void onSuccess(String version);
}
