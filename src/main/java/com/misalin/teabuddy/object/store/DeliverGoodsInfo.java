/*
 * Shipment record holding a status code, goods images, carrier name and code, delivery time and
 * tracking number.
 */
package com.misalin.teabuddy.object.store;

import java.io.Serializable;
import java.util.List;

public class DeliverGoodsInfo implements Serializable {
    public int status;  //状态
    public String id;
    public List<GoodsImage> goods_list;
    public String express_company_name;  //物流公司
    public String express_company_code; //物流代码
    public String delivery_time;
    public String express_number; //快递单号
}
