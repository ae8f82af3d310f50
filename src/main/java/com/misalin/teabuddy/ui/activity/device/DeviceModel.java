/*
 * Holds one device entry with its MAC, signal strength, range flag and device info, and sorts
 * entries strongest signal first; marking an entry as current gives it rssi 0, which ranks it
 * ahead of any entry with a negative reading.
 */
package com.misalin.teabuddy.ui.activity.device;

import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.object.DeviceInfoObj;

public class DeviceModel implements Comparable<DeviceModel> {
    private boolean isCurrentDevice;
    public boolean inRange;
    public String mac;
    /**
     * -1000 stands for no signal and sorts below any real reading; setRssiMin restores it when the
     * entry stops being current.
     */
    public int rssi = -1000;
    public DeviceInfoObj deviceInfo;

    public void setCurrentDevice(boolean value) {
        isCurrentDevice = value;
        if (value == true) {
            rssi = 0;
        } else {
            setRssiMin();
        }
    }

    public boolean isCurrentDevice() {
        return isCurrentDevice;
    }


    /**
     * Maps the first two letters of deviceid, ignoring case, to a type: "ea12" gives T_Nova. An
     * unknown prefix returns null, and deviceInfo must be set before this call.
     */
    public DeviceType getDeviceType() {
        if (deviceInfo.deviceid.toUpperCase().startsWith("EA")) {
            return DeviceType.T_Nova;
        }
        if (deviceInfo.deviceid.toUpperCase().startsWith("GA")) {
            return DeviceType.T_SpaceWalk;
        }
        if (deviceInfo.deviceid.toUpperCase().startsWith("CA")) {
            return DeviceType.T_Cup;
        }
        if (deviceInfo.deviceid.toUpperCase().startsWith("DA")) {
            return DeviceType.T_Master;
        }
        if (deviceInfo.deviceid.toUpperCase().startsWith("FA")) {
            return DeviceType.T_Master_Pro;
        }
        if (deviceInfo.deviceid.toUpperCase().startsWith("HA")) {
            return DeviceType.T_Master_2_3;
        }
        return null;

    }

    public void setRssiMin() {
        rssi = -1000;
    }

    @Override
    public int compareTo(DeviceModel another) {
        return another.rssi - this.rssi;
    }
}
