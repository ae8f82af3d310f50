/*
 * Draws a ring-shaped progress indicator: a full background circle plus an arc that sweeps
 * clockwise from the top in proportion to a 0–100 percent value. Colours, ring thickness ratio and
 * an optional top-to-bottom gradient come from XML attributes in the two-argument constructor or
 * from setters. init prepares one stroke Paint that onDraw reuses for both the circle and the arc.
 * onMeasure forces a square, onSizeChanged builds the gradient for the current size, and
 * setProgress triggers a redraw.
 */
package com.misalin.teabuddy.ui.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.misalin.teabuddy.R;

public class CircleProgressView extends View {
    /**
     * Starts at 100, so a fresh view shows a full ring until setProgress is called.
     */
    private float progressPercent = 100;
    public static final int MAX = 100;
    public static final int WIDTH_RADIUS_RATIO = 8;
    private Paint mPaint;
    private RectF rectF;
    /**
     * 背景颜色
     */
    private int bgColor;
    /**
     * 进度颜色
     */
    private int progressColor;
    /**
     * 圆环宽度半径比值
     */
    private int radius;
    /**
     * 是否有渐变
     */
    private boolean isGradient;
    /**
     * 渐变颜色开始和结束
     */
    private int startColor, endColor;
    private LinearGradient gradient;

    public CircleProgressView(Context context) {
        super(context);
        init();
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //获取attr
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);
        bgColor = typedArray.getColor(R.styleable.CircleProgressView_cpBgColor, Color.LTGRAY);
        progressColor = typedArray.getColor(R.styleable.CircleProgressView_cpProgressColor, Color.GREEN);
        // Divisor for ring thickness: with ratio 8 the stroke is half the width divided by 8.
        radius = typedArray.getInt(R.styleable.CircleProgressView_cpWidthRadiusRatio, WIDTH_RADIUS_RATIO);
        isGradient = typedArray.getBoolean(R.styleable.CircleProgressView_cpIsGradient, false);
        startColor = typedArray.getColor(R.styleable.CircleProgressView_cpStartColor, Color.parseColor("#3A3D4E"));
        endColor = typedArray.getColor(R.styleable.CircleProgressView_cpEndColor, Color.parseColor("#475B80"));
        typedArray.recycle();

        init();
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        // Height is taken from the measured width, making the view square whatever height the
        // parent offered.
        int height = getMeasuredWidth();
        setMeasuredDimension(measuredWidth, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient runs vertically from the top edge (startColor) to the bottom (endColor)
        // along x = width. It is built only here, so start and end colours set later apply after
        // the next size change.
        gradient = new LinearGradient(getWidth(), 0, getWidth(), getHeight(), startColor, endColor, Shader.TileMode.MIRROR);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int halfWidth = getWidth() / 2;
        // Integer stroke width. For example, width 400 gives halfWidth 200 and, with ratio 8, a 25
        // px ring. The circle radius 200 - 12 = 188 keeps the stroke inside the view.
        int width = halfWidth / radius;
        //背景圆画笔
        mPaint.setShader(null);
        // Applies to both strokes. The shader was just cleared because this Paint may still carry
        // the gradient from the previous frame's arc.
        mPaint.setStrokeWidth(width);
        mPaint.setColor(bgColor);
        // Centring at (halfWidth, halfWidth) relies on the square size from onMeasure.
        canvas.drawCircle(halfWidth, halfWidth, halfWidth - width / 2, mPaint);

        //进度圆画笔
        if (rectF == null) {
            // Arc bounds are inset by half the stroke so the arc lines up with the background
            // ring. They are computed on the first draw and reused afterwards.
            rectF = new RectF(width / 2, width / 2,
                    2 * halfWidth - width / 2,
                    2 * halfWidth - width / 2);
        }
        if (isGradient)
            mPaint.setShader(gradient);
        else
            mPaint.setColor(progressColor);
        // Starts at -90° (12 o'clock) and sweeps 3.6° per percent, so 50 gives 180°, a half ring.
        // Round caps extend each end slightly.
        canvas.drawArc(rectF, -90, 3.6f * progressPercent, false, mPaint);
    }

    /**
     * 初始化数据
     */
    private void init() {
        // Stroke style with round caps: both shapes are outlines, and the ends of the arc are
        // rounded.
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setAntiAlias(true);
    }

    /**
     * 设置进度百分比
     *
     * @param progressPercent
     */
    public void setProgress(float progressPercent) {
        // Expects 0–100. invalidate schedules onDraw so the arc updates immediately.
        this.progressPercent = progressPercent;
        invalidate();
    }

    /**
     * Must be nonzero, since onDraw divides half the width by it. The value takes effect on the
     * next redraw.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void setGradient(boolean gradient) {
        isGradient = gradient;
    }
}
