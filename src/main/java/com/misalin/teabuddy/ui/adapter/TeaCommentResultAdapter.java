/*
 * Binds saved comment results to rows, numbering each cup from the item's own p_order field rather
 * than its list position. The tag name follows the language flag.
 */
package com.misalin.teabuddy.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.TeaCommentInfo;

public class TeaCommentResultAdapter extends BaseQuickAdapter<TeaCommentInfo, BaseViewHolder> {

    boolean isChinese;
    public TeaCommentResultAdapter(boolean isChinese) {
        super(R.layout.item_each_brew_comment_result);
        this.isChinese = isChinese;
    }

    @Override
    protected void convert(BaseViewHolder helper, TeaCommentInfo item) {

        // p_order is 1-based: "1" gives index 0, which picks the first-cup unit, and the shown
        // number adds the one back.
        int index = Integer.valueOf(item.p_order) - 1;
        helper.setText(R.id.tv_num,(index+1)+"");
        if(index == 0){
            helper.setText(R.id.tv_unit,R.string.cup_num_unit_1);
        }else if(index == 1){
            helper.setText(R.id.tv_unit,R.string.cup_num_unit_2);
        }else if(index == 2){
            helper.setText(R.id.tv_unit,R.string.cup_num_unit_3);
        }else{
            helper.setText(R.id.tv_unit,R.string.cup_num_unit);
        }
        String tag = isChinese?item.tagName:item.tagName_en;
        // A missing tag name shows as empty text, while the note is passed through unchanged.
        helper.setText(R.id.tv_tag,tag != null ? tag : "");
        helper.setText(R.id.tv_mark,item.note);
        helper.setText(R.id.tv_taste,item.taste);
        helper.setText(R.id.tv_aroma,item.aroma);
    }
}
