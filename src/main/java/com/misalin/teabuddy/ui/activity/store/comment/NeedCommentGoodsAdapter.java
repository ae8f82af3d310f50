/*
 * Lists purchased goods for reviewing. Each row shows the goods name and image, and its tv_state
 * badge switches text and background depending on whether the item has been reviewed.
 */
package com.misalin.teabuddy.ui.activity.store.comment;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;

public class NeedCommentGoodsAdapter extends BaseQuickAdapter<NeedCommentGoodsItem, BaseViewHolder> implements LoadMoreModule {
    public NeedCommentGoodsAdapter() {
        super(R.layout.item_need_comment_goods);
        // Registers tv_state as a child click view, so taps on the badge go to the adapter's
        // child-click listener.
        addChildClickViewIds(R.id.tv_state);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, NeedCommentGoodsItem needCommentGoodsItem) {
        baseViewHolder.setText(R.id.tv_title, needCommentGoodsItem.goods_name);
        ImageView ivHead = baseViewHolder.findView(R.id.iv_head);
        Glide.with(getContext()).load(needCommentGoodsItem.spec_pic_url).into(ivHead);
        // Only a status of 1 counts as reviewed; any other value, including 0, shows the
        // review-with-pictures badge. Text and background are both set in each branch, so recycled
        // rows never mix the two states.
        if (needCommentGoodsItem.comment_status==1){
            baseViewHolder.setText(R.id.tv_state,"已评");
            baseViewHolder.setBackgroundResource(R.id.tv_state,R.drawable.bg_round_solid_cbcbcb_15dp);
        }else{
            baseViewHolder.setText(R.id.tv_state,"评论晒图");
            baseViewHolder.setBackgroundResource(R.id.tv_state,R.drawable.bg_round_solid_green_friend_15dp);
        }
    }
}
