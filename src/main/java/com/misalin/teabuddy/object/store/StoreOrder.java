/*
 * Serializable bundle of order goods lines together with the product detail.
 */
package com.misalin.teabuddy.object.store;

import java.io.Serializable;
import java.util.List;

public class StoreOrder implements Serializable {
    public List<OrderGoods> orderGoods;
    public GoodsDetailObj goodsDetailObj;


}
