/*
 * Draws a single line of text in a custom View and picks the largest font size that fits the
 * view's current bounds. Each size change in onSizeChanged, each setText(String) and each
 * setTextGravity re-runs calcuteFont. calcuteFont steps the TextPaint size one pixel at a time
 * against the measured text, stores the result in fontSize and reports it to the optional
 * listener. onDraw then places the text from the stored width, height and gravity. setText(String,
 * float) switches the automatic sizing off and uses the caller's size from then on.
 */
package com.misalin.teabuddy.ui.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.R;

/**
 * 不断调节字体大小，直到适合容器为止
 */
public class AutoFontSizeTextView extends View {
    /**
     * Values for gravity. onDraw honours Left and Right only when the view is wider than tall, and
     * Top and Bottom only when it is taller than wide; every other case is drawn centered.
     */
    public static final int Gravity_Top = 1;
    public static final int Gravity_Bottom = 2;
    public static final int Gravity_Right = 3;
    public static final int Gravity_Left = 4;
    public static final int Gravity_Center = 5;
    private int gravity = Gravity_Center;
    private int textColor = Color.BLACK;

    private String text = "";
    /**
     * Zero means no size has been computed yet, so calcuteFont seeds it from the view's short
     * side. After that, the last result is the starting point for the next calculation.
     */
    private float fontSize =0;
    private TextPaint mTextPaint;
    float density;
    float width;
    float height;
    /**
     * Cleared by setText(String, float). Nothing in this class sets it back to true, so from then
     * on calcuteFont only redraws.
     */
    boolean needCalcuteFontsize = true;
    public AutoFontSizeTextView(Context context) {
        super(context);
        init();
    }

    public AutoFontSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getIndexCount covers only the attributes actually set in XML, so unset ones keep the
        // field defaults above.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutoFontSizeTextView);
        int count = ta.getIndexCount();
        LogUtils.e("Alan"," TypedArray count:"+count);
        for (int i = 0; i < count; i++) {
            int attr = ta.getIndex(i);
            switch (attr) {
                case R.styleable.AutoFontSizeTextView_autoGravity:
                    this.gravity = ta.getInt(attr, Gravity_Center);
                    break;
                case R.styleable.AutoFontSizeTextView_autoText:
                    text = (String) ta.getText(attr);
                    break;
                case R.styleable.AutoFontSizeTextView_autoTextColor:
                    textColor = ta.getColor(R.styleable.AutoFontSizeTextView_autoTextColor, Color.BLACK);
                    break;
            }
        }
        // Runs after the attributes are parsed, so a color read from XML reaches the paint.
        init();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    private void init() {

        DisplayMetrics dm = getResources().getDisplayMetrics();
        density = dm.density;
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(textColor);
        mTextPaint.setStyle(Paint.Style.FILL);
        // With CENTER alignment, the x given to drawText is the text's horizontal middle, which is
        // why onDraw computes centers rather than left edges.
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }


    public void setTextColor(int color){
        textColor = color;
        mTextPaint.setColor(color);
        invalidate();
    }
    @Override
    protected void onSizeChanged( int w,  int h,  int oldw,  int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // These float copies, not getWidth or getHeight, are what calcuteFont and onDraw measure
        // against.
        width = w ;
        height = h ;
        calcuteFont();
    }

    /**
     * 改变text改变字体
     *
     * @param s
     */
    public float setText(String s) {
        text = s;
        // Returns the size calcuteFont settled on, or the fixed size if automatic sizing was
        // switched off.
        return calcuteFont();
    }

    /**
     * 改变text和字体，不用再次计算fontsize
     *
     * @param s
     * @param fontSize
     */
    public void setText(String s, float fontSize) {
        // Turns automatic sizing off for good, so later size changes and setText calls keep this
        // size.
        this.needCalcuteFontsize = false;
        text = s;
        this.fontSize = fontSize;
        mTextPaint.setTextSize(fontSize);
        invalidate();
    }

    public void setTextGravity(int gravity) {
        this.gravity = gravity;
        // Recomputes because gravity is part of the draw path, unlike setGravity, which only
        // stores the value for the next draw.
        calcuteFont();
    }

    /**
     * Fits the text along the view's long side first, then shrinks it if it overflows the short
     * side. The size moves one unit per step while remeasuring. Empty text measures 0 on both
     * axes, so no loop runs and the seed size stays.
     */
    private float calcuteFont() {
        if(!needCalcuteFontsize){
            invalidate();
            return fontSize;
        }
        if (width > height) {
            LogUtils.e("Alan", " 11111:");
            // For a 300×60 view the first size tried is 60.
            if (fontSize == 0) {
                fontSize = height;
            }
            mTextPaint.setTextSize(fontSize);
            float tempHeight = getTextHeight(text, mTextPaint);
            if (tempHeight > height) {//字体太大了，变小
                while (getTextHeight(text, mTextPaint) > height) {
                    mTextPaint.setTextSize(--fontSize);
                }
            } else if (tempHeight > 0 && tempHeight < height) {//字体小了，变大
                while (getTextHeight(text, mTextPaint) < height) {
                    mTextPaint.setTextSize(++fontSize);
                }
                mTextPaint.setTextSize(--fontSize);
            }
            //height 调整到合理的fontsize之后，检测是否超过宽度width，超过的话，变小
            if (getTextWidth(text, mTextPaint) > width) {
                while (getTextWidth(text, mTextPaint) > width) {
                    mTextPaint.setTextSize(--fontSize);
                }
            }
        } else {
            // Tall or square view: the same steps as above with the roles of width and height
            // swapped.
            if (fontSize == 0) {
                fontSize = width;
            }
            mTextPaint.setTextSize(fontSize);
            float tempWidth = getTextWidth(text, mTextPaint);
            if (tempWidth > width) {//字体太大了，变小
                while (getTextWidth(text, mTextPaint) > width) {
                    mTextPaint.setTextSize(--fontSize);
                }
            } else if (tempWidth > 0 && tempWidth < width) {//字体小了，变大
                while (getTextWidth(text, mTextPaint) < width) {
                    mTextPaint.setTextSize(++fontSize);
                }
                mTextPaint.setTextSize(--fontSize);
            }
            //width 调整到合理的fontsize之后，检测是否超过高度height，超过的话，变小
            if (getTextHeight(text, mTextPaint) > height) {
                while (getTextHeight(text, mTextPaint) > height) {
                    mTextPaint.setTextSize(--fontSize);
                }
            }
        }
        // Both a redraw and the listener fire after every completed calculation, even when the
        // size did not change.
        invalidate();
        if(fontSizeChangedListener!=null){
            fontSizeChangedListener.onFontSizeChanged(fontSize);
        }
        return fontSize;
    }

    @Override
    protected void onDraw( Canvas canvas) {
        super.onDraw(canvas);
        float startX = 0;
        float startY = 0;
        // widthF is the advance width used to pin the text to the left or right edge. texth is the
        // tight bounds height used for top or bottom placement.
        float widthF = getTextWidth(text, mTextPaint);
        float heightF = getTextHeight(text, mTextPaint);
        Rect rect = new Rect();
        mTextPaint.getTextBounds(text, 0, text.length(), rect);
        float texth = rect.height();
        switch (gravity) {
            case Gravity_Center://靠中
                if (width > height) {
                    startX = width / 2.f;
                } else {
                    startX = width / 2.f;
                }
                startY = height / 2.f;
                break;
            case Gravity_Bottom://靠下
                if (width > height) {
                    startX = width / 2.f;
                    startY = height / 2.f;
                } else {
                    startX = width / 2.f;
                    startY = height - texth / 2.f;
                }
                break;
            case Gravity_Top://靠上
                if (width > height) {
                    startX = width / 2.f;
                    startY = height / 2.f;
                } else {
                    startX = width / 2.f;
                    startY = texth / 2.f;
                }
                break;
            case Gravity_Left://靠左
                if (width > height) {
                    // Centering at half the text width puts the left edge of the text at x = 0.
                    startX = widthF / 2.f;
                    startY = height / 2.f;
                } else {
                    startX = width / 2.f;
                    startY = height / 2.f;
                }
                break;
            case Gravity_Right://靠右
                if (width > height) {
                    // Puts the right edge of the text exactly at the view's right side.
                    startX = width - widthF / 2.f;
                    startY = height / 2.f;
                } else {
                    startX = width / 2.f;
                    startY = height / 2.f;
                }
                break;
        }

        mTextPaint.setColor(textColor);
        drawText(canvas,mTextPaint,text,startX,startY);
    }

    private float getTextWidth(String text,Paint paint) {
        float width = paint.measureText(text);
        return width;
    }

    private float getTextHeight(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        float height = rect.height();
        return height;
    }


    private void drawText(Canvas canvas, Paint paint, String text, float x, float y) {

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float bottomGap=Math.abs(fontMetrics.bottom-fontMetrics.descent);
        // y is the wanted vertical middle. The baseline is moved down by the center-to-baseline
        // offset plus the gap between descent and bottom.
        canvas.drawText(text, x, y+getBaselineToCenterY(paint)+bottomGap, paint);
    }

    public float getBaselineToCenterY(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // 计算文字高度
        float fontHeight = metrics.descent - metrics.ascent;
        // Offset from the vertical middle of ascent-to-descent down to the baseline. For example,
        // ascent −40 and descent 10 give 50/2 − 10 = 15.
        return fontHeight / 2 - metrics.descent;
    }

    public interface FontSizeChangedListener{
        void onFontSizeChanged(float fontSize);
    }

    /**
     * Optional. Receives each size computed by calcuteFont, but not sizes given through
     * setText(String, float).
     */
    private FontSizeChangedListener fontSizeChangedListener;
    public void setFontSizeChangedListener(FontSizeChangedListener listener){
        fontSizeChangedListener = listener;
    }
}
