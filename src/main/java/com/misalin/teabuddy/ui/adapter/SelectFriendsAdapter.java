/*
 * Lists friends in sections: header items are drawn by convertHeader and ordinary items by convert
 * with item_friend_select_child, showing a round avatar, the name and a selection marker.
 */
package com.misalin.teabuddy.ui.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.friend.FriendObj;

public class SelectFriendsAdapter extends BaseSectionQuickAdapter<FriendObj, BaseViewHolder> {
    /**
     * 同时初始化布局资源
     */
    public SelectFriendsAdapter() {
        super(R.layout.item_friend_header, null);
        setNormalLayout(R.layout.item_friend_select_child);
        // Taps on the status icon are delivered to the adapter's item child click listener.
        addChildClickViewIds(R.id.iv_status);
    }

    @Override
    protected void convertHeader(BaseViewHolder helper, FriendObj item) {
        helper.setText(R.id.tv_title, item.getName());
    }

    @Override
    protected void convert(BaseViewHolder helper, FriendObj item) {
        ImageView iv = helper.getView(R.id.iv_head);
        Glide.with(getRecyclerView())
                .load(item.headimgurl)
                .apply(RequestOptions.circleCropTransform())
                .into(iv);

        helper.setText(R.id.tv_name, item.getName());

        ImageView iv_status = helper.getView(R.id.iv_status);
        // The marker only mirrors item.selected, so it changes only after that field changes and
        // the row is redrawn.
        iv_status.setSelected(item.selected);
    }


}
