/*
 * Gson and Serializable model for one after-sales case in a list, with the JSON key
 * aftermarket_orderno read into service_id.
 */
package com.misalin.teabuddy.ui.activity.store.service;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServiceItem implements Serializable {
    public String goods_name;
    public String spec_name;
    public String spec_pic;
    @SerializedName("aftermarket_orderno")
    public String service_id;
    public int number;
    public int status;
    public int speed_status;
    public int examine_status;
    public int type;//1退款2退货3换货4维修
}
