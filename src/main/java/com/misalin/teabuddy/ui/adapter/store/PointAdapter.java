/*
 * Binds point-discount options as rows, marking the checked one with a pair of marker views and
 * the title colour.
 */
package com.misalin.teabuddy.ui.adapter.store;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.PointDiscountInfo;

public class PointAdapter extends BaseQuickAdapter<PointDiscountInfo, BaseViewHolder> {

    public PointAdapter() {
        super(R.layout.item_point_discount);
    }

    @Override
    protected void convert(BaseViewHolder helper, PointDiscountInfo item) {
        // Both markers and the colour are set in each branch because a reused row may still show
        // the opposite state. When is_check is true, view_red shows and view_white is hidden;
        // otherwise it is the reverse.
        if (item.is_check) {
            helper.setVisible(R.id.view_red, true);
            helper.setVisible(R.id.view_white, false);
            helper.setTextColor(R.id.tv_title, Color.parseColor("#328052"));
        } else {
            helper.setVisible(R.id.view_red, false);
            helper.setVisible(R.id.view_white, true);
            helper.setTextColor(R.id.tv_title, Color.parseColor("#231815"));
        }
        helper.setText(R.id.tv_title, item.title);
    }
}
