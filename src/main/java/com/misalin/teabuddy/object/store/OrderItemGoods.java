/*
 * Goods line inside an order. isGood stays false unless set, so the inherited getItemType returns
 * ViewType_Footer for it.
 */
package com.misalin.teabuddy.object.store;

import java.io.Serializable;

public class OrderItemGoods extends BaseOrderItem implements Serializable {
    public int goods_number; //商品个数
    public float sell_price;
    public float member_price;
    public String name;
    public String pic_url;
    public String spec_id;
}
