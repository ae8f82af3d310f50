/*
 * Success carries no data. Failures come through BaseDeviceResponseCallBack as usual.
 */
package com.misalin.teabuddy.ble.callback;

public interface DeviceModeCallBack extends BaseDeviceResponseCallBack {
    void onSuccess();
}
