/*
 * Lists comment tags as checkboxes labelled in Chinese or English, with a separate tv_checked view
 * shown only for checked tags. Toggling a box writes the state back to the item and updates that
 * row's indicator directly. The read-only lock is applied in convert, so setCanEdit only affects
 * rows bound after the call.
 */
package com.misalin.teabuddy.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.CommentTag;
import com.vise.log.ViseLog;

public class CommentTagAdapter extends BaseQuickAdapter<CommentTag, BaseViewHolder> {

    private boolean isChinese;

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    private boolean canEdit;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // The position is read from the tag keyed by the checkbox's own id, the same key
            // convert writes it under.
            int position = (Integer) buttonView.getTag(buttonView.getId());

            ViseLog.e("onCheckedChanged:" + isChecked + " position:" + position +
                    getItem(position).name);

            getItem(position).checked = isChecked;

            // getViewByPosition gives null when the row has no bound view, so the indicator update
            // is skipped then; the item's checked flag still carries the state into the next bind.
            View tv = getViewByPosition(position, R.id.tv_checked);
            if (tv != null) {
                tv.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
            }

        }
    };

    public CommentTagAdapter(Context context, int layoutResId, boolean isChinese) {
        super(layoutResId);
        this.isChinese = isChinese;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentTag item) {
        CheckBox checkBox = helper.findView(R.id.checkbox);
        checkBox.setTag(R.id.checkbox, helper.getAdapterPosition());
        if (isChinese)
            helper.setText(R.id.checkbox, item.name);
        else
            helper.setText(R.id.checkbox, item.name_en);

        helper.setVisible(R.id.tv_checked, item.checked);

        // The checkbox state is restored from the item; in read-only mode it is also locked.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.checked);
        if (!canEdit) {
            checkBox.setEnabled(false);
        }

        checkBox.setOnCheckedChangeListener(checkedChangeListener);

    }
}
