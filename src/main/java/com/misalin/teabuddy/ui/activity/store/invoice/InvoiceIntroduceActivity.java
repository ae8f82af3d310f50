/*
 * Shows a static invoice explanation screen from its layout with a transparent status bar; it
 * reads no extras and reacts to no clicks.
 */
package com.misalin.teabuddy.ui.activity.store.invoice;

import android.view.View;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;

public class InvoiceIntroduceActivity extends MyActivity {

    @Override
    protected void initView() {
        setStatusBarTransparent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invoice_introduce;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
    }
}
