/*
 * Binds MobileFriend records into item_mobile_friend rows for friends found in the phone contacts.
 * Each bind loads the avatar, shows the remark or the contact name, adds a line with the in-app
 * nickname, and styles the follow button by followStatus. Button taps go to the owner's child
 * click listener.
 */
package com.misalin.teabuddy.ui.adapter.social;

import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.social.MobileFriend;

public class MobileFriendAdapter extends BaseQuickAdapter<MobileFriend, BaseViewHolder> {

    /**
     * Text colour for the following (2) and mutual (3) button states.
     */
    int Color_Green = Color.parseColor("#317F54");

    public MobileFriendAdapter() {
        super(R.layout.item_mobile_friend);
        addChildClickViewIds(R.id.btn_status);

    }

    @Override
    protected void convert(BaseViewHolder helper, MobileFriend item) {
        ImageView iv_head = (ImageView) helper.getView(R.id.iv_head);
        Glide.with(getRecyclerView()).load(item.headimgurl).apply(RequestOptions.circleCropTransform()).into(iv_head);

        // The title is the remark when it is non-empty, otherwise name.
        if (item.remark != null && item.remark.length() > 0) {
            helper.setText(R.id.tv_name, item.remark);
        } else {
            helper.setText(R.id.tv_name, item.name);

        }
        // String concatenation turns a null nickname into the text "null" after the prefix instead
        // of failing.
        helper.setText(R.id.tv_nickname, "APP中的昵称：" + item.nickname);

        // Statuses 0 to 3 each set label, background and colour. Any other value leaves the
        // recycled row's button untouched.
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
    }
}
