/*
 * Success carries no data. Failures come through BaseDeviceResponseCallBack as usual.
 */
package com.misalin.teabuddy.ble.callback;

public interface SetEffectIDCallBack extends BaseDeviceResponseCallBack {
    void onSuccess();
}
