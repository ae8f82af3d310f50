/*
 * Shows a message through ToastUtils.showToastDialog, always passing the stored context and the
 * fixed argument 2000.
 */
package com.misalin.teabuddy.ui.customViews;

import android.content.Context;

import com.misalin.teabuddy.utils.ToastUtils;

public class MyToastDialog {
    private Context context;

    public MyToastDialog(Context context) {
        this.context = context;
    }

    public void show(String content) {
        ToastUtils.showToastDialog(context, content, 2000);
    }
}
