/*
 * Binds the store home list as sections: the section base class sends header items to
 * convertHeader, which shows a title, and other items to convert, which shows a product card. The
 * card shows a picture, a title and either one price or a member price beside the sell price.
 */
package com.misalin.teabuddy.ui.adapter.store;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.StoreHomeContent;
import com.vise.log.ViseLog;

public class StoreHomeContentAdapter extends BaseSectionQuickAdapter<StoreHomeContent, BaseViewHolder> {

    public StoreHomeContentAdapter() {
        // No initial data list is passed here; item_home_good is set as the layout for non-header
        // items.
        super(R.layout.item_store_content_header, null);
        setNormalLayout(R.layout.item_home_good);
    }

    @Override
    protected void convertHeader(BaseViewHolder helper, StoreHomeContent item) {
        helper.setText(R.id.tv_title, item.title);
        // The logged height can be 0 when the view has not been laid out yet.
        ViseLog.e("--- 显示header:" + item.title + " " + helper.itemView.getHeight());
    }

    @Override
    protected void convert(BaseViewHolder helper, StoreHomeContent item) {
        ViseLog.e("--- 显示item:" + item.title + " " + helper.itemView.getHeight());
        helper.setText(R.id.tv_title, item.title);
        ImageView imageView = helper.findView(R.id.iv_head);

        Glide.with(getContext()).load(item.pic).into(imageView);
        // tv_vip_price holds the main price in both cases. With equal prices, e.g. both 30, it
        // shows "30.00" and layout_price and tv_vip are hidden. With member 27 and sell 30 it
        // shows "27.00" and tv_price shows "30.00".
        if (item.member_price == item.sell_price) {
            //无会员优惠，只显示售价
            helper.setGone(R.id.layout_price, true);
            helper.setText(R.id.tv_vip_price, String.format("%.2f", item.sell_price));
            helper.setGone(R.id.tv_vip, true);
        } else {
            //显示会员价和原价
            helper.setGone(R.id.layout_price, false);
            helper.setText(R.id.tv_vip_price, String.format("%.2f", item.member_price));
            helper.setText(R.id.tv_price, String.format("%.2f", item.sell_price));
            helper.setGone(R.id.tv_vip, false);
        }
    }
}
