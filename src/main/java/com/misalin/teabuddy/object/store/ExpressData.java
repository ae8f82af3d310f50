package com.misalin.teabuddy.object.store;

import java.io.Serializable;

/***
 * 物流状态
 */
public class ExpressData implements Serializable {

    public String id;
    public String express_number;  //物流单号
    public String express_company_name; //物流公司名称

    /**
     * Status arrives as a string holding one of the codes listed below; compare as text or parse
     * first.
     */
    public String status;
    //发货状态  0待发货  1待确认发货  2待修改地址 3待修改 4已发货 5已收货 6已完成 7已关闭

    public String cz_id;
    public String cz_name; //发货茶庄名称
    public String address_mobile;   //收件人的电话
    public String address_tag;  //地址标签
    public String address_name; //收货人姓名
    public String address_address;  //收件地址 地区+地址名称
    public String recommend_delivery_time;
    public String delivery_time;

}
