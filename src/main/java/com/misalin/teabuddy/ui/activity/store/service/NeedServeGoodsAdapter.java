/*
 * Lists an order's goods with image, name and an after-sales button whose label and status text
 * depend on aftermarket_type. Taps on that button go to the host as child clicks.
 */
package com.misalin.teabuddy.ui.activity.store.service;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.GoodsData;

public class NeedServeGoodsAdapter extends BaseQuickAdapter<GoodsData, BaseViewHolder> {

    public NeedServeGoodsAdapter() {
        super(R.layout.item_need_serve_goods);
        // Registers btn_state so that its taps reach the OnItemChildClickListener rather than the
        // row click listener.
        addChildClickViewIds(R.id.btn_state);
    }

    @Override
    protected void convert(BaseViewHolder holder, GoodsData item) {
        holder.setText(R.id.tv_title, item.name);
        ImageView iv_head = holder.findView(R.id.iv_head);
        Glide.with(getContext()).load(item.pic_url).into(iv_head);
        // A positive type means a case already exists, so the button reads view. Types 1 and 2
        // show the refunding label, 3 shows the exchanging label, and any other positive value
        // shows an empty status.
        if (item.aftermarket_type > 0) {
            holder.setText(R.id.btn_state, "查看");
            if (item.aftermarket_type == 1) {
                holder.setText(R.id.tv_state, "退款中");
            } else if (item.aftermarket_type == 2) {
                holder.setText(R.id.tv_state, "退款中");
            } else if (item.aftermarket_type == 3) {
                holder.setText(R.id.tv_state, "换货中");
            } else {
                holder.setText(R.id.tv_state, "");
            }
        } else {
            holder.setText(R.id.btn_state, "退换/售后");
            holder.setText(R.id.tv_state, "");
        }
    }
}
