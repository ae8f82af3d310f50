/*
 * Order detail reply extending BaseJson that bundles the order info with its goods and express
 * records.
 */
package com.misalin.teabuddy.object.store;

import com.misalin.teabuddy.object.BaseJson;

import java.util.List;

/***
 * 订单详情
 */
public class OrderDetailInfo extends BaseJson {
    public OrderInfo order_info;
    public List<GoodsData> goods_data;
    public List<ExpressData> express_data;

}
