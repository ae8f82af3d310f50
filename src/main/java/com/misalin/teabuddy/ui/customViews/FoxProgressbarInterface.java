/*
 * Shows one modal progress dialog with a spinning image and a message, and closes it again. Each
 * start method first calls stopProgressBar, then creates a fresh dialog that cannot be cancelled,
 * may start a one-second tick that closes it after about 30 s, shows it and starts the rotation.
 * stopProgressBar cancels the rotation, removes any pending tick and delayed reveal, resets the
 * count and dismisses a showing dialog. One Handler and one RotateAnimation serve every dialog the
 * instance opens.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.misalin.teabuddy.R;

/**
 * One instance holds one dialog at a time. Each start first stops the one before it.
 */
public class FoxProgressbarInterface {
    private Dialog dialog;
    View rootview;

    /**
     * The tick count, reset by each stop, so every start times out after about 30 s.
     */
    int process = 1;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, and all
     * posted runnables run on that thread.
     */
    final Handler writehandler = new Handler();


    // Ticks once per second and closes the progress dialog after about 30 ticks
    protected Runnable runnable = new Runnable() {
        @Override
        public void run() {

            // The first run is posted at once with process at 1; runs at 0 s through 29 s repost
            // and raise it to 31, so the run at 30 s takes the else branch.
            if (process <= 30) {
                writehandler.postDelayed(this, 1000);
                process++;
            } else {
                // stopProgressBar below sets process back to 1 through stopWaiting.
                process = 0;
                stopProgressBar();
                writehandler.removeCallbacks(runnable);
            }
        }
    };
    /**
     * Reveals the content hidden by startProgressBarDelayVisable, and does nothing once
     * stopProgressBar has cleared rootview.
     */
    private Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            if (rootview != null) {
                rootview.setVisibility(View.VISIBLE);
            }
        }
    };
    private ImageView wallet_bind_image;
    private RotateAnimation rotateAnimation;

    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : false;
    }

    public void startProgressBar(Context context, String comment, int delay) {
        stopProgressBar();
        dialog = new Dialog(context, R.style.myprocessstyle);
        // Only the sign of delay is used: a positive value arms the 30 s timeout, while zero or
        // less leaves the dialog up until stopProgressBar is called.
        if (delay > 0) {
            writehandler.post(runnable);
        }
        dialog.setContentView(R.layout.popupwindow_alert);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Any exception from show() is swallowed, and the view setup below still runs.
        try {
            dialog.show();
        } catch (Exception e) {

        }
        wallet_bind_image = (ImageView) dialog.findViewById(R.id.wallet_bind_image);
        TextView textView = (TextView) dialog.findViewById(R.id.wallet_sycn_comment);
        textView.setText(comment);
        startWaiting();
    }


    public void startProgressBar(Context context, String comment) {
        stopProgressBar();
        dialog = new Dialog(context, R.style.myprocessstyle);
        // This overload always arms the 30 s timeout.
        writehandler.post(runnable);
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
    }
    public void startProgressBarDelayVisable(Context context, String comment, int delay) {
        stopProgressBar();
        // The no-dim style and the invisible root keep the dialog unseen for delay milliseconds,
        // after which delayRunnable shows it; the 30 s timeout counts from now, not from the
        // reveal.
        dialog = new Dialog(context, R.style.myprocessstyle_no_dim);
        writehandler.post(runnable);
        dialog.setContentView(R.layout.popupwindow_alert);
        rootview = dialog.findViewById(R.id.rootview);
        rootview.setVisibility(View.INVISIBLE);
        writehandler.postDelayed(delayRunnable,delay);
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
    }

    public void stopProgressBar() {
        stopWaiting();
        rootview = null;
        // Drops a queued reveal so a stopped or replaced dialog's content is not shown later.
        writehandler.removeCallbacks(delayRunnable);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void initDots() {

    }

    private void setCurDot(int position) {


    }

    /**
     * Set and cleared by rotateAnimation's listener; read only by startWaiting.
     */
    private boolean isRotating = false;

    private void startWaiting() {

        // Built once per instance and reused for every dialog: one full turn around the image
        // centre per second, linear, repeating without end.
        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isRotating = true;

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isRotating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


        }
        // The listener sets isRotating and clears it when cancel() ends the animation. While it is
        // true, startAnimation is skipped unless the image does not yet carry the animation.
        if (!isRotating || wallet_bind_image.getAnimation() != rotateAnimation) {
            wallet_bind_image.startAnimation(rotateAnimation);
        }
    }

    private void stopWaiting() {
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        // Removing the tick here keeps a start without a timeout from inheriting the previous
        // dialog's countdown.
        writehandler.removeCallbacks(runnable);
        process = 1;

    }
}
