package com.misalin.teabuddy.ui.activity.store.vip;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;

/**
 * Binds PointsMission rows to item_points_mission, showing title, icon and reward.
 */
public class PointsMissionAdapter extends BaseQuickAdapter<PointsMission, BaseViewHolder> {

    public PointsMissionAdapter() {
        super(R.layout.item_points_mission);
        // Taps on btn_get go to the adapter's child-click listener rather than the item-click
        // listener.
        addChildClickViewIds(R.id.btn_get);
    }

    @Override
    protected void convert(BaseViewHolder helper, PointsMission item) {
        helper.setText(R.id.tv_title, item.title);
        // Shows the reward as the number followed by "积分", for example 50 becomes "50积分".
        helper.setText(R.id.tv_points, item.points + "积分");
        helper.setImageResource(R.id.iv_icon, item.drawableRes);

    }
}
