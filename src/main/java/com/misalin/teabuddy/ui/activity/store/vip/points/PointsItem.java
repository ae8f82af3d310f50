/*
 * Plain holder for one points record, filled by field name from the list response's JSON.
 */
package com.misalin.teabuddy.ui.activity.store.vip.points;

public class PointsItem {
    public String message;
    public String create_time;
    public int integral;//积分数
}
