/*
 * Lists BaseGoods as item_good rows with a picture, title and price, and can page in more rows
 * through the load-more module. When the member price differs from the sell price, the row shows
 * both prices and the vip marker.
 */
package com.misalin.teabuddy.ui.adapter.store;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.BaseGoods;

public class GoodAdapter extends BaseQuickAdapter<BaseGoods, BaseViewHolder> implements LoadMoreModule {

    public GoodAdapter() {
        super(R.layout.item_good);
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseGoods item) {
        ImageView imageView = helper.getView(R.id.iv_head);
        // Glide loads pic into the head image, tied to the adapter's context lifecycle.
        Glide.with(getContext()).load(item.pic).into(imageView);
        helper.setText(R.id.tv_title, item.title);
        // The two prices are compared exactly. When they are equal, only one price shows
        // (sell_price, in the vip-price slot). Otherwise member_price fills that slot and
        // sell_price shows in layout_price, e.g. 88.0 vs 98.0 shows "88.00" and "98.00".
        if(item.member_price==item.sell_price) {
            helper.setGone(R.id.layout_price, true);
            helper.setText(R.id.tv_vip_price, String.format("%.2f", item.sell_price));
            helper.setGone(R.id.tv_vip, true);
        }else{
            helper.setGone(R.id.layout_price, false);
            helper.setText(R.id.tv_vip_price, String.format("%.2f", item.member_price));
            helper.setText(R.id.tv_price, String.format("%.2f", item.sell_price));
            helper.setGone(R.id.tv_vip, false);
        }
    }
}
