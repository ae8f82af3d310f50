/*
 * Binds each brewing step to a row and adds progress: setTeaStatus sets the current cup and its
 * state, and convert splits rows into cups already brewed, the current cup and cups still to come.
 * Brewed rows show the PaofaCommentInfo at the same index in the list given to
 * setPaofaCommentInfoList, the current row shows a status string, and later rows get a cover view.
 */
package com.misalin.teabuddy.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.PaofaCommentInfo;
import com.misalin.teabuddy.object.PaofaTimeInfo;

import java.util.List;

public class PaofaCommentAdapter2 extends BaseQuickAdapter<PaofaTimeInfo, BaseViewHolder> {

    private boolean isChinese;

    String[] numArray;

    /**
     * Index of the current cup; rows before it count as finished and rows after it as not yet
     * reached.
     */
    private int selectedPosition = 0;
    public static int TeaStatus_Ready = 0; //未沏泡
    public static int TeaStatus_Brewing = 1; //沏泡中
    public static int TeaStatus_Commentable = 2; //可评论
    /**
     * One of the three TeaStatus values; any other value leaves the current row's status text as
     * it was.
     */
    private int teaStatus;

    private List<PaofaCommentInfo> paofaCommentInfoList = null;

    public PaofaCommentAdapter2(boolean isChinese) {
        super(R.layout.item_each_brew_comment_2);
        this.isChinese = isChinese;
        if (isChinese) {
            numArray = new String[]{"一","二","三","四","五","六","七","八","九","十"};
        }else{
            numArray = new String[]{"1","2","3","4","5","6","7","8","9","10"};
        }
    }

    /**
     * Redraws every row because moving the index changes the branch each row takes;
     * setTeaStatus(2, TeaStatus_Brewing) shows comments on rows 0 and 1, the brewing text on row 2
     * and covers on rows 3 onward.
     */
    public void setTeaStatus(int currentIndex, int teaStatus) {
        this.selectedPosition = currentIndex;
        this.teaStatus = teaStatus;
        notifyDataSetChanged();
    }

    /**
     * Does not redraw; set it before setTeaStatus moves the index past a row, since each row below
     * selectedPosition reads the entry at its own position here.
     */
    public void setPaofaCommentInfoList(List<PaofaCommentInfo> list) {
        this.paofaCommentInfoList = list;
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

        int sec = Integer.valueOf(item.p_second);
        int min = sec / 60;
        sec = sec % 60;
        helper.setText(R.id.tv_min, String.format("%02d", min));
        helper.setText(R.id.tv_second, String.format("%02d", sec));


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
        }

        // setGone(id, true) hides the view; the comment layout starts hidden on every bind so a
        // recycled row shows it only when the earlier-cup branch turns it back on.
        helper.setGone(R.id.layout_comment, true);

        // Earlier cups lose the cover and show taste and aroma; a null or empty note shows the
        // none string instead.
        if (position < this.selectedPosition) {
            helper.setText(R.id.tv_status, "");
            helper.setVisible(R.id.coverview, false);
            helper.setGone(R.id.layout_comment, false);

            PaofaCommentInfo commentInfo = paofaCommentInfoList.get(position);


            helper.setText(R.id.tv_taste, commentInfo.taste);
            helper.setText(R.id.tv_aroma, commentInfo.aroma);

            if (commentInfo.note != null && commentInfo.note.length() > 0) {
                helper.setText(R.id.tv_mark, commentInfo.note);
            }else{
                helper.setText(R.id.tv_mark, R.string.none);
            }

        }else if (position == this.selectedPosition) { //当前冲泡杯数
            helper.setVisible(R.id.coverview, false);
            helper.setGone(R.id.layout_comment, true);

            if (this.teaStatus == TeaStatus_Ready) { //可冲泡的第一个状态
                helper.setText(R.id.tv_status, R.string.comment_tea_status_ready);
            }else if(this.teaStatus == TeaStatus_Brewing){ //沏泡中的第二个状态
                helper.setText(R.id.tv_status, R.string.comment_tea_status_brewing);
            }else if(this.teaStatus == TeaStatus_Commentable){ //可评论的第三个状态
                helper.setText(R.id.tv_status, R.string.comment_tea_status_commentable);
            }


        }else{ //这些位置是后面几杯，没有到，所以不需要展现状态
            helper.setText(R.id.tv_status, "");
            helper.setVisible(R.id.coverview, true);
        }
    }
}
