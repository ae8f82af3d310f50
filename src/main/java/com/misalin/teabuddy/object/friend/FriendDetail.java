/*
 * Holds a friend's profile and tea statistics as read from JSON. Gson fills name from either the
 * nickname or name key, and userid from either userid or to_userid. Serializable lets the whole
 * object be written with Java serialization.
 */
package com.misalin.teabuddy.object.friend;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FriendDetail implements Serializable {
    @SerializedName(value = "nickname", alternate = {"name"})
    public String name;
    public int is_allow_drink_log; //是否允许查看饮茶记录 0：不互关 1：互关
    @SerializedName(value = "userid", alternate = {"to_userid"})
    public String userid;
    public String headimgurl;
    public int friends_status;
    public String art_grade;
    public String introduce;

    public String source;
    public String remarks;

    /**
     * Cup counts stay strings exactly as received, so parse them before doing any arithmetic.
     */
    public String total_cup;
    public String today_cup;
    public String week_cup;
    public String drinking_pf_id;
    public String drinking_pf_name;
    public String drinking_cz_id;
    public String drinking_cz_name;
    public String often_pf_id;
    public String often_pf_name;
    public String often_cz_id;
    public String often_cz_name;

    public String last_drink_time;
    public String last_online_time;

}
