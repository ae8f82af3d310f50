package com.misalin.teabuddy.ui.activity.store.vip.coupon;

public class CouponListItem {
    public String id;
    /**
     * full_money: 满多少元可用
     * reduce_money: 减多少元
     * use_type: 使用商品(1全部,其他部分)
     * is_superposition: 是否可叠加(1可叠加)
     * use_status: 状态(0未使用,其他已使用)
     */

    public String coupon_id;
    public String use_start_time;
    public String use_end_time;
    /**
     * Amounts are floats, shown with two decimals by CouponListAdapter.
     */
    public float full_money;
    public float reduce_money;
    public int use_type;
    public int is_superposition;
    public int use_status;
}
