package com.misalin.teabuddy.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.misalin.teabuddy.App;
import com.misalin.teabuddy.object.PaofaDetailInfo;

/**
 * The change-tea countdown of the brewing method on the device. When a method is applied, its
 * hc_remind (minutes) starts a countdown; while it runs, the leaves in the pot belong to that
 * method, and brewing again or switching methods asks the user to change the leaves first.
 */
public class PaofaCountdownHelper {

    private final App application;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean inCountdown;

    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            inCountdown = false;
        }
    };

    public PaofaCountdownHelper(App application) {
        this.application = application;
    }

    public boolean inCountdownProgress() {
        return inCountdown;
    }

    /**
     * Restarts the countdown for the method the device now holds. A method without a positive
     * hc_remind has no countdown.
     */
    public void checkPaofa() {
        handler.removeCallbacks(finishRunnable);
        inCountdown = false;
        PaofaDetailInfo info = application.bleDevice.paofaDetailInfo;
        if (info == null || TextUtils.isEmpty(info.hc_remind) || !TextUtils.isDigitsOnly(info.hc_remind)) {
            return;
        }
        long minutes = Long.parseLong(info.hc_remind);
        if (minutes <= 0) {
            return;
        }
        inCountdown = true;
        handler.postDelayed(finishRunnable, minutes * 60 * 1000);
    }
}
