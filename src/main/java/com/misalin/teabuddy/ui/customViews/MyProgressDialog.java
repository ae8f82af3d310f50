/*
 * Keeps a text and a delay, and forwards show and dismiss to a FoxProgressbarInterface created in
 * the constructor.
 */
package com.misalin.teabuddy.ui.customViews;

import android.content.Context;

public class MyProgressDialog {
    Context context;
    FoxProgressbarInterface dialog;

    public MyProgressDialog(Context context, String text, int delayVisibleDuration) {
        this.delayVisibleDuration = delayVisibleDuration;
        this.context = context;
        dialog = new FoxProgressbarInterface();
        this.content = text;
    }

    String content;
    int delayVisibleDuration;

    public void show() {
        if (dialog != null) {
            // A positive delay uses the delayed-visible start; zero or a negative value shows the
            // bar at once.
            if (delayVisibleDuration > 0) {
                dialog.startProgressBarDelayVisable(context, content, delayVisibleDuration);
            } else {
                dialog.startProgressBar(context, content);
            }
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.stopProgressBar();
        }
    }
}
