/*
 * Wraps any layout in a dialog, optionally sized to the full display. The view is inflated in the
 * constructor and attached in onCreate. findViewById searches that view directly, so callers can
 * look up children before the dialog is shown.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.misalin.teabuddy.R;

public class MyCommonDialog extends Dialog {

    Context context;
    private boolean fullScreen;

    public MyCommonDialog(Context context, int layoutId, boolean fullScreen, boolean isCanCancel) {
        super(context, R.style.MyDialog);
        this.fullScreen = fullScreen;
        setCancelable(isCanCancel);
        this.context = context;
        view = LayoutInflater.from(context).inflate(layoutId, null);
        // Tapping anywhere on the root view closes the dialog only when it was built as
        // cancelable.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCanCancel) dismiss();
            }
        });
    }

    /**
     * Variant that is never cancelable and has no tap handler on the root view.
     */
    public MyCommonDialog(Context context, int layoutId, boolean fullScreen) {
        super(context, R.style.MyDialog);
        this.fullScreen = fullScreen;
        setCancelable(false);
        this.context = context;
        view = LayoutInflater.from(context).inflate(layoutId, null);
    }

    @Override
    public <T extends View> T findViewById(int id) {
        return view.findViewById(id);
    }

    View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
        // When fullScreen is false, the window keeps the size given by the dialog style.
        if (fullScreen) {
            Display d = getWindow().getWindowManager().getDefaultDisplay();
            //获取屏幕宽、高用
            WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
            p.width = d.getWidth();   //宽度设置为屏幕
            p.height = d.getHeight();
            getWindow().setAttributes(p);
        }
    }


}
