/*
 * Response whose obj payload is a single plain String next to the BaseJson result fields.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

/**
 * @Description: 我的，爱的大使
 */
public class LoveBackJson extends BaseJson implements Serializable {
    private static final long serialVersionUID = 1L;

    public String obj;
}
