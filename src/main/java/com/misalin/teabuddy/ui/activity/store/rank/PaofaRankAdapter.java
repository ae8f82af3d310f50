/*
 * Fills one row of the shared item_new_rank_tea layout for each PaofaRankItem. A row shows the
 * rank text, a medal image for ranks 1 to 3, the name, a round avatar and a count. The adapter
 * base class calls convert for each position it binds.
 */
package com.misalin.teabuddy.ui.activity.store.rank;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;

public class PaofaRankAdapter extends BaseQuickAdapter<PaofaRankItem, BaseViewHolder> {

    public  PaofaRankAdapter(){
        super(R.layout.item_new_rank_tea);
    }

    @Override
    protected void convert(BaseViewHolder helper, PaofaRankItem item) {
       // orderNo is matched as exact text, so "01" or " 1" falls to the else branch and shows no
       // medal.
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
           // Rows are reused, so this must hide the image, or a row recycled from the top three
           // would keep its medal.
           helper.setVisible(R.id.iv_rank,false);
       }
       // The rank text is set for every row, including those that also show a medal.
       helper.setText(R.id.tv_rank,item.orderNo);
       helper.setText(R.id.tv_name,item.pf);
       ImageView iv=(ImageView)helper.findView(R.id.iv_head);
        // Crops the avatar to a circle; a new load into a recycled ImageView replaces the earlier
        // request.
        Glide.with(getContext()).load(item.headimgurl).apply(RequestOptions.circleCropTransform()).into(iv);
       // c is shown followed by the fixed suffix "人喝过".
       helper.setText(R.id.tv_drink_count,item.c+"人喝过");
    }
}
