package com.misalin.teabuddy.ai.handler;

/**
 * 查询设备状态，tts 为服务器给的播报模板，为空时用默认模板
 */
public interface DeviceStatusHandler {
    //今天泡了几杯
    void onQueryTeaCount(String tts);

    //正在泡的茶
    void onQueryTeaName(String tts);

    //电量
    void onQueryBattery(String tts);

    //设备名称
    void onQueryDeviceName(String tts);
}
