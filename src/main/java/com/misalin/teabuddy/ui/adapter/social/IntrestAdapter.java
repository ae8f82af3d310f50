/*
 * Fills item_my_intrest rows from SocialUser records for the user's own interest page. Each bind
 * sets the avatar, the shown name, a second line, a drinking marker and the follow button. The
 * setRemarkStress flag decides whether the second line repeats the original name under a remark or
 * gives the phone-contact name. Set the flag before binding, since it is read only inside convert.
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
 * 我的兴趣页面的适配器
 */
public class IntrestAdapter extends BaseQuickAdapter<SocialUser, BaseViewHolder> {

    int Color_Green = Color.parseColor("#317F54");


    /**
     * False by default, which shows the contact-book name. True shows the original name when a
     * remark is set.
     */
    boolean remarkStress;

    /**
     * Stores the flag without refreshing; rows already on screen keep their old second line until
     * they are rebound.
     */
    public void setRemarkStress(boolean remarkStress) {
        this.remarkStress = remarkStress;
    }

    public IntrestAdapter() {
        super(R.layout.item_my_intrest);
        addChildClickViewIds(R.id.btn_status);

    }

    @Override
    protected void convert(BaseViewHolder helper, SocialUser item) {
        ImageView iv_head = (ImageView) helper.getView(R.id.iv_head);
        Glide.with(getRecyclerView()).load(item.headimgurl).apply(RequestOptions.circleCropTransform()).into(iv_head);
        // Reused below: it chooses the title and, in remark mode, whether a second line is shown
        // at all.
        boolean isRemarked = item.remark != null && item.remark.length() > 0;
        if (isRemarked) {
            helper.setText(R.id.tv_name, item.remark);
        } else {
            helper.setText(R.id.tv_name, item.name);
        }

        //显示来源
        if (remarkStress) {
            // With a remark the title hides the real name, so the second line shows it. Without a
            // remark the line is emptied to avoid repeating the title.
            if (isRemarked) {
                helper.setText(R.id.tv_from, "昵称：" + item.name);
            } else {
                helper.setText(R.id.tv_from, "");
            }
        } else {
            // The contact-book name is shown only when non-empty. Setting empty text in the other
            // branch clears text left by a recycled row.
            if (item.mail_list_name != null && item.mail_list_name.length() > 0) {
                helper.setText(R.id.tv_from, "手机通讯录:" + item.mail_list_name);
            } else {
                helper.setText(R.id.tv_from, "");
            }
        }


        // isDrinking controls the drinking layout: visible when true, GONE when false.
        if (item.isDrinking()) {
            helper.setGone(R.id.layout_drinking, false);
        } else {
            helper.setGone(R.id.layout_drinking, true);
        }
        // The label, background and text colour are chosen from 0 to 3. Any other status changes
        // nothing, so the button looks as the recycled view last did.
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
