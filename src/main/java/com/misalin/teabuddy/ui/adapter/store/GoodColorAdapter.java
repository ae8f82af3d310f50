/*
 * Shows each GoodsColor as an item_good_color row holding only its big_pic image.
 */
package com.misalin.teabuddy.ui.adapter.store;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.GoodsColor;

public class GoodColorAdapter extends BaseQuickAdapter<GoodsColor, BaseViewHolder> {

    public GoodColorAdapter() {
        super(R.layout.item_good_color);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsColor item) {
        ImageView imageView = helper.getView(R.id.iv_head);
        // Only the image is bound; the color's name and prices are not shown in this row.
        Glide.with(getContext()).load(item.big_pic).into(imageView);

    }
}
