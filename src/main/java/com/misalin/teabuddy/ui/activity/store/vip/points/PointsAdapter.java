/*
 * Binds each points record to one item_points row in a paged list: the record's message and time
 * go into text views, and the amount is shown with a sign and a color chosen by whether it is a
 * gain.
 */
package com.misalin.teabuddy.ui.activity.store.vip.points;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;

public class PointsAdapter extends BaseQuickAdapter<PointsItem, BaseViewHolder> implements LoadMoreModule {

    public PointsAdapter() {
        super(R.layout.item_points);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, PointsItem item) {
        baseViewHolder.setText(R.id.tv_title, item.message);
        baseViewHolder.setText(R.id.tv_time, item.create_time);
        // Only strictly positive amounts get a "+" prefix and the first color. Zero and negatives
        // take the else branch, so 0 shows as "0" and -5 shows as "-5" (the minus comes from the
        // int itself), both in the second color.
        if (item.integral > 0) {
            baseViewHolder.setText(R.id.tv_num, "+" + item.integral);
            baseViewHolder.setTextColor(R.id.tv_num, Color.parseColor("#3DAB4A"));
        } else {
            baseViewHolder.setText(R.id.tv_num, "" + item.integral);
            baseViewHolder.setTextColor(R.id.tv_num, Color.parseColor("#E61F19"));
        }
    }
}
