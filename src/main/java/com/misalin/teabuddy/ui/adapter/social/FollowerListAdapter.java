/*
 * Fills rows of the item_interest layout from SocialUser records for a RecyclerView, using the
 * BaseQuickAdapter library, which calls convert on each bind. Each bind sets the round avatar, the
 * shown name and the follow button, whose look comes from followStatus; the button is hidden on
 * the user's own row.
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

public class FollowerListAdapter extends BaseQuickAdapter<SocialUser, BaseViewHolder> {

    /**
     * Text colour for the button in states 2 and 3; states 0 and 1 use white text.
     */
    int Color_Green = Color.parseColor("#317F54");

    public FollowerListAdapter() {
        super(R.layout.item_interest);
        // Taps on the follow button go to the child click listener that the owner attaches,
        // together with the row position.
        addChildClickViewIds(R.id.btn_status);

    }

    @Override
    protected void convert(BaseViewHolder helper, SocialUser item) {
        ImageView iv_head = (ImageView) helper.getView(R.id.iv_head);
        Glide.with(getRecyclerView()).load(item.headimgurl).apply(RequestOptions.circleCropTransform()).into(iv_head);


        // A non-empty remark takes the place of the name; a null or empty remark falls back to
        // name.
        if (item.remark != null && item.remark.length() > 0) {
            helper.setText(R.id.tv_name, item.remark);
        } else {
            helper.setText(R.id.tv_name, item.name);

        }

        // Each state sets text, background and colour together. A status outside 0 to 3 matches no
        // branch, so a recycled row keeps the button of the user it showed before.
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
            // GONE takes the button out of the layout. The else branch is needed because a
            // recycled row may have been hidden for another user.
            helper.setGone(R.id.btn_status, true);
        } else {
            helper.setGone(R.id.btn_status, false);
        }
    }
}
