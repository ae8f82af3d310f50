/*
 * Lists ShoppingCoupon entries as item_coupon rows, one line of text per coupon.
 */
package com.misalin.teabuddy.ui.adapter.store;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.ShoppingCoupon;

public class CouponAdapter extends BaseQuickAdapter<ShoppingCoupon, BaseViewHolder> {

    public CouponAdapter() {
        super(R.layout.item_coupon);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShoppingCoupon item) {
        // Wraps the coupon's description in full-width corner brackets, e.g. a description D shows
        // as 【D】.
        helper.setText(R.id.tv_title, "【"+item.getDesc()+"】");
    }
}
