/*
 * Shows the friend list as sections: items flagged as headers use item_friend_header and show only
 * a title through convertHeader, while other items use item_friend_child with a circle-cropped
 * avatar and the name. Null initial data means the list starts empty until data is set.
 */
package com.misalin.teabuddy.ui.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.friend.FriendObj;

public class FriendsAdapter extends BaseSectionQuickAdapter<FriendObj, BaseViewHolder> {

    public FriendsAdapter() {
        super(R.layout.item_friend_header, null);

        setNormalLayout(R.layout.item_friend_child);
    }

    @Override
    protected void convertHeader(BaseViewHolder helper, FriendObj item) {
        helper.setText(R.id.tv_title, item.getName());
    }


    @Override
    protected void convert(BaseViewHolder helper, FriendObj item) {

        ImageView iv_head = helper.getView(R.id.iv_head);
        // Glide is scoped to the RecyclerView, so image loads follow that view's lifecycle.
        Glide.with(getRecyclerView()).
                load(item.headimgurl).
                apply(RequestOptions.circleCropTransform()).
                into(iv_head);

        helper.setText(R.id.tv_name, item.getName());

    }
}
