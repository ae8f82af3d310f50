/*
 * Contact entry with name, nickname, userid, headimgurl and remark. Gson reads followStatus from
 * the follow_status key.
 */
package com.misalin.teabuddy.object.social;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 好友类
 */
public class MobileFriend implements Serializable {
    public String name;

    public String nickname;

    public String userid;

    public String headimgurl;
    public String remark;

    @SerializedName("follow_status")
    public int followStatus; // 关注状态 0-代关注 1－已关注 双方关注为朋友

}
