/*
 * Success hands over paofaId, teaStatus, bubble times and paocha time. Failures come through the
 * base.
 */
package com.misalin.teabuddy.ble.callback;

public interface LearningDataCallBack extends BaseDeviceResponseCallBack {
    void onSuccess(int paofaId, int teaStatus, int[] bubbleTimes, int paochaTime);
}
