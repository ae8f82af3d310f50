/*
 * Shows each CashInGood's title in an item_cash_in row.
 */
package com.misalin.teabuddy.ui.adapter.store;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.CashInGood;

public class CashInAdapter extends BaseQuickAdapter<CashInGood, BaseViewHolder> {

    public CashInAdapter(Context context) {
        super(R.layout.item_cash_in);
    }

    @Override
    protected void convert(BaseViewHolder helper, CashInGood item) {
        helper.setText(R.id.tv_title, item.title);
    }
}
