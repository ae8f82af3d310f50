/*
 * Fills rows of the item_my_intrest layout from SocialUser records: avatar, shown name, a second
 * line under the name, a drinking marker and the follow button. The setRemarkStress flag picks
 * what the second line shows: the original name when a remark is set, or the phone-contact name.
 * Set the flag before rows are bound. Changing it later only touches rows that are bound again.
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

public class FollowersAdapter extends BaseQuickAdapter<SocialUser, BaseViewHolder> {

    int Color_Green = Color.parseColor("#317F54");


    /**
     * Picks the source of tv_from in convert. It defaults to false, which means the contact-book
     * name is shown.
     */
    boolean remarkStress;

    /**
     * Only stores the flag and does not redraw rows. Already bound rows change only after they are
     * rebound or notified.
     */
    public void setRemarkStress(boolean remarkStress) {
        this.remarkStress = remarkStress;
    }

    public FollowersAdapter() {
        super(R.layout.item_my_intrest);
        addChildClickViewIds(R.id.btn_status);

    }

    @Override
    protected void convert(BaseViewHolder helper, SocialUser item) {
        ImageView iv_head = (ImageView) helper.getView(R.id.iv_head);
        Glide.with(getRecyclerView()).load(item.headimgurl).apply(RequestOptions.circleCropTransform()).into(iv_head);
        // Computed once because it decides both the title and, in remark mode, the second line.
        boolean isRemarked = item.remark != null && item.remark.length() > 0;
        if (isRemarked) {
            helper.setText(R.id.tv_name, item.remark);
        } else {
            helper.setText(R.id.tv_name, item.name);
        }

        //显示来源
        if (remarkStress) {
            // In remark mode the second line shows the real name under the remark. It is cleared
            // when no remark exists, because the title already shows the name.
            if (isRemarked) {
                helper.setText(R.id.tv_from, "昵称：" + item.name);
            } else {
                helper.setText(R.id.tv_from, "");
            }
        } else {
            // Otherwise it shows the contact-book name when one is present. The empty-text
            // branches clear text left from a recycled row.
            if (item.mail_list_name != null && item.mail_list_name.length() > 0) {
                helper.setText(R.id.tv_from, "手机通讯录:" + item.mail_list_name);
            } else {
                helper.setText(R.id.tv_from, "");
            }
        }


        // The drinking layout is shown only while isDrinking is true and removed with GONE
        // otherwise.
        if (item.isDrinking()) {
            helper.setGone(R.id.layout_drinking, false);
        } else {
            helper.setGone(R.id.layout_drinking, true);
        }
        // States 0 to 3 pick the label, background and text colour; any other value leaves the
        // recycled row's button unchanged.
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
