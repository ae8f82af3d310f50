/*
 * Binds sign-in days to item_sign and styles each one by status: signed days show a check mark in
 * green on an outlined background, and others show "+integral" in white on a solid green
 * background.
 */
package com.misalin.teabuddy.ui.activity.store.vip;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;

public class SignInAdapter extends BaseQuickAdapter<SignInItem, BaseViewHolder> {

    public SignInAdapter() {
        super(R.layout.item_sign);
    }

    @Override
    protected void convert(BaseViewHolder helper, SignInItem item) {
        helper.setText(R.id.tv_date, item.date);
        // Set first for every row and then overwritten with a check mark when status is 1. For
        // example, integral 5 shows "+5" unsigned and "✔" once signed.
        helper.setText(R.id.tv_points, "+" + item.integral);
        if (item.status == 1) {
            helper.setBackgroundResource(R.id.layout_points, R.drawable.bg_round_stroke_green_friend_4dp);
            helper.setText(R.id.tv_points,"✔");
            helper.setTextColorRes(R.id.tv_points, R.color.green_friend);
        } else {
            helper.setBackgroundResource(R.id.layout_points, R.drawable.bg_round_solid_green_friend_4dp);
            helper.setTextColorRes(R.id.tv_points, R.color.white);
        }
    }
}
