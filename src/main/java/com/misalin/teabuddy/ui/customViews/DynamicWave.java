/*
 * Animated fill view: each onDraw builds a closed path from the bottom-left corner, along a sine
 * curve of fixed dp amplitude around the surface line, to the bottom-right corner, and fills it.
 * It then shifts offset and asks for the next frame. The setters only store a value and
 * invalidate, so changes show on the next frame.
 */
package com.misalin.teabuddy.ui.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Moving water surface: a sine wave that scrolls sideways, filled down to the bottom of the view.
 * The surface sits at waveHeight (a fraction of the view height, measured from the bottom), and
 * cycleFactorW sets how many wave periods fit across the width.
 */
public class DynamicWave extends View {

    private static final int WAVE_AMPLITUDE_DP = 4;
    private static final int OFFSET_STEP_DP = 2;

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private float waveHeight = 0.5f;
    private float cycleFactorW = 1;
    private float offset;
    private final float amplitude;
    private final float offsetStep;

    public DynamicWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Amplitude and step are converted from dp once, so the wave keeps the same physical size
        // on any screen density.
        amplitude = WAVE_AMPLITUDE_DP * density;
        offsetStep = OFFSET_STEP_DP * density;
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setColor(0x68FFFFFF);
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
        invalidate();
    }

    public void setWaveHeight(float waveHeight) {
        this.waveHeight = waveHeight;
        invalidate();
    }

    public void setCycleFactorW(float cycleFactorW) {
        this.cycleFactorW = cycleFactorW;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // A zero size is skipped; width is also a divisor below.
        if (width == 0 || height == 0) {
            return;
        }
        // Example: height 200 and waveHeight 0.3 give surface y = 140, which is 60 px above the
        // bottom.
        float surface = height * (1 - waveHeight);
        // The period in pixels is width / cycleFactorW: width 400 with factor 2 gives a 200 px
        // wave.
        double omega = 2 * Math.PI * cycleFactorW / width;
        wavePath.reset();
        wavePath.moveTo(0, height);
        for (int x = 0; x <= width; x++) {
            float y = (float) (amplitude * Math.sin(omega * (x + offset)) + surface);
            wavePath.lineTo(x, y);
        }
        wavePath.lineTo(width, height);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);

        // The next frame is scheduled only while the view is shown, so the loop stops when it is
        // hidden and restarts with the next draw.
        if (isShown()) {
            offset = (offset + offsetStep) % width;
            postInvalidateOnAnimation();
        }
    }
}
