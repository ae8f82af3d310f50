/*
 * Lists the friends under a tag in sections: header items show a title through convertHeader, and
 * friend items show a round avatar and the name. Taps on the delete button and on the whole row go
 * to the item child click listener.
 */
package com.misalin.teabuddy.ui.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.friend.FriendObj;

public class TagFriendsAdapter extends BaseSectionQuickAdapter<FriendObj, BaseViewHolder> {
    /**
     * 同时初始化布局资源
     */
    public TagFriendsAdapter() {
        super(R.layout.item_friend_header, null);
        setNormalLayout(R.layout.item_friend_child_tag);
        addChildClickViewIds(R.id.btn_delete, R.id.layout_item);
    }

    @Override
    protected void convertHeader(BaseViewHolder helper, FriendObj item) {
        helper.setText(R.id.tv_title, item.getName());
    }

    @Override
    protected void convert(BaseViewHolder helper, FriendObj item) {
        ImageView iv = helper.getView(R.id.iv_head);
        // Glide ties the avatar load to the lifecycle of the screen holding the RecyclerView and
        // crops the image to a circle.
        Glide.with(getRecyclerView())
                .load(item.headimgurl)
                .apply(RequestOptions.circleCropTransform())
                .into(iv);

        helper.setText(R.id.tv_name, item.getName());
    }




}
