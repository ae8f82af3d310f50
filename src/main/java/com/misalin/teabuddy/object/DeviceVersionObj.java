/*
 * Serializable version record, also carried by MustOADEvent. Every field is a String, so callers
 * must parse the download size and the mustupdate flag themselves.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

/**
 * @dest 设备版本obj
 */
public class DeviceVersionObj implements Serializable {
    private static final long serialVersionUID = 1L;

    public String content;
    /**下载地址*/
    public String url;
    /**版本号*/
    public String ver;
    /**下载后文件大小*/
    public String downloadsize;
    /**ID*/
    public String id;
    /**文件头*/
    public String head;
    /**是否强制更新*/
    public String mustupdate;
    public String time;

}
