/*
 * Success hands over the battery state. Failures come through BaseDeviceResponseCallBack.
 */
package com.misalin.teabuddy.ble.callback;

public interface BatteryStateCallBack extends BaseDeviceResponseCallBack {
    void onSuccess(int batteryState);
}
