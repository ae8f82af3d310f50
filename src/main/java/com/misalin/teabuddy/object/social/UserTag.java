/*
 * Holds one tag that Gson reads from the tag key. Gson can build it through the no-arg
 * constructor.
 */
package com.misalin.teabuddy.object.social;

import com.google.gson.annotations.SerializedName;

/**
 * 标签类
 */
public class UserTag {
    @SerializedName("tag")
    public String name;

    public boolean addTag; // 是否点击添加标签按钮添加为自定义标签

    public UserTag() {
    }

    public UserTag(String name) {
        this.name = name;
    }
}
