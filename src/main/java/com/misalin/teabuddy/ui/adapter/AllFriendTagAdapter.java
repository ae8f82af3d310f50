/*
 * Shows every friend tag as a checkbox whose checked state mirrors the item's selected flag, and
 * reports user toggles to an optional OnTagSelectListener. Binding stores the adapter position in
 * the checkbox's tag so one shared listener can find the item, while addSelectedTag and
 * removeSelectedTag let outside code change selection by name and refresh only that row.
 */
package com.misalin.teabuddy.ui.adapter;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.friend.FriendTag;

public class AllFriendTagAdapter extends BaseQuickAdapter<FriendTag, BaseViewHolder> {

    private OnTagSelectListener onTagSelectListener;

    /**
     * One instance serves every row: it reads the row from the view tag set in convert, writes the
     * new state into the item first, then calls onSelect or onCancel with that position and the
     * tag name.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            int position = (Integer) buttonView.getTag();
            getItem(position).setSelected(isChecked);

            if (isChecked) {
                if (onTagSelectListener != null) {
                    onTagSelectListener.onSelect(position, getItem(position).name);
                }
            } else {
                if (onTagSelectListener != null) {
                    onTagSelectListener.onCancel(position, getItem(position).name);
                }
            }
        }
    };

    public AllFriendTagAdapter() {
        super(R.layout.item_all_friend_tag);
    }

    @Override
    protected void convert(BaseViewHolder helper, FriendTag friendTag) {
        CheckBox checkBox = helper.getView(R.id.checkbox_tag);

        checkBox.setText(friendTag.name);
        checkBox.setTag(helper.getAdapterPosition());
        // The listener is detached before setChecked so restoring a recycled view's state does not
        // fire onCheckedChanged and report a selection the user never made.
        checkBox.setOnCheckedChangeListener(null);

        if (friendTag.isSelected()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        checkBox.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * Selects only the first tag whose name matches and rebinds that row; because convert detaches
     * the listener before setChecked, this path does not call onSelect. A name with no match
     * changes nothing.
     */
    public void addSelectedTag(String name) {
        int size = getData().size();

        for (int i = 0; i < size; i++) {
            if (getItem(i).name.equals(name)) {
                getItem(i).setSelected(true);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Mirrors addSelectedTag by clearing the flag, and likewise does not call onCancel.
     */
    public void removeSelectedTag(String name) {
        int size = getData().size();

        for (int i = 0; i < size; i++) {
            if (getItem(i).name.equals(name)) {
                getItem(i).setSelected(false);
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void setOnTagSelectListener(OnTagSelectListener onTagSelectListener) {
        this.onTagSelectListener = onTagSelectListener;
    }

    public interface OnTagSelectListener {
        void onSelect(int position, String tagname);

        void onCancel(int position, String tagname);
    }
}
