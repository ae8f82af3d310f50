/*
 * Success hands over one int value. Failures come through BaseDeviceResponseCallBack.
 */
package com.misalin.teabuddy.ble.callback;

public interface LocalCheckCallBack extends BaseDeviceResponseCallBack {
    void onSuccess(int value);
}
