/*
 * List adapter that fills item_content_type2 rows from StoreHomeContent, loading home_pic with
 * Glide and choosing between a single price and a member-plus-regular price pair.
 */
package com.misalin.teabuddy.ui.activity.store.main;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.StoreHomeContent;

public class ContentType2Adapter extends BaseQuickAdapter<StoreHomeContent,BaseViewHolder> {

    public ContentType2Adapter() {
        super(R.layout.item_content_type2);
    }

    @Override
    protected void convert(BaseViewHolder holder, StoreHomeContent item) {
        ImageView iv_head = (ImageView)holder.findView(R.id.iv_head);
        Glide.with(getContext()).load(item.home_pic).into(iv_head);
        // Equal prices show only tv_vip_price with the sell price and hide tv_vip and
        // layout_price. For example, 12.5 and 12.5 shows "12.50" alone, while member 10 and sell
        // 12.5 shows "10.00" plus "12.50" in tv_price. Both branches set both visibilities, so
        // recycled rows never keep the previous item's state.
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
