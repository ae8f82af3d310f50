/*
 * Success hands over the battery value. Failures come through BaseDeviceResponseCallBack.
 */
package com.misalin.teabuddy.ble.callback;

public interface BatteryCallBack extends BaseDeviceResponseCallBack {
    void onSuccess(int battery);
}
