/*
 * Renders one product review per row and chooses among four layouts by the item's picture count,
 * as reported by GoodsCommentItem.getItemType. Each bind fills the text and avatar, sets five star
 * icons from the grade, and then loads at most three review pictures into the iv_pic slots. The
 * view types registered in the constructor must cover every value getItemType can return, or a row
 * has no layout.
 */
package com.misalin.teabuddy.ui.activity.store.comment;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;

public class GoodsCommentAdapter extends BaseMultiItemQuickAdapter<GoodsCommentItem, BaseViewHolder> implements LoadMoreModule {
    public GoodsCommentAdapter() {
        // Maps each view type to its layout. GoodsCommentItem picks the type from its picture
        // count, so the two must stay in step.
        addItemType(GoodsCommentItem.ViewType_Pic_0, R.layout.item_good_comment_pic_0);
        addItemType(GoodsCommentItem.ViewType_Pic_1, R.layout.item_good_comment_pic_1);
        addItemType(GoodsCommentItem.ViewType_Pic_3, R.layout.item_good_comment_pic_3);
        addItemType(GoodsCommentItem.ViewType_Pic_6, R.layout.item_good_comment_pic_6);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, GoodsCommentItem goodsCommentItem) {
        baseViewHolder.setText(R.id.tv_content, goodsCommentItem.content);
        baseViewHolder.setText(R.id.tv_time, goodsCommentItem.create_date);
        baseViewHolder.setText(R.id.tv_nickname, goodsCommentItem.nickname);
        ImageView ivHead = baseViewHolder.findView(R.id.iv_head);
        Glide.with(getContext()).load(goodsCommentItem.headimgurl).into(ivHead);

        // The array order matters: index i is star i+1, and the loop below compares that index
        // with the grade.
        ImageView starViews[]=new ImageView[] {baseViewHolder.findView(R.id.iv_star_1),
                baseViewHolder.findView(R.id.iv_star_2),
                baseViewHolder.findView(R.id.iv_star_3),
                baseViewHolder.findView(R.id.iv_star_4),
                baseViewHolder.findView(R.id.iv_star_5)};
        // Every star is set on every bind, so a recycled row never keeps an earlier rating. For
        // example, grade 3 checks indexes 0 to 2 and leaves 3 and 4 normal. A grade of 0 or less
        // shows all five normal, and a grade above 5 shows all five checked.
        for (int i=0;i<5;i++){
            if (i<goodsCommentItem.grade){
                starViews[i].setImageResource(R.drawable.icon_star_check);
            }else{
                starViews[i].setImageResource(R.drawable.icon_star_normal);
            }
        }
        // Counts 2 and 3 both use the Pic_3 layout, which must hold iv_pic_0 to iv_pic_2, and
        // larger counts the Pic_6 layout, whose first three slots are the same. Count 1 uses the
        // Pic_1 layout, which must hold iv_pic_0. Count 0 loads no pictures.
        if (goodsCommentItem.getPicCount()==1){
            ImageView ivPic0 = baseViewHolder.findView(R.id.iv_pic_0);
            Glide.with(getContext()).load(goodsCommentItem.image_list.get(0).url).into(ivPic0);
        }else if (goodsCommentItem.getPicCount()==2){
            ImageView ivPic0 = baseViewHolder.findView(R.id.iv_pic_0);
            Glide.with(getContext()).load(goodsCommentItem.image_list.get(0).url).into(ivPic0);
            ImageView ivPic1 = baseViewHolder.findView(R.id.iv_pic_1);
            Glide.with(getContext()).load(goodsCommentItem.image_list.get(1).url).into(ivPic1);
            ImageView ivPic2 = baseViewHolder.findView(R.id.iv_pic_2);
            // Two pictures share the three-slot layout, so the third slot is cleared. Otherwise a
            // recycled row that earlier showed three pictures would keep its old image.
            Glide.with(getContext()).clear(ivPic2);
        }else if (goodsCommentItem.getPicCount()>=3){
            ImageView ivPic0 = baseViewHolder.findView(R.id.iv_pic_0);
            Glide.with(getContext()).load(goodsCommentItem.image_list.get(0).url).into(ivPic0);
            ImageView ivPic1 = baseViewHolder.findView(R.id.iv_pic_1);
            Glide.with(getContext()).load(goodsCommentItem.image_list.get(1).url).into(ivPic1);
            ImageView ivPic2 = baseViewHolder.findView(R.id.iv_pic_2);
            Glide.with(getContext()).load(goodsCommentItem.image_list.get(2).url).into(ivPic2);
        }
    }
}
