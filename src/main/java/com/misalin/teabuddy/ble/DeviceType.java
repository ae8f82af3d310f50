/*
 * Maps each device model to its two-letter id prefix. getName returns that prefix, not the
 * constant's name(), so T_Cup gives "CA".
 */
package com.misalin.teabuddy.ble;

/**
 * 设备型号，name 为设备id的前两位(绑定时上报的 devicetype)
 */
public enum DeviceType {
    T_Cup("CA"),//密语杯
    T_Master("DA"),//2.2
    T_Nova("EA"),//3.0
    T_Master_Pro("FA"),//2.2 Pro
    T_SpaceWalk("GA"),//3.0Li
    T_Master_2_3("HA");//2.3

    private final String name;

    DeviceType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
