/*
 * Fills each item_mine_func row with a MineFuncItem's title text and icon drawable resource.
 * BaseQuickAdapter calls convert once per bound row.
 */
package com.misalin.teabuddy.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.MineFuncItem;

public class MineFuncAdapter extends BaseQuickAdapter<MineFuncItem, BaseViewHolder> {
    public MineFuncAdapter() {
        super(R.layout.item_mine_func);
    }

    @Override
    protected void convert(BaseViewHolder helper, MineFuncItem item) {
        helper.setText(R.id.tv_title, item.title);
        helper.setImageResource(R.id.iv_icon, item.icon_resid);
    }
}
