/*
 * Adds a single GetTeaInfoObj payload in obj to the BaseJson result fields.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

/**
 * @dest 获取茶叶基本信息
 */
public class GetTeaInfoJson extends BaseJson implements Serializable {
    private static final long serialVersionUID = 1L;

    public GetTeaInfoObj obj;

}
