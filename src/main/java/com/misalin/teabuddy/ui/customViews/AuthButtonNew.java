/*
 * Verification-code button with two looks given by the caller: setNormalStyle and
 * setCountdownStyle store background, text color and label, and setToNormal or setToCountdown
 * apply them. setToCountdown starts a 60-second CountDownTimer that rewrites the label each tick
 * and calls setToNormal when it finishes. The single timer field is cancelled when the count
 * restarts, on setToNormal and when the view leaves its window.
 */
package com.misalin.teabuddy.ui.customViews;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Button for requesting a verification code. In the normal style it shows its label and can be
 * tapped; setToCountdown switches to the countdown style and counts 60 seconds down ("59s"),
 * staying disabled until it returns to normal on its own.
 */
public class AuthButtonNew extends AppCompatTextView {

    private static final int COUNTDOWN_SECONDS = 60;

    private int normalBg;
    private int normalTextColor;
    private String normalText;
    private int countdownBg;
    private int countdownTextColor;
    private CountDownTimer timer;

    public AuthButtonNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setNormalStyle(int backgroundRes, int textColor, String text) {
        this.normalBg = backgroundRes;
        this.normalTextColor = textColor;
        this.normalText = text;
    }

    public void setCountdownStyle(int backgroundRes, int textColor) {
        this.countdownBg = backgroundRes;
        this.countdownTextColor = textColor;
    }

    public void setToNormal() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // A resource id of 0 means no normal background was given, so the current background is
        // kept; countdownBg works the same way.
        if (normalBg != 0) {
            setBackgroundResource(normalBg);
        }
        setTextColor(normalTextColor);
        setText(normalText);
        setEnabled(true);
    }

    public void setToCountdown() {
        if (timer != null) {
            // Cancelling the old timer stops two timers from writing the label at once when this
            // is called again mid-count.
            timer.cancel();
        }
        if (countdownBg != 0) {
            setBackgroundResource(countdownBg);
        }
        setTextColor(countdownTextColor);
        setEnabled(false);
        // Shows the full count at once instead of waiting for the first tick.
        setText(COUNTDOWN_SECONDS + "s");
        timer = new CountDownTimer(COUNTDOWN_SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 58,990 ms left gives (58,990 + 999) / 1000 = 59, so
                // the label reads 59s rather than 58s.
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // Cleared first so setToNormal finds no timer to cancel.
                timer = null;
                setToNormal();
            }
        };
        timer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
