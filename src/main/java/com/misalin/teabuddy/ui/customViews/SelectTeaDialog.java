/*
 * Offers two choices, btn_mode_0 and btn_mode_1, and sends both clicks to the listener the caller
 * supplies, which tells them apart by view id. The view is inflated in the constructor and
 * attached in onCreate.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.misalin.teabuddy.R;

public class SelectTeaDialog extends Dialog{
    Context context;
    View view;

    public SelectTeaDialog(Context context, View.OnClickListener onClickListener) {
        super(context, R.style.MyDialog);

        setCancelable(true);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.layout_select_tea_dialog, null);

        // Looked up as plain View because only a click listener is attached.
        View btn_mode_0 = view.findViewById(R.id.btn_mode_0);
        View btn_mode_1 = view.findViewById(R.id.btn_mode_1);

        btn_mode_0.setOnClickListener(onClickListener);
        btn_mode_1.setOnClickListener(onClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
    }
}
