/*
 * Serializable pair of device id and MAC address strings, neither of them validated here.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

/**
 * @dest 绑定的类型
 */
public class BindDeviceObj implements Serializable {
    private static final long serialVersionUID = 1L;

    public String deviceid;
    public String mac;

}
