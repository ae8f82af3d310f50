/*
 * Renders ShoppingCoupon entries as item_coupon2 cards with the spending threshold, the discount,
 * a stacking note and a claim button. The button's look depends on isReceived(), and taps on it
 * reach the host as child clicks.
 */
package com.misalin.teabuddy.ui.adapter.store;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.ShoppingCoupon;

public class CouponAdapter2 extends BaseQuickAdapter<ShoppingCoupon, BaseViewHolder> {
    public CouponAdapter2() {
        super(R.layout.item_coupon2);
        // Taps on the claim button go to the item-child click listener.
        addChildClickViewIds(R.id.btn_get);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShoppingCoupon item) {
        // The int cast drops the fraction, so a full_money of 99.9 shows as "满99元可用"; reduce_money
        // below is cut the same way.
        helper.setText(R.id.tv_full_money, String.format("满%d元可用", (int)item.full_money));
        helper.setText(R.id.tv_reduce_price, String.format("%d", (int)item.reduce_money));
        helper.setText(R.id.tv_time, String.format("有效期至%s", ""));
        // Stacking is shown as allowed only when is_superposition equals 1; every other value
        // reads as not stackable.
        helper.setText(R.id.tv_diejia, item.is_superposition==1?"可叠加使用":"不可叠加使用");

        // A received coupon gets an outlined "可用商品" button; otherwise it gets a solid "点击领取"
        // button with white text.
        if(item.isReceived()){
            helper.setText(R.id.btn_get, "可用商品");
            helper.setBackgroundResource(R.id.btn_get, R.drawable.bg_round_stroke_c3ddca);
            helper.setTextColor(R.id.btn_get, Color.parseColor("#c3ddca"));
        }else{
            helper.setText(R.id.btn_get, "点击领取");
            helper.setBackgroundResource(R.id.btn_get, R.drawable.bg_round_solid_green_friend_15dp);
            helper.setTextColor(R.id.btn_get, Color.WHITE);
        }
    }
}
