/*
 * Supplies item_points_task rows for PointsTask entries; convert writes no item data, so each row
 * shows the layout as inflated.
 */
package com.misalin.teabuddy.ui.adapter.store;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.PointsTask;

public class PointsTaskAdapter extends BaseQuickAdapter<PointsTask, BaseViewHolder> {

    public PointsTaskAdapter(Context context) {
        super(R.layout.item_points_task);
    }

    @Override
    protected void convert(BaseViewHolder helper, PointsTask item) {

    }
}
