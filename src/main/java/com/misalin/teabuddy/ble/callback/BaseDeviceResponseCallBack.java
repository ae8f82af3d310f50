package com.misalin.teabuddy.ble.callback;

/**
 * 设备命令回复的回调基类
 */
public interface BaseDeviceResponseCallBack {
    //设备回复失败或写入失败
    void onFailed();

    //写入超时
    void onOverTime();
}
