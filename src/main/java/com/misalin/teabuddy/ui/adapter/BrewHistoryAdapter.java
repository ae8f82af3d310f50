/*
 * Binds brew history records to rows of a caller-chosen layout, choosing Chinese or English fields
 * from the flag given at construction, and implements LoadMoreModule so the list can page in more
 * records. Each row shows tea name, brew method or a comment label, brand, time and a comment
 * button whose text and enabled state follow the record's comment status.
 */
package com.misalin.teabuddy.ui.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.BrewHistoryInfo;

public class BrewHistoryAdapter extends BaseQuickAdapter<BrewHistoryInfo, BaseViewHolder> implements LoadMoreModule {

    private Context context;
    private boolean isChinese;

    private boolean showCommentStatus = true;

    public BrewHistoryAdapter(Context context, int layoutResId, boolean isChinese) {
        super(layoutResId);
        this.context = context;
        this.isChinese = isChinese;
    }

    public void setShowCommentStatus(boolean showCommentStatus) {
        this.showCommentStatus = showCommentStatus;
    }

    @Override
    protected void convert(BaseViewHolder helper, BrewHistoryInfo brewHistoryInfo) {
        helper.setText(R.id.tv_tea_name, isChinese ? brewHistoryInfo.cz_name : brewHistoryInfo.cz_name_en);

        // Type "2" rows show a fixed comment-record label instead of a method name; for other
        // types a null method name leaves the text view unchanged.
        if (brewHistoryInfo.type != null && brewHistoryInfo.type.equals("2")) {
            helper.setText(R.id.tv_paofa_name, R.string.comment_tea_record);
        } else {
            String pfName = isChinese ? brewHistoryInfo.pf_name : brewHistoryInfo.pf_name_en;
            if (pfName != null) {
                helper.setText(R.id.tv_paofa_name, pfName);
            }
        }

        helper.setText(R.id.tv_brand, isChinese ? brewHistoryInfo.brand : brewHistoryInfo.brand_en);
        helper.setText(R.id.tv_time, brewHistoryInfo.create_time);

        // Status "0" gives an enabled comment button, while "1" and "2" give a disabled one with
        // different labels; any other value leaves the button as last bound. With
        // showCommentStatus off, the button is hidden instead.
        if (showCommentStatus) {
            if (brewHistoryInfo.comment_status.equals("0")) {
                helper.setText(R.id.btn_comment, context.getString(R.string.comment));
                helper.setEnabled(R.id.btn_comment, true);
            } else if (brewHistoryInfo.comment_status.equals("1")) {
                helper.setText(R.id.btn_comment, context.getString(R.string.commented));
                helper.setEnabled(R.id.btn_comment, false);
            } else if (brewHistoryInfo.comment_status.equals("2")) {
                helper.setText(R.id.btn_comment, context.getString(R.string.comment_disable));
                helper.setEnabled(R.id.btn_comment, false);
            }
        } else {
            helper.setVisible(R.id.btn_comment, false);
        }
    }
}
