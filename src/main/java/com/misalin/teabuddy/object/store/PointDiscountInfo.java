package com.misalin.teabuddy.object.store;

public class PointDiscountInfo {
    public String title; // 优惠名称（单价+使用 **积分）
    public int discount; // 是否使用优惠 1是 0否
    public int points; // 积分数
    /**
     * Boolean check flag, separate from the int discount flag.
     */
    public boolean is_check;
}
