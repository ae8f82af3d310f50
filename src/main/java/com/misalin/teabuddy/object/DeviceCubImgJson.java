/*
 * Unlike most responses here, both payload fields are plain Strings rather than nested objects.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

/**
 * @dest 设备杯子
 */
public class DeviceCubImgJson extends BaseJson implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 图片数据*/
    public String obj;
    /**当前的图片地址*/
    public String newobj;

}
