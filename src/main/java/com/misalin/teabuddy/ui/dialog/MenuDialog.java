/*
 * Builds a bottom sheet of text rows from string resources plus a cancel row, on top of
 * BaseDialog.Builder. setList rebuilds the rows and captures each row's index and text in its
 * click listener. Every row, and the cancel row, dismisses first and then calls the listener if
 * one is set. setListener can be called before or after setList, because the click handlers read
 * mListener only at click time.
 */
package com.misalin.teabuddy.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misalin.teabuddy.R;
import com.xiaogetun.base.BaseDialog;

/**
 * Bottom action sheet: one row per menu entry and a cancel row. A tap dismisses the sheet, then
 * reports the entry's position and text (or the cancel) to the listener.
 */
public final class MenuDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private OnListener mListener;
        private final LinearLayout mListLayout;

        /**
         * Full-width and pinned to the bottom; the cancel row is wired here, so it works even if
         * setList is never called.
         */
        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_menu);
            setGravity(Gravity.BOTTOM);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mListLayout = findViewById(R.id.ll_menu_list);
            findViewById(R.id.tv_menu_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mListener != null) {
                        mListener.onCancel(getDialog());
                    }
                }
            });
        }

        public Builder setList(int... ids) {
            // Clearing first means a second call replaces the rows rather than appending to them.
            mListLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (int i = 0; i < ids.length; i++) {
                // Copied into finals so each listener keeps its own index, e.g. the third id
                // reports position 2.
                final int position = i;
                final String text = getString(ids[i]);
                // Inflated against the list as parent but not attached, so the row gets the list's
                // layout params; addView attaches it below.
                TextView item = (TextView) inflater.inflate(R.layout.item_menu_dialog, mListLayout, false);
                item.setText(text);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (mListener != null) {
                            mListener.onSelected(getDialog(), position, text);
                        }
                    }
                });
                mListLayout.addView(item);
            }
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }
    }

    public interface OnListener {

        /**
         * object is the row's resolved string, not the resource id.
         */
        void onSelected(BaseDialog dialog, int position, Object object);

        void onCancel(BaseDialog dialog);
    }
}
