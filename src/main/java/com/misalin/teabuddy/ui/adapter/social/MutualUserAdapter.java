/*
 * Fills item_friend_mutual rows with the round avatar and name of each SocialUser, for listing
 * mutual users; no child views are registered for clicks.
 */
package com.misalin.teabuddy.ui.adapter.social;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.social.SocialUser;

public class MutualUserAdapter extends BaseQuickAdapter<SocialUser, BaseViewHolder> {


    public MutualUserAdapter() {
        super(R.layout.item_friend_mutual);

    }

    @Override
    protected void convert(BaseViewHolder helper, SocialUser item) {
        ImageView iv_head = (ImageView) helper.getView(R.id.iv_head);
        Glide.with(getRecyclerView()).load(item.headimgurl).apply(RequestOptions.circleCropTransform()).into(iv_head);

        // Always shows name, even when the record has a remark.
        helper.setText(R.id.tv_name, item.name);


    }

}
