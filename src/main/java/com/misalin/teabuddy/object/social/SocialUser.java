/*
 * User row for social and recommendation lists. Gson fills it from the nickname, remarks or
 * remark, and follow_status keys, while the two-argument constructor builds header rows directly.
 * isDrinking and suggestDesc are set by callers through their setters.
 */
package com.misalin.teabuddy.object.social;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 社交/推荐用户类
 */
public class SocialUser implements Serializable {
    /**
     * Read only from the nickname key, unlike the friend classes, which also accept name.
     */
    @SerializedName(value = "nickname")
    public String name;
    public String headimgurl;

    @SerializedName(value = "remarks", alternate = {"remark"})
    public String remark;

    public String last_drink_time;

    @SerializedName("follow_status")
    public int followStatus; // 关注状态 0-代关注 1－已关注 双方关注为朋友 3-被关注

    public String mail_list_name;

    public String userid;

    public int is_myself;

    /**
     * Stays false for instances made by Gson or by the no-arg constructor, so only the
     * two-argument constructor can mark a header.
     */
    private boolean isHeader;

    private String suggestDesc;

    boolean isDrinking;

    public SocialUser() {
    }

    public SocialUser(String name, boolean isHeader) {
        this.name = name;
        this.isHeader = isHeader;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setSuggestDesc(String suggestDesc) {
        this.suggestDesc = suggestDesc;
    }

    public String getSuggestDesc() {
        return suggestDesc;
    }

    public void setDrinking(boolean drinking) {
        isDrinking = drinking;
    }

    public boolean isDrinking() {
        return isDrinking;
    }
}
