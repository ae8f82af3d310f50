/*
 * Fills item_friend_child rows from SocialUser records for search results, showing the round
 * avatar and the shown name; it adds no follow button and registers no child click views.
 */
package com.misalin.teabuddy.ui.adapter.social;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.social.SocialUser;

public class SocialSearchAdapter extends BaseQuickAdapter<SocialUser, BaseViewHolder> {


    public SocialSearchAdapter() {
        super(R.layout.item_friend_child);

    }

    @Override
    protected void convert(BaseViewHolder helper, SocialUser item) {
        ImageView iv_head = (ImageView) helper.getView(R.id.iv_head);
        Glide.with(getRecyclerView()).load(item.headimgurl).apply(RequestOptions.circleCropTransform()).into(iv_head);

        // A non-empty remark is shown in place of the name; a null or empty remark shows name.
        if (item.remark != null && item.remark.length() > 0) {
            helper.setText(R.id.tv_name, item.remark);
        } else {
            helper.setText(R.id.tv_name, item.name);

        }


    }
}
