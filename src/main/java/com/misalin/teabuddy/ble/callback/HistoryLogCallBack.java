/*
 * Success hands over the log count. Failures come through BaseDeviceResponseCallBack.
 */
package com.misalin.teabuddy.ble.callback;

public interface HistoryLogCallBack extends BaseDeviceResponseCallBack {
    void onSuccess(int logCount);
}
