/*
 * Renders one ranking row per DrinkRankItem: a medal image for the top three places, the rank
 * text, nickname, round avatar, cup count, and a heart icon with a like count. Taps on the heart
 * reach the registered item-child click listener, and the adapter supports the library's load-more
 * footer.
 */
package com.misalin.teabuddy.ui.activity.store.rank;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;

public class DrinkRankAdapter extends BaseQuickAdapter<DrinkRankItem, BaseViewHolder>
    implements LoadMoreModule {
  public DrinkRankAdapter() {
    super(R.layout.item_new_rank_drink);
    // Registers the heart icon so its taps arrive as item-child clicks.
    addChildClickViewIds(R.id.iv_like_status);
  }

  @Override
  protected void convert(BaseViewHolder holder, DrinkRankItem item) {
    // Rows are recycled, so every branch sets the medal's visibility; for orderNo "4" the medal is
    // hidden but keeps its space, and only the text rank shows.
    if (item.orderNo.equals("1")) {
      holder.setVisible(R.id.iv_rank, true);
      holder.setImageResource(R.id.iv_rank, R.drawable.icon_rank_no_1);
    } else if (item.orderNo.equals("2")) {
      holder.setVisible(R.id.iv_rank, true);
      holder.setImageResource(R.id.iv_rank, R.drawable.icon_rank_no_2);
    } else if (item.orderNo.equals("3")) {
      holder.setVisible(R.id.iv_rank, true);
      holder.setImageResource(R.id.iv_rank, R.drawable.icon_rank_no_3);
    } else {
      holder.setVisible(R.id.iv_rank, false);
    }
    holder.setText(R.id.tv_rank, item.orderNo);
    holder.setText(R.id.tv_name, item.nickname);
    ImageView iv_head = (ImageView) holder.findView(R.id.iv_head);
    Glide.with(getContext())
        .load(item.headimgurl)
        .apply(RequestOptions.circleCropTransform())
        .into(iv_head);
    holder.setText(R.id.tv_drink_count, item.totalcups + "杯");
    // The user's own row always shows a gray heart; other rows turn red only when isclicked is
    // exactly 1.
    if (item.isself) {
      holder.setImageResource(R.id.iv_like_status, R.drawable.icon_heart_gray);
    } else {
      if (item.isclicked == 1) {
        holder.setImageResource(R.id.iv_like_status, R.drawable.icon_heart_red);
      } else {
        holder.setImageResource(R.id.iv_like_status, R.drawable.icon_heart_gray);
      }
    }
    // Appending an empty string makes the count text, avoiding the int overload that treats its
    // argument as a resource id.
    holder.setText(R.id.tv_like_count, item.fav + "");
  }
}
