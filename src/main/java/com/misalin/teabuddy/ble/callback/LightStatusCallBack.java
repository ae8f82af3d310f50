/*
 * Success hands over the light status. Failures come through BaseDeviceResponseCallBack.
 */
package com.misalin.teabuddy.ble.callback;

public interface LightStatusCallBack extends BaseDeviceResponseCallBack {
    void onSuccess(int lightStatus);
}
