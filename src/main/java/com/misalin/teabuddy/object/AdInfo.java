/*
 * Serializable ad record: a picture, a link, and start and end times kept as unparsed strings.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

/**
 * @dest 广告信息
 */
public class AdInfo implements Serializable {
    public String pic;
    public String url;
    public String start_time;
    public String end_time;
}
