/*
 * Goods summary shared by the store subclasses. Gson reads title from the name key, and both
 * prices are floats as received.
 */
package com.misalin.teabuddy.object.store;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/***
 * 首页商品
 */
public class BaseGoods implements Serializable {
    public String goods_id;
    @SerializedName(value = "name")
    public String title;
    public String pic;
    public float sell_price;
    public float member_price;

    public BaseGoods() {
    }

    /**
     * Sets only title and leaves goods_id and pic null and the prices zero.
     */
    public BaseGoods(String title) {
        this.title = title;
    }

}
