/*
 * Success hands back the music id. Failures come through BaseDeviceResponseCallBack.
 */
package com.misalin.teabuddy.ble.callback;

public interface SetMusicIDCallBack extends BaseDeviceResponseCallBack {
    void onSuccess(int musicID);
}
