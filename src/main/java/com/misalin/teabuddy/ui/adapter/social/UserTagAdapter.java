/*
 * Shows each UserTag's name in the tv_title view of an item_user_tag row.
 */
package com.misalin.teabuddy.ui.adapter.social;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.social.UserTag;

public class UserTagAdapter extends BaseQuickAdapter<UserTag, BaseViewHolder> {
    public UserTagAdapter() {
        super(R.layout.item_user_tag);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserTag item) {
        helper.setText(R.id.tv_title, item.name);
    }
}
