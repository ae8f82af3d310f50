/*
 * Full-width, non-cancelable dialog that counts down from a given number of seconds, showing the
 * remaining time as mm:ss and as a CircleProgressView ring. A single Runnable on a main-looper
 * Handler drives each tick: it renders the current value, decrements it and reposts itself a
 * second later until the value passes zero, then calls the CountDownListener. reStartCountdown
 * sets the duration and starts over. dismiss, including its delayed variant and the exit button,
 * removes pending ticks first.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.misalin.teabuddy.R;
import com.vise.log.ViseLog;

public class CountDownDialog extends Dialog {
    Activity activity;
    FrameLayout view;
    TextView tv_time;
    TextView tv_tip;
    CircleProgressView progressView;

    int timeSecond;
    int currentTime;
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ViseLog.e("---- 倒计时：" + currentTime);
            tv_time.setText(formatTime());
            // The ring shows the fraction remaining as a percent, e.g. 2 of 3 seconds gives about
            // 66.7.
            progressView.setProgress(currentTime * 1.0f / timeSecond * 100.0f);
            currentTime--;
            // With timeSecond 3, the ticks show 3, 2, 1 and 0 a second apart. After 0 the value
            // becomes -1, no repost happens and onComplete fires once.
            if (currentTime >= 0) {
                handler.postDelayed(runnable, 1000);
            }
            if (currentTime < 0) {
                if (null != countDownListener) {
                    countDownListener.onComplete();
                }

            }
        }
    };
    private CountDownListener countDownListener;

    public CountDownDialog(Activity context) {
        super(context, R.style.MyDialog);
        setCancelable(false);
        this.activity = context;
        view = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.layout_count_down_dialog, null);
        progressView = view.findViewById(R.id.progress);
        tv_time = view.findViewById(R.id.tv_time);
        tv_tip = view.findViewById(R.id.tv_tip);
        view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
        WindowManager manager = activity.getWindowManager();
        Display d = manager.getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        // Only the width is changed; the height keeps the window's existing value.
        p.width = d.getWidth(); //宽度设置为屏幕
        getWindow().setAttributes(p);

    }

    public void setTip(String tip) {
        tv_tip.setText(tip);
    }

    @Override
    public void show() {
        super.show();
    }

    private void startCountdown() {
        currentTime = timeSecond;
        // Removing first keeps a restart from running two tick chains at once, which would
        // decrement twice per second.
        handler.removeCallbacks(runnable);
        // post rather than postDelayed, so the starting value is drawn right away.
        handler.post(runnable);
    }

    public void stopCountdown() {
        handler.removeCallbacks(runnable);
    }

    public void reStartCountdown(int timeSecond) {
        this.timeSecond = timeSecond;
        startCountdown();
    }

    public void dismiss(long delayedTime) {
        // Uses the same handler, so the dismissal runs on the main thread after delayedTime ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, delayedTime);
    }

    @Override
    public void dismiss() {
        // Pending ticks are cleared on dismiss.
        stopCountdown();
        super.dismiss();
    }

    private String formatTime() {
        // For example, 125 seconds gives 02:05.
        int miniutes = currentTime / 60;
        int seconds = currentTime % 60;
        return String.format("%02d:%02d", miniutes, seconds);
    }

    public void setCountDownListener(CountDownDialog.CountDownListener countDownListener) {
        this.countDownListener = countDownListener;
    }

    public interface CountDownListener {
        void onComplete();
    }
}
