/*
 * Binds each CommonTextCheckItem row to item_common_text_check, showing its text and a round
 * marker whose background follows the checked flag.
 */
package com.misalin.teabuddy.ui.activity.store.service;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;

public class CommonTextCheckAdapter extends BaseQuickAdapter<CommonTextCheckItem, BaseViewHolder> {

    public CommonTextCheckAdapter() {
        super(R.layout.item_common_text_check);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonTextCheckItem item) {
        helper.setText(R.id.tv_text, item.text);
        // Both branches set the background because view holders are recycled, and a reused row
        // would otherwise keep the previous item's green marker.
        if (item.checked) {
            helper.setBackgroundResource(R.id.view_check, R.drawable.bg_circle_friend_green);
        } else {
            helper.setBackgroundResource(R.id.view_check, R.drawable.bg_circle_white);
        }
    }
}
