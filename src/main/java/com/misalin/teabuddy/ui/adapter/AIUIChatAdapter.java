/*
 * Shows a two-sided chat list. The base adapter picks item_aiui_chat_left for type 1 and
 * item_aiui_chat_right for type 2 from each ChatMessage's item type, and convert fills the views
 * the two layouts share. User rows get a right-pointing bubble and the avatar URL loaded as a
 * circle. Every other row gets a left-pointing white bubble and the app logo.
 */
package com.misalin.teabuddy.ui.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daasuu.bl.ArrowDirection;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.ai.ChatMessage;
import com.misalin.teabuddy.ui.customViews.ChatBubbleLayout;

/**
 * Voice assistant conversation: the assistant's answers (type 1) on the left with the app logo,
 * the user's words (type 2) on the right with the user's avatar.
 */
public class AIUIChatAdapter extends BaseMultiItemQuickAdapter<ChatMessage, BaseViewHolder> {

    public static final int TYPE_AI = 1;
    public static final int TYPE_USER = 2;

    /**
     * Avatar URL used for every user row; it is set only in the constructor.
     */
    private String headImageUrl;

    public AIUIChatAdapter(String headImageUrl) {
        this.headImageUrl = headImageUrl;
        addItemType(TYPE_AI, R.layout.item_aiui_chat_left);
        addItemType(TYPE_USER, R.layout.item_aiui_chat_right);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatMessage item) {
        helper.setText(R.id.tv_chat_content, item.getContent());
        ChatBubbleLayout bubble = helper.getView(R.id.bubble_chat);
        ImageView avatar = helper.getView(R.id.iv_chat_avatar);
        // Any type other than TYPE_USER, not only TYPE_AI, takes the assistant branch. Both
        // branches set the arrow, colour and avatar, so nothing from an earlier bind of the holder
        // is left showing.
        if (item.getItemType() == TYPE_USER) {
            bubble.setChatArrowDirection(ArrowDirection.RIGHT);
            bubble.setChatBubbleColor(0xFF9FE658);
            // The logo shows while the avatar loads, and circleCropTransform clips the loaded
            // image to a circle.
            Glide.with(avatar).load(headImageUrl)
                    .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.app_logo))
                    .into(avatar);
        } else {
            bubble.setChatArrowDirection(ArrowDirection.LEFT);
            bubble.setChatBubbleColor(0xFFFFFFFF);
            avatar.setImageResource(R.drawable.app_logo);
        }
    }
}
