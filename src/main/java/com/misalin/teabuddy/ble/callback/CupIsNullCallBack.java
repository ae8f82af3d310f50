/*
 * Success hands over the isNull int. Failures come through BaseDeviceResponseCallBack.
 */
package com.misalin.teabuddy.ble.callback;

public interface CupIsNullCallBack extends BaseDeviceResponseCallBack {
    void onSuccess(int isNull);
}
