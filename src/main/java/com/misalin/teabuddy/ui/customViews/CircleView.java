/*
 * Square outline view set up with an antialiased, one-dp black stroke. It records its size in
 * onSizeChanged, but onDraw only defers to View, so nothing beyond the background is painted.
 */
package com.misalin.teabuddy.ui.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {

    Paint paint;
    float width, height;

    float lineWidth;

    public CircleView(Context context) {
        super(context);
        init();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // One density-independent pixel converted to pixels, e.g. 3 px at density 3.
        lineWidth = getResources().getDisplayMetrics().density * 1;
        paint.setStrokeWidth(lineWidth);
        paint.setColor(Color.BLACK);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes a single spec for both axes so the result is square. The choice compares
        // dimensions from the previous measure pass; on the first pass both are 0, so the height
        // spec is used.
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        int miniWH = Math.min(height, width);
        if (miniWH == height) {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
