/*
 * Shows a full-width bottom sheet offering camera, album or cancel, and reports the choice through
 * CallBackPayWindow after closing the sheet.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.utils.MyUtils;

/**
 * Bottom sheet for picking a picture: take a photo, choose from the album, or cancel. Each choice
 * closes the sheet and then calls its callback method.
 */
public class SZ_PayPopwindow_Avar {
    /**
     * Must be non-null: the camera and album taps call it without a check.
     */
    CallBackPayWindow callBackPayWindow;
    PopupWindow window;

    public void showPopwindow(Activity context, View v, CallBackPayWindow callBackPayWindow) {
        this.callBackPayWindow = callBackPayWindow;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindow = inflater.inflate(R.layout.popwindow_select_avar, null);
        initUi(context, popupWindow, v);
    }

    public void initUi(final Activity context, View popupWindow, View v) {
        popupWindow.findViewById(R.id.avar_camera_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera and album rows ignore taps MyUtils.isFastClick rejects; cancel always
                // closes.
                if (MyUtils.isFastClick()) {
                    return;
                }
                // Closing first dismisses the sheet and restores full opacity before the callback
                // runs.
                closePopupWindow(context);
                callBackPayWindow.handleCallBackPayWindowFromCamara();
            }
        });
        popupWindow.findViewById(R.id.avar_lib_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyUtils.isFastClick()) {
                    return;
                }
                closePopupWindow(context);
                callBackPayWindow.handleCallBackPayWindowFromLib();
            }
        });
        popupWindow.findViewById(R.id.avar_cancel_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePopupWindow(context);
            }
        });

        // Full screen width and content height, anchored to the bottom edge below.
        window = new PopupWindow(popupWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置popupWindow以外区域点击消失
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Shows and hides with mypopwindow_anim_style.
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // Dims the activity to 0.6 while the sheet is visible.
        backgroundAlpha(0.6f, context);
        //popupWindow消失屏幕变为不透明
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Outside taps and back dismiss the window directly, so this listener restores the
                // activity's opacity.
                closePopupWindow(context);
            }
        });
    }

    /**
     * 恢复布局透明度并关闭
     */
    public void closePopupWindow(Activity context) {
        // Runs before the null check, so opacity is restored even when the window is already gone.
        backgroundAlpha(1f, context);
        if (window != null) {
            window.dismiss();
            window = null;
        }
    }

    /**
     * Sets the alpha of the activity's own window.
     */
    public static void backgroundAlpha(float bgAlpha, Activity context) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }

    public interface CallBackPayWindow {
        void handleCallBackPayWindowFromCamara();

        void handleCallBackPayWindowFromLib();
    }
}
