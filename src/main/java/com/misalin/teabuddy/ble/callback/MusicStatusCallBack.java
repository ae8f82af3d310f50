/*
 * Success tells whether the music is the default one. Failures come through the base.
 */
package com.misalin.teabuddy.ble.callback;

public interface MusicStatusCallBack extends BaseDeviceResponseCallBack {
    void onSuccess(boolean isDefaultMusic);
}
