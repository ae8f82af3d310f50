/*
 * Shows each CityInfo's name in the tv_title view of an item_city row.
 */
package com.misalin.teabuddy.ui.adapter.store;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.CityInfo;

public class CityAdapter extends BaseQuickAdapter<CityInfo, BaseViewHolder> {

    public CityAdapter() {
        super(R.layout.item_city);
    }

    @Override
    protected void convert(BaseViewHolder helper, CityInfo item) {
        helper.setText(R.id.tv_title, item.name);
    }
}
