/*
 * Shows a searched tea's Chinese or English name, picked by the flag fixed at construction, in a
 * caller-supplied layout that must contain a tv_name view.
 */
package com.misalin.teabuddy.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.SearchTeaInfo;

public class TeaNameAdapter extends BaseQuickAdapter<SearchTeaInfo, BaseViewHolder> {
    private boolean isChinese;
    public TeaNameAdapter(int layoutResId, boolean isChinese) {
        super(layoutResId);
        this.isChinese = isChinese;
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchTeaInfo item) {
        helper.setText(R.id.tv_name, isChinese ? item.cz_name : item.cz_name_en);
    }
}
