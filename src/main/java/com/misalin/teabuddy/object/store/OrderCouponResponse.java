/*
 * Response envelope with a typed info object beside the list of order coupons.
 */
package com.misalin.teabuddy.object.store;

import java.util.List;

public class OrderCouponResponse {
    public int rcode;
    public String rmsg;
    public String rmsg_en;
    public OrderCouponInfo info;
    public List<OrderCoupon> data;
}
