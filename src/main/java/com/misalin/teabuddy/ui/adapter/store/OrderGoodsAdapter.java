/*
 * Lists OrderGoods as item_order_good_2 rows. Picture, spec name and prices come from each item's
 * goodsColor; title and quantity come from the item itself.
 */
package com.misalin.teabuddy.ui.adapter.store;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.OrderGoods;

public class OrderGoodsAdapter extends BaseQuickAdapter<OrderGoods, BaseViewHolder> {
    public OrderGoodsAdapter() {
        super(R.layout.item_order_good_2);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderGoods item) {
        ImageView imageView=helper.getView(R.id.iv_head);
        // goodsColor is dereferenced here and below, so every item must carry a non-null
        // goodsColor.
        Glide.with(getContext()).load(item.goodsColor.big_pic).into(imageView);
        helper.setText(R.id.tv_title, item.title);
        helper.setText(R.id.tv_color, item.goodsColor.name);
        helper.setText(R.id.tv_num, ""+item.num);
        helper.setText(R.id.tv_price, String.format("%.2f", item.goodsColor.sell_price));
        // Equal prices hide the member-price block; otherwise it shows member_price to two
        // decimals, e.g. 45.5 shows "45.50".
        if(item.goodsColor.sell_price==item.goodsColor.member_price) {
            helper.setGone(R.id.layout_vip_price, true);
        }else{
            helper.setGone(R.id.layout_vip_price, false);
            helper.setText(R.id.tv_vip_price, String.format("%.2f", item.goodsColor.member_price));
        }
    }
}
