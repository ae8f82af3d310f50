/*
 * Shows a dialog without title or frame, with a transparent window whose width, height and gravity
 * come from Builder. Callers chain Builder setters, then show() calls create(), which builds the
 * BaseDialog once and applies the size and gravity to its window; later calls reuse that dialog.
 * The generic B lets subclass builders return their own type from every setter.
 */
package com.xiaogetun.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialog;

/**
 * Dialog 基类: a dialog without title or frame whose content, size and position come from a
 * {@link Builder}.
 */
public class BaseDialog extends AppCompatDialog {

    public BaseDialog(Context context) {
        super(context);
        // The no-title feature has to be requested before any content is set; create() sets the
        // content only after this constructor has run.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Builds the dialog: set the content, then show() creates and shows it. Subclasses add their
     * own setters and return (B) this.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder> {

        private final Context mContext;
        private BaseDialog mDialog;
        private View mContentView;
        private int mGravity = Gravity.CENTER;
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        public Builder(Context context) {
            mContext = context;
        }

        public Context getContext() {
            return mContext;
        }

        public String getString(@StringRes int id) {
            return mContext.getString(id);
        }

        public B setContentView(@LayoutRes int layoutId) {
            // Inflating against a throwaway FrameLayout without attaching keeps the root's layout
            // width and height as LayoutParams. With no parent those params would be null and the
            // size would stay at wrap content.
            return setContentView(LayoutInflater.from(mContext).inflate(layoutId, new FrameLayout(mContext), false));
        }

        public B setContentView(View view) {
            mContentView = view;
            // When params exist they overwrite the width and height, so setWidth has to come after
            // setContentView to take effect.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                // The root's own layout size, until a later setter changes it.
                mWidth = params.width;
                mHeight = params.height;
            }
            return (B) this;
        }

        public <V extends View> V findViewById(int id) {
            // Needs setContentView first, since mContentView is null until then.
            return mContentView.findViewById(id);
        }

        public B setGravity(int gravity) {
            mGravity = gravity;
            return (B) this;
        }

        public B setWidth(int width) {
            mWidth = width;
            return (B) this;
        }

        /**
         * Creates the dialog once; later calls return the same one.
         */
        BaseDialog create() {
            if (mDialog != null) {
                return mDialog;
            }
            // show() and create() need content; without it they throw instead of showing an empty
            // window.
            if (mContentView == null) {
                throw new IllegalArgumentException("Dialog layout cannot be empty");
            }
            mDialog = new BaseDialog(mContext);
            mDialog.setContentView(mContentView);
            Window window = mDialog.getWindow();
            if (window != null) {
                // The transparent background replaces the default window frame, so only the
                // content's own background shows.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams params = window.getAttributes();
                // The width may be a pixel size or MATCH_PARENT or WRAP_CONTENT. The height has no
                // setter here and comes only from the content's layout params or the wrap default.
                params.width = mWidth;
                params.height = mHeight;
                params.gravity = mGravity;
                // The changed params apply only once they are set back on the window.
                window.setAttributes(params);
            }
            return mDialog;
        }

        public BaseDialog show() {
            BaseDialog dialog = create();
            dialog.show();
            return dialog;
        }

        public BaseDialog getDialog() {
            // Null until create() or show() has run.
            return mDialog;
        }

        public void dismiss() {
            // Before the first show() there is no dialog, so this does nothing.
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    }
}
