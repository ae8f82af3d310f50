/*
 * Binds each saved PaofaCommentInfo to a result row with its cup number, unit, tag in the chosen
 * language, note, taste and aroma.
 */
package com.misalin.teabuddy.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.PaofaCommentInfo;

public class PaofaCommentResultAdapter extends BaseQuickAdapter<PaofaCommentInfo, BaseViewHolder> {

    boolean isChinese;
    public PaofaCommentResultAdapter(boolean isChinese) {
        super(R.layout.item_each_brew_comment_result);
        this.isChinese = isChinese;
    }

    @Override
    protected void convert(BaseViewHolder helper, PaofaCommentInfo item) {


        // p_order counts from 1, so "3" gives position 2, which prints "3" and picks
        // cup_num_unit_3; the number is Arabic digits in both languages.
        int position = Integer.valueOf(item.p_order) - 1;
        helper.setText(R.id.tv_num, ""+(position+1));
        if (position == 0) {
            helper.setText(R.id.tv_unit, R.string.cup_num_unit_1);
        }else if (position == 1) {
            helper.setText(R.id.tv_unit, R.string.cup_num_unit_2);
        }else if (position == 2) {
            helper.setText(R.id.tv_unit, R.string.cup_num_unit_3);
        }else{
            helper.setText(R.id.tv_unit, R.string.cup_num_unit);
        }


        String tagName = "";
        if (isChinese) {
            tagName = item.tagName;
        }else{
            tagName = item.tagName_en;
        }
        // A missing localized tag name shows as an empty label rather than leaving earlier text in
        // a reused row.
        if (tagName == null) {
            tagName = "";
        }
        helper.setText(R.id.tv_tag, tagName);
        helper.setText(R.id.tv_mark, item.note);
        helper.setText(R.id.tv_taste, item.taste);
        helper.setText(R.id.tv_aroma, item.aroma);


    }
}
