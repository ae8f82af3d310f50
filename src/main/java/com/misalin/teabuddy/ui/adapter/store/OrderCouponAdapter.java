/*
 * Lists OrderCoupon entries as item_coupon3 rows. Each row shows the coupon description, a
 * stacking note and a checked or unchecked marker. The check state and the stacking text come only
 * from the item's is_check and is_superposition flags.
 */
package com.misalin.teabuddy.ui.adapter.store;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.OrderCoupon;

public class OrderCouponAdapter extends BaseQuickAdapter<OrderCoupon, BaseViewHolder> {

    public OrderCouponAdapter() {
        super(R.layout.item_coupon3);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderCoupon item) {
        // Only is_check equal to 1 counts as checked. The checked state shows view_red and colors
        // both texts; any other value shows view_white with the other text color.
        if(item.is_check==1) {
            helper.setVisible(R.id.view_red, true);
            helper.setVisible(R.id.view_white, false);
            helper.setTextColor(R.id.tv_title, Color.parseColor("#328052"));
            helper.setTextColor(R.id.tv_desc, Color.parseColor("#328052"));
        }else{
            helper.setVisible(R.id.view_red, false);
            helper.setVisible(R.id.view_white, true);
            helper.setTextColor(R.id.tv_title, Color.parseColor("#231815"));
            helper.setTextColor(R.id.tv_desc, Color.parseColor("#231815"));
        }
        // Title text is set after the colors, independently of the check state.
        helper.setText(R.id.tv_title, item.getDesc());
        // Only 1 means stackable with other coupons; any other value shows the not-stackable text.
        if(item.is_superposition==1){
            helper.setText(R.id.tv_desc, "可与其他优惠券叠加");
        }else{
            helper.setText(R.id.tv_desc, "不可与其他优惠券叠加");
        }
    }
}
