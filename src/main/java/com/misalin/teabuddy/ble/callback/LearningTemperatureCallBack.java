/*
 * Success hands over paofaId, teaMode and four float temperatures. Failures come through the base.
 */
package com.misalin.teabuddy.ble.callback;

public interface LearningTemperatureCallBack extends BaseDeviceResponseCallBack {
    void onSuccess(int paofaId, int teaMode, float t1, float t2, float t3, float t4);
}
