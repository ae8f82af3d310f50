/*
 * Serializable record of one device: alias, id, serial number, MAC, and the is_other_online
 * message and status.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

/**
 * @dest 用户拥有的设备
 */
public class DeviceInfoObj implements Serializable {
    private static final long serialVersionUID = 1L;

    public String alias;

    public String deviceid;

    public String sn;

    public String mac;

    public String is_other_online_message;

    /**0下线，1上线*/
    public int is_other_online_status;


}
