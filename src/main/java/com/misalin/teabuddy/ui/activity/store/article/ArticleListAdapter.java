/*
 * Binds each ArticleInfo to an item_article row. It loads the picture with Glide, center-cropped
 * and rounded on the top corners only, then sets the time and title text.
 */
package com.misalin.teabuddy.ui.activity.store.article;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ArticleListAdapter extends BaseQuickAdapter<ArticleInfo, BaseViewHolder> implements LoadMoreModule {

    public ArticleListAdapter() {
        super(R.layout.item_article);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ArticleInfo articleItem) {
        // Converts the 8dp corner radius to pixels. For example, density 2.0 gives a 16px radius
        // and density 3.0 gives 24px.
        float density = getRecyclerView().getResources().getDisplayMetrics().density;
        ImageView ivPic=baseViewHolder.findView(R.id.iv_pic);
        Glide.with(getContext()).load(articleItem.pic_url)
                .transform(new CenterCrop(),new RoundedCornersTransformation((int)(8*density),0, RoundedCornersTransformation.CornerType.TOP)).into(ivPic);
        baseViewHolder.setText(R.id.tv_time,articleItem.create_time);
        baseViewHolder.setText(R.id.tv_title,articleItem.title);
    }
}
