/*
 * Uses the item_good_color layout for GoodsColor items, but convert sets no data, so each row
 * shows the layout as inflated.
 */
package com.misalin.teabuddy.ui.adapter.store;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.GoodsColor;

public class LiveListAdapter extends BaseQuickAdapter<GoodsColor, BaseViewHolder> {

    public LiveListAdapter(Context context) {
        super(R.layout.item_good_color);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsColor item) {

    }
}
