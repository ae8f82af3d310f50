package com.misalin.teabuddy.ui.customViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.misalin.teabuddy.R;

/**
 * A short success or failure notice in a small dialog. It closes by itself after SHOW_TIME ms and
 * then calls the callback, if one was given.
 */
public class FoxToastInterface {

    private static final int SHOW_TIME = 1500;

    private Dialog dialog;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface FoxToastCallback {
        void toastCloseCallbak();
    }

    public void startProgressBar(boolean success, Context context, String text, final FoxToastCallback callback) {
        dialog = new Dialog(context, R.style.myprocessstyle_no_dim);
        dialog.setContentView(R.layout.layout_core_fox_toast);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        ImageView icon = dialog.findViewById(R.id.iv_core_toast_icon);
        icon.setImageResource(success ? R.drawable.icon_core_toast_success : R.drawable.icon_core_toast_fail);
        TextView textView = dialog.findViewById(R.id.tv_core_toast_text);
        textView.setText(text);
        // A failed show, for example on a closing activity, is swallowed; the callback still runs.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.toastCloseCallbak();
                }
            }
        }, SHOW_TIME);
    }
}
