/*
 * Success hands over the music id. Failures come through BaseDeviceResponseCallBack.
 */
package com.misalin.teabuddy.ble.callback;

public interface MusicIDCallBack extends BaseDeviceResponseCallBack {
    void onSuccess(int musicID);
}
