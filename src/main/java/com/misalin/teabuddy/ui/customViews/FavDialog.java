/*
 * Shows the layout_favdialog layout in a dialog that the back button or a touch outside can close;
 * the view is inflated in the constructor and set as content in onCreate.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.misalin.teabuddy.R;

public class FavDialog extends Dialog {
    Context context;
    View view;
    public FavDialog(Context context) {
        super(context, R.style.MyDialog);
        setCancelable(true);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.layout_favdialog,null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
    }
}
