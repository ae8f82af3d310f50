/*
 * Builds a two-button message dialog on BaseDialog.Builder. The constructor binds the four text
 * views and makes the builder itself the click handler of both buttons. The setters only change
 * text or visibility, and each returns the builder for chaining. onClick dismisses the dialog,
 * then tells the listener which button was pressed.
 */
package com.misalin.teabuddy.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.misalin.teabuddy.R;
import com.xiaogetun.base.BaseDialog;

/**
 * Message dialog: an optional title, the message, and cancel and confirm buttons. Either button
 * dismisses the dialog before reporting to the listener.
 */
public final class MessageDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> implements View.OnClickListener {

        private OnListener mListener;
        private final TextView mTitleView;
        private final TextView mMessageView;
        private final TextView mCancelView;
        private final TextView mConfirmView;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_message);
            mTitleView = findViewById(R.id.tv_message_title);
            mMessageView = findViewById(R.id.tv_message_message);
            mCancelView = findViewById(R.id.tv_message_cancel);
            mConfirmView = findViewById(R.id.tv_message_confirm);
            // Both buttons share onClick, which tells them apart by reference.
            mCancelView.setOnClickListener(this);
            mConfirmView.setOnClickListener(this);
        }

        /**
         * An empty title hides the title line.
         */
        public Builder setTitle(CharSequence text) {
            mTitleView.setText(text);
            mTitleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            return this;
        }

        public Builder setMessage(CharSequence text) {
            mMessageView.setText(text);
            return this;
        }

        /**
         * Only the cancel text has a setter in this class; the confirm label is never set here.
         */
        public Builder setCancel(@StringRes int id) {
            mCancelView.setText(getString(id));
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View v) {
            // Dismissing comes before the null check, so the dialog closes even when no listener
            // is set.
            dismiss();
            if (mListener == null) {
                return;
            }
            // Views are compared by reference; a click from any other view only dismisses the
            // dialog.
            if (v == mConfirmView) {
                mListener.onConfirm(getDialog());
            } else if (v == mCancelView) {
                mListener.onCancel(getDialog());
            }
        }
    }

    public interface OnListener {

        void onConfirm(BaseDialog dialog);

        void onCancel(BaseDialog dialog);
    }
}
