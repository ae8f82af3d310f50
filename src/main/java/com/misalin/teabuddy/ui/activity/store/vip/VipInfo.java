/*
 * Gson model of the get_user_info payload: points, expiring points and three tiers.
 */
package com.misalin.teabuddy.ui.activity.store.vip;

public class VipInfo {
    public int integral;
    public int will_lose_integral;

    public VipItemInfo type_member_1;
    public VipItemInfo type_member_2;
    public VipItemInfo type_member_3;
}
