/*
 * Order summary fields as received: status codes, times as strings, amounts as floats and the
 * address parts.
 */
package com.misalin.teabuddy.object.store;

public class OrderInfo {
     public String order_type;  // 支付方式 支付宝支付：ALI_PAY 微信支付：WX_PAY

     public String over_time;  //  支付剩余时间
     public int rest_second; //剩余时间

     public int  text_status;//订单状态：0待支付、1已支付、2待发货、3已发货、4已完成、5已评论、6取消、7售后

     public String cancel_time;
     public String create_time; //创建订单时间
     public String pay_time;

     public float total_price; // 订单金额
     public float true_price; // 支付金
     public float express_price; //快递费
     public float coupon_discount; //优惠券

     public float integral_discount; //积分折现
     /**
      * Unlike the other amounts this is a string, so it must be parsed before any arithmetic with
      * the float fields.
      */
     public String member_discount;
     public int get_integral; //获得积分

     public String pay_type; //支付类型
     public int stages; // 使用花呗支付后的分期期数
     public String address_name;
     public String address_mobile;
     public String address_tag;
     public String address_address;

     public String remark; //留言
}
