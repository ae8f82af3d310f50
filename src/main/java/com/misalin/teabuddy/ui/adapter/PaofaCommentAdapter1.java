/*
 * Binds each PaofaTimeInfo in list order to a row, showing the cup number and its unit from the
 * row index, the steep time as mm and ss, and the tag name in the chosen language when a tag is
 * set.
 */
package com.misalin.teabuddy.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.PaofaTimeInfo;

public class PaofaCommentAdapter1 extends BaseQuickAdapter<PaofaTimeInfo, BaseViewHolder> {

    private boolean isChinese;

    /**
     * Ten labels indexed by row position, so the list may hold at most ten steps before
     * numArray[position] runs past the end.
     */
    String[] numArray;

    public PaofaCommentAdapter1(boolean isChinese) {
        super(R.layout.item_each_brew_comment_1);
        this.isChinese = isChinese;
        if (isChinese) {
            numArray = new String[]{"一","二","三","四","五","六","七","八","九","十"};
        }else{
            numArray = new String[]{"1","2","3","4","5","6","7","8","9","10"};
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, PaofaTimeInfo item) {
        int position = helper.getAdapterPosition();
        helper.setText(R.id.tv_num, numArray[position]);
        if (position == 0) {
            helper.setText(R.id.tv_unit, R.string.cup_num_unit_1);
        }else if (position == 1) {
            helper.setText(R.id.tv_unit, R.string.cup_num_unit_2);
        }else if (position == 2) {
            helper.setText(R.id.tv_unit, R.string.cup_num_unit_3);
        }else{
            helper.setText(R.id.tv_unit, R.string.cup_num_unit);
        }

        // p_second is a total in seconds; 135 gives min 2 and sec 15, shown as "02" and "15".
        int sec = Integer.valueOf(item.p_second);
        int min = sec / 60;
        sec = sec % 60;
        helper.setText(R.id.tv_min, String.format("%02d", min));
        helper.setText(R.id.tv_sec, String.format("%02d", sec));


        // A null id or "0" means no tag; the label then gets tag_none and is made invisible,
        // keeping its space in the row.
        if (item.paoFaTagId != null && !item.paoFaTagId.equals("0")) {
            helper.setVisible(R.id.tv_tag, true);
            String tag = null;
            if (isChinese) {
                tag = item.name;
            }else {
                tag = item.name_en;
            }
            if (tag != null) {
                helper.setText(R.id.tv_tag, tag);
            }
        }else{
            helper.setText(R.id.tv_tag, R.string.tag_none);
            helper.setVisible(R.id.tv_tag, false);
        }
    }
}
