/*
 * Lists each infusion of a brewing method as a numbered row with its steep time in minutes and
 * seconds and an optional tag name. The ordinal comes from the row position, so list order is
 * infusion order; tag names come from a map the caller supplies through setPaofaTagNameMap, keyed
 * by tag id.
 */
package com.misalin.teabuddy.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.PaofaTimeInfo;

import java.util.Map;

public class LearningPaofaAdapter extends BaseQuickAdapter<PaofaTimeInfo, BaseViewHolder> {

    Map<String, String> tagNameMap;

    /**
     * Ordinal labels indexed by adapter position, either Chinese numerals or digits, with ten
     * entries covering positions 0 to 9.
     */
    String[] numArray;
    private boolean isChinese;

    public LearningPaofaAdapter(boolean isChinese) {
        super(R.layout.item_each_brew);
        this.isChinese = isChinese;
        if (isChinese) {
            numArray = new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
        } else {
            numArray = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
        }
    }

    public void setPaofaTagNameMap(Map<String, String> tagNameMap) {
        this.tagNameMap = tagNameMap;
    }

    @Override
    protected void convert(BaseViewHolder helper, PaofaTimeInfo item) {
        int position = helper.getAdapterPosition();

        helper.setText(R.id.tv_num, numArray[position]);

        // The first three infusions each have their own unit string; every later one shares
        // cup_num_unit.
        if (position == 0) {
            helper.setText(R.id.tv_unit, R.string.cup_num_unit_1);
        } else if (position == 1) {
            helper.setText(R.id.tv_unit, R.string.cup_num_unit_2);
        } else if (position == 2) {
            helper.setText(R.id.tv_unit, R.string.cup_num_unit_3);
        } else {
            helper.setText(R.id.tv_unit, R.string.cup_num_unit);
        }

        // p_second is parsed as whole seconds; for example 125 gives min 2 and sec 5, shown as
        // "02" and "05".
        int total = Integer.valueOf(item.p_second);
        int min = total / 60;
        int sec = total % 60;
        helper.setText(R.id.tv_min, String.format("%02d", min));
        helper.setText(R.id.tv_second, String.format("%02d", sec));

        // A null or "0" id means no tag and shows tag_none; a known id shows its mapped name,
        // while an id missing from the map leaves the tag text as last bound.
        if (item.paoFaTagId != null && !item.paoFaTagId.equals("0")) {
            helper.setVisible(R.id.tv_tag, true);
            if (tagNameMap != null && tagNameMap.containsKey(item.paoFaTagId)) {
                helper.setText(R.id.tv_tag, tagNameMap.get(item.paoFaTagId));
            }
        } else {
            helper.setText(R.id.tv_tag, R.string.tag_none);
        }

    }
}
