/*
 * Fills one item_new_rank_tea row for each TeaRankItem. The row has the rank text, a medal for the
 * top three, cz as the name, a round avatar and the count c. convert runs each time the base class
 * binds a position.
 */
package com.misalin.teabuddy.ui.activity.store.rank;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;

public class TeaRankAdapter extends BaseQuickAdapter<TeaRankItem, BaseViewHolder> {

    public TeaRankAdapter(){
        super(R.layout.item_new_rank_tea);
    }

    @Override
    protected void convert(BaseViewHolder helper, TeaRankItem item) {
       // Exact string match on orderNo; any other text, such as "4" or "01", goes to the else
       // branch.
       if(item.orderNo.equals("1")){
           helper.setVisible(R.id.iv_rank,true);
           helper.setImageResource(R.id.iv_rank, R.drawable.icon_rank_no_1);
       }else if(item.orderNo.equals("2")){
           helper.setVisible(R.id.iv_rank,true);
           helper.setImageResource(R.id.iv_rank, R.drawable.icon_rank_no_2);
       }else if(item.orderNo.equals("3")){
           helper.setVisible(R.id.iv_rank,true);
           helper.setImageResource(R.id.iv_rank, R.drawable.icon_rank_no_3);
       }else{
           // Hiding is needed because rows are reused, and an old top-three medal would otherwise
           // stay visible.
           helper.setVisible(R.id.iv_rank,false);
       }
       helper.setText(R.id.tv_rank,item.orderNo);
       // The name column shows cz, where the "泡法" adapter shows pf.
       helper.setText(R.id.tv_name,item.cz);
       ImageView iv=(ImageView)helper.findView(R.id.iv_head);
        // Glide circle-crops the avatar and replaces any earlier load on this recycled view.
        Glide.with(getContext()).load(item.headimgurl).apply(RequestOptions.circleCropTransform()).into(iv);
       // The count is shown with the fixed suffix "人喝过".
       helper.setText(R.id.tv_drink_count,item.c+"人喝过");
    }
}
