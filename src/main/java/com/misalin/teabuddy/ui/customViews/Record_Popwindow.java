/*
 * Runs a countdown popup around a recording that the caller performs; this class only signals
 * start and stop through its callback and keeps time. recording, leftSecond and the pending
 * countRunnable on handler form the shared state: startRecord sets them up and stopRecord tears
 * them down. Every close path calls stopRecord before closePopupWindow, so the stop callback comes
 * before the window goes away.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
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
 * Centered recording popup for one voice entry. Tapping the button starts recording (start
 * callback) and counts the given seconds down; tapping again, running out of time or closing the
 * popup stops it (stop callback).
 */
public class Record_Popwindow {
    CallBackPayWindow callBackPayWindow;
    private Activity context;
    PopupWindow window;
    TextView tv_record_time, tv_record_tip, btn_record;
    DynamicWave record_wave;
    /**
     * Limit in seconds from showPopwindow; the first label and each countdown start from it.
     */
    int maxSecond;
    int leftSecond;
    boolean recording;
    /**
     * Built with the looper of the thread that creates the popup object, so ticks run on that
     * thread.
     */
    final Handler handler = new Handler();

    /**
     * One tick per second: with maxSecond 3 the label goes 3s, 2s, 1s, 0s, and on the third tick
     * recording stops and the popup closes.
     */
    private final Runnable countRunnable = new Runnable() {
        @Override
        public void run() {
            leftSecond--;
            tv_record_time.setText(leftSecond + "s");
            if (leftSecond <= 0) {
                stopRecord();
                closePopupWindow(context);
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public void showPopwindow(Activity context, View v, CallBackPayWindow callBackPayWindow, int second) {
        this.callBackPayWindow = callBackPayWindow;
        this.context = context;
        this.maxSecond = second;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popwindow_record, null);
        initUi(context, view, v);
    }

    public void initUi(final Activity context, View popupWindow, View v) {
        tv_record_time = popupWindow.findViewById(R.id.tv_record_time);
        tv_record_tip = popupWindow.findViewById(R.id.tv_record_tip);
        btn_record = popupWindow.findViewById(R.id.btn_record);
        record_wave = popupWindow.findViewById(R.id.record_wave);
        record_wave.setWaveColor(0x682A8C5A);
        record_wave.setCycleFactorW(2);
        record_wave.setVisibility(View.INVISIBLE);
        tv_record_time.setText(maxSecond + "s");
        tv_record_tip.setText(String.format(context.getString(R.string.ui_record_tip), maxSecond));
        btn_record.setText(context.getString(R.string.ui_record_start));

        btn_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that MyUtils.isFastClick rejects are ignored.
                if (MyUtils.isFastClick()) {
                    return;
                }
                // The same button starts recording and, once recording, stops it and closes the
                // popup.
                if (recording) {
                    stopRecord();
                    closePopupWindow(context);
                } else {
                    startRecord();
                }
            }
        });

        window = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置popupWindow以外区域点击消失
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.showAtLocation(v, Gravity.CENTER, 0, 0);
        backgroundAlpha(0.5f, context);
        //popupWindow消失屏幕变为不透明
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing while recording keeps what was recorded so far
                stopRecord();
                closePopupWindow(context);
            }
        });
    }

    private void startRecord() {
        recording = true;
        leftSecond = maxSecond;
        btn_record.setText(context.getString(R.string.ui_record_stop));
        record_wave.setVisibility(View.VISIBLE);
        if (callBackPayWindow != null) {
            callBackPayWindow.handleCallBackPayWindowFromStart("");
        }
        // The first tick comes one second after the start callback has fired.
        handler.postDelayed(countRunnable, 1000);
    }

    private void stopRecord() {
        // Cleared before the recording check, so a pending tick is removed even when idle.
        handler.removeCallbacks(countRunnable);
        // Prevents a second stop callback: after the button or countdown has stopped, the call
        // from onDismiss returns here.
        if (!recording) {
            return;
        }
        recording = false;
        record_wave.setVisibility(View.INVISIBLE);
        if (callBackPayWindow != null) {
            callBackPayWindow.handleCallBackPayWindowFromStop("");
        }
    }

    /**
     * 恢复布局透明度并关闭
     */
    public void closePopupWindow(Activity context) {
        backgroundAlpha(1f, context);
        if (window != null) {
            PopupWindow w = window;
            // window is nulled before dismiss so the dismiss listener's call back into this method
            // only resets the alpha.
            window = null;
            w.dismiss();
        }
    }

    public static void backgroundAlpha(float bgAlpha, Activity context) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }

    /**
     * This class passes an empty string to both methods.
     */
    public interface CallBackPayWindow {
        void handleCallBackPayWindowFromStop(String url);

        void handleCallBackPayWindowFromStart(String url);
    }
}
