package com.misalin.teabuddy.object.social;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 社交页面  用户详情信息类
 */
public class SocialUserDetail implements Serializable {
    /**
     * Filled from either "remarks" or "remark"; the other keys map by field name.
     */
    @SerializedName(value = "remarks", alternate = {"remark"})
    public String remarks;
    public String nickname;  // 用户姓名
    public String userid;     // 用户ID
    public String art_grade;      // 饮茶等级
    public int is_allow_drink_log; //是否允许查看饮茶记录 0：不互关 1：互关
    public String mail_list_name;
    public String headimgurl;
    public int is_push_drink_status; //是否允许查看饮茶状态 0：否 1：是
    public String introduce; // 个人简介
    /**
     * follow_number, fans_number and the totals arrive as strings, so parse before arithmetic.
     */
    public String follow_number;        // 关注数量
    public String fans_number;          // 粉丝数量
    public String total; //总共饮茶的量
    public String today_total;//三天饮茶的量
    public String week_total; //一周饮茶的量
    /**
     * Each *_id field comes with a matching *_name field for display.
     */
    public String drinking_pf_id;
    public String drinking_pf_name;  // 最爱喝什么茶
    public String drinking_cz_id;
    public String drinking_cz_name; // 喜欢用什么茶
    public String often_pf_id;
    public String often_pf_name;  // 常喝什么茶
    public String often_cz_id;
    public String often_cz_name; // 常用什么茶
    public String last_drink_time; // 在线、离线(最近活跃时间)
    public int is_myself; // 是否查看自身  0：否 1：是
    public int to_me_is_allow_drink_log; // 查看好友页面 互相关注
    @SerializedName("follow_status")
    public int followStatus; // 关注状态 0-代关注 1－已关注 双方关注为朋友


}
