/*
 * Renders each tracking entry as one row of item_deliver_detail_item, with the entry's description
 * in tv_content and its timestamp in tv_time.
 */
package com.misalin.teabuddy.ui.activity.store.deliver;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;

public class DeliverDetailAdapter extends BaseQuickAdapter<DeliverDetailItem, BaseViewHolder> {

    public DeliverDetailAdapter() {
        super(R.layout.item_deliver_detail_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, DeliverDetailItem item) {
        holder.setText(R.id.tv_content,item.context);
        holder.setText(R.id.tv_time,item.ftime);
    }
}
