/*
 * Success tells whether temperature support is on. Failures come through the base.
 */
package com.misalin.teabuddy.ble.callback;

public interface TempSupportStatusCallBack extends BaseDeviceResponseCallBack {
    void onSuccess(boolean isOn);
}
