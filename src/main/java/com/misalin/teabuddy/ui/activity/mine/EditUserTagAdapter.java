/*
 * Binds each UserTag to a row: ordinary tags are drawn as solid green chips with white text and a
 * trailing " x ", and the tag flagged addTag is drawn as an outlined green chip with a fixed add
 * label.
 */
package com.misalin.teabuddy.ui.activity.mine;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.social.UserTag;

public class EditUserTagAdapter extends BaseQuickAdapter<UserTag, BaseViewHolder> {

    public EditUserTagAdapter() {
        super(R.layout.item_edit_user_tag);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserTag item) {
        // Every row gets its name text here first, and the addTag branch then overwrites it, so
        // the name of the add entry is never shown.
        helper.setText(R.id.tv_title, item.name + " x ");
        if (item.addTag) {
            helper.setText(R.id.tv_title, " +添加标签 ");
            helper.setBackgroundResource(R.id.tv_title, R.drawable.bg_round_stroke_green_friend_13dp);
            helper.setTextColorRes(R.id.tv_title, R.color.green_friend);
        } else {
            helper.setBackgroundResource(R.id.tv_title, R.drawable.bg_round_solid_green_friend_15dp);
            helper.setTextColorRes(R.id.tv_title, R.color.white);
        }
    }
}
