/*
 * Success hands over the effect id. Failures come through BaseDeviceResponseCallBack.
 */
package com.misalin.teabuddy.ble.callback;

public interface EffectIDCallBack extends BaseDeviceResponseCallBack {
    void onSuccess(int id);
}
