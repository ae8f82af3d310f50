/*
 * Response wrapper that adds one AppVersionObj payload to the result code and message fields
 * inherited from BaseJson.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

/**
 * @dest 返回app版本
 */
public class AppVersionJson extends BaseJson implements Serializable {
    private static final long serialVersionUID = 1L;

    public AppVersionObj obj;

}
