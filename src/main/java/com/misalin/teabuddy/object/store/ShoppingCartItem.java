/*
 * Shopping cart row that is either a title row or a goods row, chosen by isTitle in getItemType.
 * The goods fields hold prices, stock status, shelf times and image as received, and isChecked
 * holds the row's selection.
 */
package com.misalin.teabuddy.object.store;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/***
 * 购物车 item
 */
public class ShoppingCartItem implements MultiItemEntity {
    public float sell_price;// 原价
    public float member_price;//会员价
    public int number;
    public String spec_id;
    public String spec_name;
    public String goods_name;
    public int status;  //1：上架 2：下架 3：缺货
    public String on_shelf_time;
    public String off_shelf_time;
    public String goods_image;
    public String goods_id;

    /**
     * When true the row maps to ViewType_Title, so getItemType ignores every goods field.
     */
    public boolean isTitle;
    public boolean isChecked;

    // 超出库存数
    public int disableCount;

    public int max_number; // 最大购买数  1代表限购

    @Override
    public int getItemType() {
        return isTitle ? ViewType_Title : ViewType_Content;
    }


    public static final int ViewType_Title = 1;
    public static final int ViewType_Content = 2;
}
