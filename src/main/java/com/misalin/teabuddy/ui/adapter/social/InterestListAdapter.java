/*
 * Binds SocialUser records into item_interest rows for the interest list. Each bind loads the
 * round avatar, shows a remark in place of the name when one is set, and styles the follow button
 * by followStatus. The button is hidden on the row for the current user.
 */
package com.misalin.teabuddy.ui.adapter.social;

import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.social.SocialUser;

/**
 * 兴趣列表的适配器
 */
public class InterestListAdapter extends BaseQuickAdapter<SocialUser, BaseViewHolder> {

    /**
     * Colour for the button text when already following (2) or mutual (3).
     */
    int Color_Green = Color.parseColor("#317F54");

    public InterestListAdapter() {
        super(R.layout.item_interest);
        // Button taps reach the owner's child click listener, together with the row position.
        addChildClickViewIds(R.id.btn_status);

    }

    @Override
    protected void convert(BaseViewHolder helper, SocialUser item) {
        ImageView iv_head = (ImageView) helper.getView(R.id.iv_head);
        Glide.with(getRecyclerView()).load(item.headimgurl).apply(RequestOptions.circleCropTransform()).into(iv_head);


        // A null or empty remark shows name instead; any other remark wins.
        if (item.remark != null && item.remark.length() > 0) {
            helper.setText(R.id.tv_name, item.remark);
        } else {
            helper.setText(R.id.tv_name, item.name);

        }

        // Example: followStatus 1 gives the follow-back label on the second background with white
        // text. A value outside 0 to 3 leaves whatever the recycled view showed.
        if (item.followStatus == 2) {
            helper.setText(R.id.btn_status, "已关注");
            helper.setBackgroundResource(R.id.btn_status, R.drawable.bg_follow_status_gray);
            helper.setTextColor(R.id.btn_status, Color_Green);
        } else if (item.followStatus == 1) {
            helper.setText(R.id.btn_status, "回关");
            helper.setBackgroundResource(R.id.btn_status, R.drawable.bg_follow_status_947755);
            helper.setTextColor(R.id.btn_status, Color.WHITE);
        } else if (item.followStatus == 3) {
            helper.setText(R.id.btn_status, "互相关注");
            helper.setBackgroundResource(R.id.btn_status, R.drawable.bg_follow_status_gray);
            helper.setTextColor(R.id.btn_status, Color_Green);
        } else if (item.followStatus == 0) {
            helper.setText(R.id.btn_status, "关注");
            helper.setBackgroundResource(R.id.btn_status, R.drawable.bg_follow_status_947755);
            helper.setTextColor(R.id.btn_status, Color.WHITE);
        }

        //设为自己，隐藏按钮
        if (item.is_myself == 1) {
            // Both branches are set so that a recycled row hidden for the user's own entry shows
            // the button again for others.
            helper.setGone(R.id.btn_status, true);
        } else {
            helper.setGone(R.id.btn_status, false);
        }
    }
}
