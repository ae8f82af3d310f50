/*
 * Collects chosen coupons and keeps discount equal to the sum of their reduce_money. For example,
 * adding coupons of 5 and then 10 leaves discount at 15.
 */
package com.misalin.teabuddy.object.store;

import com.misalin.teabuddy.ui.activity.store.shoppingcart.ShoppingCartCoupon;

import java.util.ArrayList;
import java.util.List;

public class CouponStrategy {
    private float discount;
    private List<ShoppingCartCoupon> couponList;


    public float getDiscount() {
        return discount;
    }

    public void addCoupon(ShoppingCartCoupon coupon) {
        if (couponList == null) {
            couponList = new ArrayList<>();
        }
        couponList.add(coupon);
        discount += coupon.reduce_money;
    }

    /**
     * Returns null until the first addCoupon call.
     */
    public List<ShoppingCartCoupon> getCouponList() {
        return couponList;
    }
}
