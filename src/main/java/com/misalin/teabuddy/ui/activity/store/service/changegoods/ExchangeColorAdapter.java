/*
 * Binds each GoodsColor to an item_new_spec row by loading big_pic into the image with Glide,
 * showing its name, and giving the check view a green or white circle background according to the
 * item's checked flag.
 */
package com.misalin.teabuddy.ui.activity.store.service.changegoods;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.GoodsColor;

public class ExchangeColorAdapter extends BaseQuickAdapter<GoodsColor, BaseViewHolder> {
    public ExchangeColorAdapter() {
        super(R.layout.item_new_spec);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsColor item) {
        ImageView iv_head = helper.findView(R.id.iv_head);
        Glide.with(getContext()).load(item.big_pic).into(iv_head);
        helper.setText(R.id.tv_title, item.name);
        // Both branches set a background, so a recycled row never keeps the previous item's
        // checked look.
        if(item.checked) {
            helper.setBackgroundResource(R.id.view_check, R.drawable.bg_circle_friend_green);
        }else {
            helper.setBackgroundResource(R.id.view_check, R.drawable.bg_circle_white);
        }
    }
}
