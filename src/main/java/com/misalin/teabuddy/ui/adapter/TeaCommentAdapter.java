/*
 * Binds one brewing-comment row per cup. The cup number comes from the row's adapter position,
 * looked up in a ten-entry label array that the constructor fills with Chinese numerals or digits.
 * The steep time in seconds is split into zero-padded minutes and seconds. Tag, taste, aroma and
 * note are copied in, with placeholder strings when the tag id is absent or "0" or the note is
 * empty.
 */
package com.misalin.teabuddy.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.TeaCommentInfo;

public class TeaCommentAdapter extends BaseQuickAdapter<TeaCommentInfo, BaseViewHolder> {

    private boolean isChinese;
    String[] numArray;

    public TeaCommentAdapter(boolean isChinese) {
        super(R.layout.item_each_brew_comment_tea);
        this.isChinese = isChinese;
        if(isChinese){
            numArray = new String[]{"一","二","三","四","五","六","七","八","九","十"};
        }else {
            numArray = new String[]{"1","2","3","4","5","6","7","8","9","10"};
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, TeaCommentInfo item) {
        int index = helper.getAdapterPosition();
        // The position indexes a ten-entry array, so it must stay below ten; an eleventh row would
        // throw ArrayIndexOutOfBoundsException.
        helper.setText(R.id.tv_num,numArray[index]);
        // The first three cups each get their own unit string, and every later cup shares one.
        if(index == 0){
            helper.setText(R.id.tv_unit,R.string.cup_num_unit_1);
        }else if(index == 1){
            helper.setText(R.id.tv_unit,R.string.cup_num_unit_2);
        }else if(index == 2){
            helper.setText(R.id.tv_unit,R.string.cup_num_unit_3);
        }else{
            helper.setText(R.id.tv_unit,R.string.cup_num_unit);
        }
        // p_second must parse as an integer. For example, "135" gives min 2 and sec 15, shown as
        // "02" and "15". Minutes above 99 print all their digits.
        int second = Integer.valueOf(item.p_second);
        int min = second/60;
        int sec = second%60;
        helper.setText(R.id.tv_min, String.format("%02d",min));
        helper.setText(R.id.tv_second,String.format("%02d",sec));
        if(item.paoFaTagId != null && !item.paoFaTagId.equals("0")){
            helper.setText(R.id.tv_tag,isChinese?item.tagName:item.tagName_en);
        }else{
            helper.setText(R.id.tv_tag,R.string.tag_none);
        }
        helper.setText(R.id.tv_taste,item.taste);
        helper.setText(R.id.tv_aroma,item.aroma);
        if (item.note != null && item.note.length() > 0){
            helper.setText(R.id.tv_mark,item.note);
        }else{
            helper.setText(R.id.tv_mark,R.string.none);
        }
    }
}
