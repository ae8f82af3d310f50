/*
 * Adds the devicelist of DeviceInfoObj entries to the BaseJson result code and messages.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;
import java.util.List;

/**
 * @dest 请求获取列表的json
 */
public class DeviceListJson extends BaseJson implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<DeviceInfoObj> devicelist;

}
