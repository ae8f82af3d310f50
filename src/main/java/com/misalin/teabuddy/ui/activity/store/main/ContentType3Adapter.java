/*
 * Grid-cell adapter for item_home_good that shows each StoreHomeContent's title and pic image, and
 * picks the same single-or-dual price display as ContentType2Adapter.
 */
package com.misalin.teabuddy.ui.activity.store.main;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.StoreHomeContent;

public class ContentType3Adapter extends BaseQuickAdapter<StoreHomeContent,BaseViewHolder> {

    public ContentType3Adapter() {
        super(R.layout.item_home_good);
    }

    @Override
    protected void convert(BaseViewHolder holder, StoreHomeContent item) {
        holder.setText(R.id.tv_title,item.title);
        ImageView iv_head = (ImageView)holder.findView(R.id.iv_head);
        Glide.with(getContext()).load(item.pic).into(iv_head);
        // Both branches set the visibility of tv_vip and layout_price, so a recycled cell never
        // keeps the previous item's layout. tv_price is written only when it is shown, e.g. member
        // 8 and sell 9.9 gives "8.00" and "9.90".
        if (item.member_price == item.sell_price){
            holder.setGone(R.id.layout_price,true);
            holder.setText(R.id.tv_vip_price,String.format("%.2f",item.sell_price));
            holder.setGone(R.id.tv_vip,true);
        }else{
            holder.setGone(R.id.layout_price,false);
            holder.setGone(R.id.tv_vip,false);
            holder.setText(R.id.tv_vip_price,String.format("%.2f",item.member_price));
            holder.setText(R.id.tv_price,String.format("%.2f",item.sell_price));
        }
    }
}
