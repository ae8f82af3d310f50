/*
 * Plain holder pairing a goods_id with its pic_url.
 */
package com.misalin.teabuddy.object.store;

public class ExpressDataGoods {
    public String pic_url;
    public String goods_id;
}
