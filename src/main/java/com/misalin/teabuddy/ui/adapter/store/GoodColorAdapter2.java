/*
 * Lists GoodsColor options as item_good_color2 tiles with name and image, and highlights the one
 * selected through setSelectedGoodColor. The adapter holds that selection itself and redraws every
 * row when it changes.
 */
package com.misalin.teabuddy.ui.adapter.store;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.GoodsColor;

public class GoodColorAdapter2 extends BaseQuickAdapter<GoodsColor, BaseViewHolder> {

    /**
     * Stores the choice and calls notifyDataSetChanged, so the old highlight clears and the new
     * one appears in one pass. Passing null leaves no tile highlighted.
     */
    public void setSelectedGoodColor(GoodsColor selectedGoodColor) {
        this.selectedGoodColor = selectedGoodColor;
        notifyDataSetChanged();
    }

    /**
     * The currently highlighted option, compared by reference in convert.
     */
    private GoodsColor selectedGoodColor;

    public GoodColorAdapter2(Context context) {
        super(R.layout.item_good_color2);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsColor item) {
        helper.setText(R.id.tv_title, item.name);
        ImageView imageView = helper.getView(R.id.iv_head);
        Glide.with(getContext()).load(item.big_pic).into(imageView);

        // Uses reference equality, so the selection must be the same instance as an item in the
        // list; an equal copy is not highlighted.
        if(item==selectedGoodColor){
            helper.setBackgroundResource(R.id.root_layout, R.drawable.bg_good_color_selected);
            helper.setTextColorRes(R.id.tv_title, R.color.green_friend);
        }else{
            helper.setBackgroundResource(R.id.root_layout, R.drawable.bg_good_color);
            helper.setTextColor(R.id.tv_title, Color.parseColor("#666666"));
        }
    }
}
