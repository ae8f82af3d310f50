/*
 * Shows each FreeExchangeGood's title in an item_free_exchange row.
 */
package com.misalin.teabuddy.ui.adapter.store;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.FreeExchangeGood;

public class FreeExchangeAdapter extends BaseQuickAdapter<FreeExchangeGood, BaseViewHolder> {

    public FreeExchangeAdapter(Context context) {
        super(R.layout.item_free_exchange);
    }

    @Override
    protected void convert(BaseViewHolder helper, FreeExchangeGood item) {
        helper.setText(R.id.tv_title, item.title);
    }
}
