/*
 * Blocking progress dialog with a spinning image and a per-second timeout count. startProgressBar
 * shows the dialog, starts the rotation and posts runnable; runnable increments process each
 * second and, at the limit, calls stopWaiting and then the callback. stopProgressBar calls the
 * same stopWaiting, which removes the pending runnable, so stopping before the limit means the
 * callback never runs.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.misalin.teabuddy.R;

/**
 * Progress dialog with a timeout: after the given number of seconds without stopProgressBar the
 * callback fires (the dialog stays until the caller stops it).
 */
public class FoxProgressbarInterfaceHot {
    private Dialog dialog;
    private int timeoutSeconds;
    private int process;
    private FoxHotCallback callback;
    private ImageView wallet_bind_image;
    private RotateAnimation rotateAnimation;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * this object.
     */
    final Handler writehandler = new Handler();

    // Ticks once per second until the limit, then reports the timeout
    protected Runnable runnable = new Runnable() {
        @Override
        public void run() {
            process++;
            // With seconds 3, the ticks at 1 s and 2 s repost and the tick at 3 s times out;
            // seconds of 1 or less time out at the first tick.
            if (process < timeoutSeconds) {
                writehandler.postDelayed(this, 1000);
            } else {
                stopWaiting();
                if (callback != null) {
                    callback.foxhotCallback();
                }
            }
        }
    };

    public interface FoxHotCallback {
        void foxhotCallback();
    }

    public void startProgressBar(Context context, String comment, int seconds, FoxHotCallback callback) {
        this.callback = callback;
        this.timeoutSeconds = seconds;
        // process is reset so a repeated start counts from zero again.
        this.process = 0;
        dialog = new Dialog(context, R.style.myprocessstyle);
        dialog.setContentView(R.layout.popupwindow_alert);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        try {
            dialog.show();
        } catch (Exception e) {

        }
        wallet_bind_image = (ImageView) dialog.findViewById(R.id.wallet_bind_image);
        TextView textView = (TextView) dialog.findViewById(R.id.wallet_sycn_comment);
        textView.setText(comment);
        startWaiting();
        writehandler.postDelayed(runnable, 1000);
    }

    public void stopProgressBar() {
        stopWaiting();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void startWaiting() {
        // Built once and reused by later starts: a full turn per second, repeating, at constant
        // speed.
        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
        }
        wallet_bind_image.startAnimation(rotateAnimation);
    }

    private void stopWaiting() {
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        writehandler.removeCallbacks(runnable);
    }
}
