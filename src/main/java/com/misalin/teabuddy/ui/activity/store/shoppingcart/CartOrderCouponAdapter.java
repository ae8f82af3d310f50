/*
 * Binds each ShoppingCartCoupon into an item_coupon3 row, showing its threshold-and-reduction
 * title, whether it can stack with other coupons, and a checked or unchecked look.
 */
package com.misalin.teabuddy.ui.activity.store.shoppingcart;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;

public class CartOrderCouponAdapter  extends BaseQuickAdapter<ShoppingCartCoupon, BaseViewHolder> {
    public CartOrderCouponAdapter() {
        super(R.layout.item_coupon3);
    }
    @Override
    protected void convert(BaseViewHolder holder, ShoppingCartCoupon data) {
        // 处理复选框
        if (data.is_check==1) {
            holder.setVisible(R.id.view_red,true);
            holder.setVisible(R.id.view_white,false);
            holder.setTextColor(R.id.tv_title, Color.parseColor("#328052"));
            holder.setTextColor(R.id.tv_desc, Color.parseColor("#328052"));
        }else{
            holder.setVisible(R.id.view_red,false);
            holder.setVisible(R.id.view_white,true);
            holder.setTextColor(R.id.tv_title, Color.parseColor("#231815"));
            holder.setTextColor(R.id.tv_desc, Color.parseColor("#231815"));
        }

        // 处理文字描述
        holder.setText(R.id.tv_title, data.getDesc());
        // Any value other than 1 is shown as not stackable.
        if (data.is_superposition==1){
            holder.setText(R.id.tv_desc, "可与其他优惠券叠加");
        }else{
            holder.setText(R.id.tv_desc, "不可与其他优惠券叠加");
        }

    }
}
