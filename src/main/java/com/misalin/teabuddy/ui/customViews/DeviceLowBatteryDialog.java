/*
 * Builds a warning dialog that cannot be cancelled, whose message is the device_low_battery_tip
 * string formatted with the given battery text. The btn_known button, which dismisses it, is its
 * only way to close.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misalin.teabuddy.R;

public class DeviceLowBatteryDialog extends Dialog implements View.OnClickListener {
    Context context;
    View view;

    public DeviceLowBatteryDialog(Context context, String battery) {
        super(context, R.style.MyDialog_2);
        setCancelable(false);
        this.context = context;
        // Inflated with no parent in the constructor so the message can be set before showing;
        // onCreate, which runs on first show, attaches it as content.
        view = LayoutInflater.from(context).inflate(R.layout.layout_low_battery_dialog,null);
        TextView tv_content = view.findViewById(R.id.tv_content);
        tv_content.setText(String.format(context.getString(R.string.device_low_battery_tip),battery));
        view.findViewById(R.id.btn_known).setOnClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_known:
                dismiss();
                break;
        }

    }
}
