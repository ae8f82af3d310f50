/*
 * Adds ButterKnife binding to the base dialog builder, so annotated fields of a subclass builder
 * are bound to the content view whenever one is set.
 */
package com.misalin.teabuddy.base;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.xiaogetun.base.BaseDialogFragment;

public final class MyDialogFragment {

    /**
     * 绑定 ButterKnife 的对话框构建器
     */
    public static class Builder<B extends Builder> extends BaseDialogFragment.Builder<B> {

        public Builder(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public B setContentView(View view) {
            // Binding happens before the view goes to the base builder, so the bound fields are
            // already set when it is set as content.
            ButterKnife.bind(this, view);
            return super.setContentView(view);
        }

    }

}
