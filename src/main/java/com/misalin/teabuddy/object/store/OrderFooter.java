package com.misalin.teabuddy.object.store;

/***
 * 订单页面 footer 订单金额 积分
 */
public class OrderFooter extends BaseOrderItem {
    /**
     * Amounts are preformatted strings; isGood stays false, so this is a footer row.
     */
    public String good_count;
    public String total_price;
    public String real_pay;
    public String time;
    public int state; // 0 待支付 1 已支付

}
