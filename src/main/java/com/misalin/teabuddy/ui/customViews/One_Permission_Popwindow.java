/*
 * Confirm popup over an activity: showPopwindow fills in the message and button labels, then
 * initUi wires the buttons, shows a PopupWindow centered over v's window and dims the activity to
 * half alpha. Every way out goes through closePopupWindow, which restores full alpha and
 * dismisses. The callback given to showPopwindow runs after the popup is closed.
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
import android.widget.TextView;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.utils.MyUtils;

/**
 * Centered confirm popup: a message with a confirm and a cancel button. Either button closes the
 * popup first; confirm then calls handleCallBackSure and cancel handleCallBackCancel.
 */
public class One_Permission_Popwindow {
    CallBackPayWindow callBackPayWindow;
    PopupWindow window;

    /**
     * Each call inflates a new layout, and initUi builds a new PopupWindow that replaces the
     * window field.
     */
    public void showPopwindow(Activity context, View v, String title, String sureText, String cancelText, CallBackPayWindow callBackPayWindow) {
        this.callBackPayWindow = callBackPayWindow;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindow = inflater.inflate(R.layout.popwindow_one_permission, null);
        ((TextView) popupWindow.findViewById(R.id.one_permission_title)).setText(title);
        TextView btn_sure = popupWindow.findViewById(R.id.one_permission_sure);
        TextView btn_cancel = popupWindow.findViewById(R.id.one_permission_cancel);
        btn_sure.setText(sureText);
        btn_cancel.setText(cancelText);
        initUi(context, popupWindow, v);
    }

    public void initUi(final Activity context, View popupWindow, View v) {
        popupWindow.findViewById(R.id.one_permission_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When MyUtils.isFastClick() returns true the tap is dropped and the popup stays
                // open.
                if (MyUtils.isFastClick()) {
                    return;
                }
                // Closing before the callback means the activity is back at full alpha when the
                // callback runs.
                closePopupWindow(context);
                if (callBackPayWindow != null) {
                    callBackPayWindow.handleCallBackSure();
                }
            }
        });
        popupWindow.findViewById(R.id.one_permission_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePopupWindow(context);
                if (callBackPayWindow != null) {
                    callBackPayWindow.handleCallBackCancel();
                }
            }
        });

        window = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置popupWindow以外区域点击消失
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Gravity.CENTER with no offset places the popup in the middle of the window that holds v.
        window.showAtLocation(v, Gravity.CENTER, 0, 0);
        // Dims the whole activity window behind the popup; closePopupWindow sets it back to 1.
        backgroundAlpha(0.5f, context);
        //popupWindow消失屏幕变为不透明
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Covers dismissals that bypass the buttons, such as a touch outside or the back
                // key, so the dim is still removed.
                closePopupWindow(context);
            }
        });
    }

    /**
     * 恢复布局透明度并关闭
     */
    public void closePopupWindow(Activity context) {
        // Alpha is reset even when window is already null, so repeated calls leave the activity
        // undimmed.
        backgroundAlpha(1f, context);
        if (window != null) {
            window.dismiss();
            window = null;
        }
    }

    public static void backgroundAlpha(float bgAlpha, Activity context) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // The attributes must be written back with setAttributes for the new alpha to take effect.
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }

    public interface CallBackPayWindow {
        /**
         * 确定
         */
        void handleCallBackSure();

        /**
         * 取消
         */
        void handleCallBackCancel();
    }
}
