/*
 * Success hands over the music volume. Failures come through BaseDeviceResponseCallBack.
 */
package com.misalin.teabuddy.ble.callback;

public interface MusicVolumeCallBack extends BaseDeviceResponseCallBack {
    void onSuccess(int volume);
}
