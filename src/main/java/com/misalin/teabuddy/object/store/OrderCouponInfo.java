/*
 * Holds the is_use_member flag carried as info in the order coupon response.
 */
package com.misalin.teabuddy.object.store;

public class OrderCouponInfo {
    public int is_use_member;
}
