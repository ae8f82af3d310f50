/*
 * Gson model of one after-sales case in detail. It holds the goods, prices, reason and status
 * codes, the express company and tracking number fields, and the repair items, price and message.
 */
package com.misalin.teabuddy.ui.activity.store.service;

import com.google.gson.annotations.SerializedName;
import com.misalin.teabuddy.object.store.RepairItem;

import java.util.List;

public class ServiceItemDetail {
    public String goods_name;
    public String spec_name;
    public String spec_pic;
    public float member_price;
    public float sell_price;
    public String reason;
    public String create_time;
    public int number;
    public int status;
    public int examine_status;
    /**
     * Filled from the JSON key aftermarket_orderno instead of service_id.
     */
    @SerializedName("aftermarket_orderno")
    public String service_id;
    public int type;//1退款2退货3换货4维修
    public int speed_status;

    public String express_company_code;
    public String express_company_name;
    public String express_number;

    public List<RepairItem> repair_project;
    public float repair_price;
    public String repair_message;

}
