/*
 * Shows a fixed tip layout in a dialog that back presses and outside touches cannot close. Its
 * btn_known button runs the caller's listener, which is not handed the dialog, so closing it
 * depends on code outside this class.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.misalin.teabuddy.R;

public class DeviceManagerTipDialog extends Dialog {
    Context context;
    View view;
    public DeviceManagerTipDialog(Context context, View.OnClickListener onClickListener) {
        super(context, R.style.MyDialog);
        setCancelable(false);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.layout_device_namager_tip_dialog,null);
        view.findViewById(R.id.btn_known).setOnClickListener(onClickListener);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
    }

    @Override
    public void show() {
        super.show();
    }
}
