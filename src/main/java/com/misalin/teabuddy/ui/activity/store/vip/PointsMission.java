/*
 * One points-mission row: title, icon resource id and points reward.
 */
package com.misalin.teabuddy.ui.activity.store.vip;

public class PointsMission {
    public String title;
    public int drawableRes;
    public int points;
}
