package com.xiaogetun.base;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * DialogFragment 基类: hosts a {@link BaseDialog}, so the dialog follows the activity's life.
 */
public class BaseDialogFragment extends DialogFragment {

    private BaseDialog mDialog;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (mDialog != null) {
            return mDialog;
        }
        // Recreated by the system without its builder: nothing to show.
        dismissAllowingStateLoss();
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * A {@link BaseDialog.Builder} whose show() shows the dialog through a BaseDialogFragment.
     */
    public static class Builder<B extends Builder> extends BaseDialog.Builder<B> {

        private final FragmentActivity mActivity;
        private BaseDialogFragment mDialogFragment;

        public Builder(FragmentActivity activity) {
            super(activity);
            mActivity = activity;
        }

        @Override
        public BaseDialog show() {
            BaseDialog dialog = create();
            mDialogFragment = new BaseDialogFragment();
            mDialogFragment.mDialog = dialog;
            mDialogFragment.show(mActivity.getSupportFragmentManager(), getClass().getName());
            return dialog;
        }

        @Override
        public void dismiss() {
            if (mDialogFragment != null) {
                mDialogFragment.dismissAllowingStateLoss();
            } else {
                super.dismiss();
            }
        }
    }
}
