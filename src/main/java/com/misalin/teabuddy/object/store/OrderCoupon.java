/*
 * Coupon offered for an order, with amounts as floats and flags as ints.
 */
package com.misalin.teabuddy.object.store;

import java.io.Serializable;

public class OrderCoupon implements Cloneable, Serializable {
    public String id;
    public String coupon_id;
    public float full_money;
    public float reduce_money;
    private String desc;
    public int is_superposition;
    //优惠金额参与折扣? 0否 1是
    public int is_allow_discount;
    public int is_check;

    /**
     * Builds desc once from full_money and reduce_money cut to whole numbers and then reuses it.
     * For example, 99.9 and 10.5 give 满99减10, and later changes to the amounts leave desc
     * unchanged.
     */
    public String getDesc() {
        if (desc == null) {
            desc = String.format("满%d减%d", (int) full_money, (int) reduce_money);
        }
        return desc;
    }

    /**
     * Returns a shallow copy made by Object.clone, so the copy shares the same desc string.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        OrderCoupon coupon = null;
        try {
            coupon = (OrderCoupon) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return coupon;
    }
}
