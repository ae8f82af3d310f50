/*
 * Shows each FriendTag as a row with its name, friend count and remarks, and sends taps on the row
 * and its delete button to the item child click listener.
 */
package com.misalin.teabuddy.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.friend.FriendTag;

public class TagManagerAdapter extends BaseQuickAdapter<FriendTag, BaseViewHolder> {

    public TagManagerAdapter() {
        super(R.layout.item_manager_tag);
        addChildClickViewIds(R.id.layout_item, R.id.btn_delete);
    }

    @Override
    protected void convert(BaseViewHolder helper, FriendTag item) {
        // A tag named "Tea" with 3 friends shows "Tea（3）" in full-width brackets; a tag with no
        // friends shows the none string instead of its remarks.
        helper.setText(R.id.tv_name, item.name+"（"+item.friendsCount+"）");
        if (item.friendsCount == 0) {
            helper.setText(R.id.tv_desc, R.string.none);
        }else{
            helper.setText(R.id.tv_desc, item.remarks);
        }
    }
}
