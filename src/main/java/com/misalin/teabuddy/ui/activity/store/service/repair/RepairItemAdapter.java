/*
 * Shows each RepairItem as one item_repair_item row with its name and its price in 元.
 */
package com.misalin.teabuddy.ui.activity.store.service.repair;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.RepairItem;

import java.math.BigDecimal;

public class RepairItemAdapter extends BaseQuickAdapter<RepairItem, BaseViewHolder> {


    public RepairItemAdapter() {
        super(R.layout.item_repair_item);
    }

    /**
     * Called once for each bound row; the price goes through String.valueOf before BigDecimal, and
     * toPlainString keeps a stripped value such as 100, which strips to 1E+2, printing as 100.
     */
    @Override
    protected void convert(BaseViewHolder helper, RepairItem item) {
        helper.setText(R.id.tv_title, item.name);
        // Whole prices show without a fraction (12元); fractional prices keep it (12.8元).
        helper.setText(R.id.tv_price, String.format("%s元",
                new BigDecimal(String.valueOf(item.price)).stripTrailingZeros().toPlainString()));
    }
}
