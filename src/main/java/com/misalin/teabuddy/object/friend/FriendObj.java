/*
 * Entry in a sectioned friend list, either a header row or a friend row, chosen by the
 * constructor's isHeader flag and reported through isHeader(). Gson fills name and userid from
 * either of two keys each. pinyin and suggestDesc are plain state that callers set and read
 * through their accessors.
 */
package com.misalin.teabuddy.object.friend;

import com.chad.library.adapter.base.entity.JSectionEntity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FriendObj extends JSectionEntity implements Serializable {
    @SerializedName(value = "nickname", alternate = {"name"})
    public String name;

    @SerializedName(value = "userid", alternate = {"to_userid"})
    public String userid;

    public String headimgurl;
    public String remarks;

    public String last_drink_time;
    public String last_online_time;//在线状态为 最后一次在线的时间  离线状态为 最后一次访问网站的时间

    public boolean selected;

    private boolean isHeader;
    private String pinyin;
    private String suggestDesc;

    /**
     * Header rows built here carry only name, so userid, headimgurl and the other fields stay
     * null.
     */
    public FriendObj(String name, boolean isHeader) {
        this.name = name;
        this.isHeader = isHeader;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean isHeader() {
        return isHeader;
    }

    public void setSuggestDesc(String suggestDesc) {
        this.suggestDesc = suggestDesc;
    }

    public String getSuggestDesc() {
        return suggestDesc;
    }
}
