/*
 * Order row whose view type depends on its goods count. Exactly one goods item gives
 * ViewType_Single, and zero or more than one give ViewType_Multi.
 */
package com.misalin.teabuddy.object.store;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/***
 * 订单item  商品信息
 */
public class OrderItem implements MultiItemEntity, Serializable {
    public float true_price; // 支付金

    public float total_price; //总价
    public String orderno;
    public int order_type; //订单类型
    public int text_status;//订单状态：0待支付、1已支付、2待发货、3已发货、4已完成、5已评论、6取消、7售后
    public int is_comment; //是否已经评价： 0 未评价 1已评价 2已追评
    public List<OrderItemGoods> goods_list;
    // 商品数量缓存，-1 表示尚未计算
    int goods_size = -1;

    /**
     * Counts goods_list on the first call, treating null or empty as 0, then caches the result. So
     * set goods_list before this or getItemType is first called, because a later change to the
     * list is not reflected.
     */
    public int getGoods_size() {
        if (goods_size == -1) {
            if (goods_list == null || goods_list.isEmpty()) {
                goods_size = 0;
            } else {
                goods_size = goods_list.size();
            }
        }
        return goods_size;
    }

    @Override
    public int getItemType() {
        return getGoods_size() == 1 ? ViewType_Single : ViewType_Multi;
    }


    public static final int ViewType_Single = 1;
    public static final int ViewType_Multi = 2;

}
