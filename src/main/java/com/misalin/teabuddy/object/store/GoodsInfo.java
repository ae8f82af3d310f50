/*
 * Product detail fields. Gson reads title from the subtitle key, not from name, and status,
 * is_huabei and type are int codes.
 */
package com.misalin.teabuddy.object.store;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GoodsInfo implements Serializable {
    public String goods_id;
    @SerializedName("subtitle")
    public String title;
    public String spec_name;
    public String content; //商品详情  图
    public float sell_price;
    public float member_price;
    public int sales;
    public int status; //   1：上架 2：下架 3：缺货
    public int comment_count; // 好评个数
    public int is_huabei; //是否支持花呗付款
    public int type; // 0 普通商品 1 少年宫商品
}
