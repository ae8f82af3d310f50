/*
 * Extends BaseJson with a single BindDeviceObj payload carrying a device id and MAC.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

/**
 * @dest 绑定设备
 */
public class BindDeviceCodeJson extends BaseJson implements Serializable {
    private static final long serialVersionUID = 1L;

    public BindDeviceObj obj;

}
