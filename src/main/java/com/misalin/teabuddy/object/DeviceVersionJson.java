/*
 * Holds a list of DeviceVersionObj entries in obj, so one response can describe several versions.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;
import java.util.List;

/**
 * @dest 设备版本Json
 */
public class DeviceVersionJson extends BaseJson implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<DeviceVersionObj> obj;

}
