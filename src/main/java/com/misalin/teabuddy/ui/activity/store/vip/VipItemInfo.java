/*
 * One membership tier; an is_have of 1 marks it as held.
 */
package com.misalin.teabuddy.ui.activity.store.vip;

public class VipItemInfo {
    public int is_have;
    public String start_time;
    public String end_time;
}
