package com.misalin.teabuddy.object.store;

import java.io.Serializable;

public class GoodsData implements Serializable {

    public String goods_id;
    public String name;
    public String pic_url; // 商品图片
    /**
     * Selected spec, by name and id.
     */
    public String spec_name;
    public String spec_id;
    public int goods_number; //购买数量
    /**
     * Prices are floats, so sums can carry rounding error.
     */
    public float sell_price;
    public float member_price;

    /***
     * 售后信息
     */
    public int aftermarket_type; //售后类型 0无售后 1部分售后 2全部售后
    public int aftermarket_examine_status; //0未审核 1审核不通过 审核通过
    public int aftermarket_speed_status;//0未完结 1已完结
    public String aftermarket_orderno;

    public int is_repair;

}
