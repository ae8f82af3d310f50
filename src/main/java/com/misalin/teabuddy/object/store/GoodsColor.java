/*
 * One spec option with its own name, prices, stock and big_pic. checked is local selection state,
 * and the constructor stores its argument in name.
 */
package com.misalin.teabuddy.object.store;

import java.io.Serializable;

public class GoodsColor implements Serializable {
    public String id;
    public String name;
    public String big_pic;
    public float sell_price;
    public float member_price;
    public int stock;

    public boolean checked;

    public GoodsColor(String title) {
        this.name = title;
    }

}
