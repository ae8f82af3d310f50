/*
 * Success hands over a paofaId. Failures come through BaseDeviceResponseCallBack.
 */
package com.misalin.teabuddy.ble.callback;

public interface TeaIdCallBack extends BaseDeviceResponseCallBack {
    void onSuccess(int paofaId);
}
