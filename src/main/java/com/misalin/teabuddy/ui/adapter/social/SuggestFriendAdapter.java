/*
 * Binds each suggested SocialUser to an item_friend_suggest row: a circle-cropped avatar, a
 * display name, an optional description and a follow button. The button's text, background and
 * text color come from the user's followStatus. Taps on the button reach the host through the
 * adapter's child-click listener, so the host decides what a tap does.
 */
package com.misalin.teabuddy.ui.adapter.social;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.social.SocialUser;

public class SuggestFriendAdapter extends BaseQuickAdapter<SocialUser, BaseViewHolder> {
    /**
     * Text color for the two "already following" button states (2 and 3). It is parsed once per
     * adapter instance rather than on every bind.
     */
    int Color_Green=Color.parseColor("#317F54");
    public SuggestFriendAdapter() {
        super(R.layout.item_friend_suggest);
        // Registers btn_status so BaseQuickAdapter routes its clicks to the item-child click
        // listener rather than the row's item click.
        addChildClickViewIds(R.id.btn_status);
    }

    @Override
    protected void convert(BaseViewHolder helper, SocialUser item) {
        ImageView imageHead = helper.getView(R.id.iv_head);
        Glide.with(getRecyclerView()).load(item.headimgurl)
                .apply(RequestOptions.circleCropTransform())
                .into(imageHead);

        // A non-empty remark takes precedence over the user's name; a null or "" remark falls back
        // to name.
        if (item.remark != null && item.remark.length() > 0)
            helper.setText(R.id.tv_name, item.remark);
        else
            helper.setText(R.id.tv_name, item.name);
       helper.setText(R.id.tv_desc, item.getSuggestDesc());
        // Hides the description view when getSuggestDesc() is null or empty, so rows without a
        // reason do not keep an empty gap.
        helper.setGone(R.id.tv_desc,TextUtils.isEmpty(item.getSuggestDesc()));
        // Only the values 0 to 3 are handled; any other value leaves the button as this recycled
        // view was last bound.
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
