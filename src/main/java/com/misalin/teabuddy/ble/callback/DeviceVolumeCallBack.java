/*
 * Success hands over the volume value. Failures come through BaseDeviceResponseCallBack.
 */
package com.misalin.teabuddy.ble.callback;

public interface DeviceVolumeCallBack extends BaseDeviceResponseCallBack {
    void onSuccess(int volume);
}
