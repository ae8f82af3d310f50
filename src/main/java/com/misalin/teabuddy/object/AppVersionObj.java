/*
 * Serializable payload holding only a version string, with no parsing or comparison here.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

/**
 * @dest 返回app版本的obj
 */
public class AppVersionObj implements Serializable {
    private static final long serialVersionUID = 1L;

    public String version;

}
