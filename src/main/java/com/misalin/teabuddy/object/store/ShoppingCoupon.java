/*
 * Store coupon with stock, limit and stacking flags stored as ints, plus an isReceived state held
 * through its setter.
 */
package com.misalin.teabuddy.object.store;

public class ShoppingCoupon {
    public String id;
    public String title;
    public float full_money;
    public float reduce_money;
    public int is_can_use;

    public int every_stock;  //0表示不限制  1限制
    public int rest_stock;

    public int is_limit_stock;  // 0 不存在限领,1 存在限领
    public int is_superposition;  // 0 不存在叠加,1 存在叠加

    private String desc;
    private boolean isReceived;


    public void setReceived(boolean received) {
        isReceived = received;
    }

    public boolean isReceived() {
        return isReceived;
    }

    public ShoppingCoupon() {
    }

    public ShoppingCoupon(String title) {
        this.title = title;
    }

    /**
     * Builds desc once from full_money and reduce_money truncated to int and keeps it afterwards.
     * For example, 50.0 and 5.9 give 满50减5, and later changes to the amounts do not alter desc.
     */
    public String getDesc() {
        if (desc == null) {
            desc = String.format("满%d减%d", (int) full_money, (int) reduce_money);
        }
        return desc;
    }
}
