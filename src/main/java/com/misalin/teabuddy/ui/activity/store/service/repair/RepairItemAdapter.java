package com.misalin.teabuddy.ui.activity.store.service.repair;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.RepairItem;

/**
 * Shows each RepairItem's name and price using item_repair_item.
 */
public class RepairItemAdapter extends BaseQuickAdapter<RepairItem, BaseViewHolder> {


    public RepairItemAdapter() {
        super(R.layout.item_repair_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, RepairItem item) {
        helper.setText(R.id.tv_title, item.name);
        // %d needs an integral argument, hence the cast. A price of 12.8 would show as 12元, with
        // the fraction dropped rather than rounded.
        helper.setText(R.id.tv_price, String.format("%d元", (int) item.price));
    }
}
