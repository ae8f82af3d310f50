/*
 * Shows ShoppingCoupon entries as item_home_coupon tiles with the discount amount, the spending
 * threshold and a claim status. Received coupons switch to the gray backgrounds and the "已领取"
 * label.
 */
package com.misalin.teabuddy.ui.adapter.store;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.ShoppingCoupon;

public class HomeCouponAdapter extends BaseQuickAdapter<ShoppingCoupon, BaseViewHolder> {

    public HomeCouponAdapter() {
        super(R.layout.item_home_coupon);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShoppingCoupon item) {
        // Amounts are cast to int, so a fraction is cut off: reduce_money 5.8 shows "5".
        helper.setText(R.id.tv_reduce_price, String.format("%d",(int) item.reduce_money));
        helper.setText(R.id.tv_title, String.format("满%d可用", (int)item.full_money));
        // The new-user marker is hidden on every row, whatever the coupon holds.
        helper.setGone(R.id.tv_new_user, true);

        // Both branches set the same four properties, so a recycled tile never keeps the other
        // state's backgrounds or color.
        if(item.isReceived()){
            helper.setBackgroundResource(R.id.layout_left, R.drawable.bg_coupon_left_gray);
            helper.setBackgroundResource(R.id.tv_get_status, R.drawable.bg_coupon_getted_text);
            helper.setText(R.id.tv_get_status, "已领取");
            helper.setTextColor(R.id.tv_name, Color.parseColor("#CBCBCB"));
        }else{
            helper.setBackgroundResource(R.id.layout_left, R.drawable.bg_coupon_left);
            helper.setBackgroundResource(R.id.tv_get_status, R.drawable.bg_coupon_get_text);
            helper.setText(R.id.tv_get_status, "领取");
            helper.setTextColor(R.id.tv_name, Color.parseColor("#EB664B"));
        }
    }
}
