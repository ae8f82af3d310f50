package com.misalin.teabuddy.ui.activity.store.order;

/**
 * Parsed from the info object of get_can_use_integral: the most points this order may use, the
 * step they are used in, and how many points make one yuan.
 */
public class CanUseIntegralInfo {
    public int integral;
    public int min_unit;
    public int integral_rate;
}
