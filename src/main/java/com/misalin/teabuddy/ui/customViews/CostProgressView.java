/*
 * Horizontal slider that draws a rounded track near the bottom, a bitmap thumb positioned by a 0–1
 * progress value, and a text label centred above the thumb. init sizes the paints in dp,
 * onSizeChanged fixes the track's usable x range so the thumb stays inside the view, and onDraw
 * recomputes the thumb rectangle on each frame. Dragging starts only on a down inside that
 * rectangle. Moves then map x back into progress, update the label and notify the listener with
 * isOnChanging true; setProgress notifies with false.
 */
package com.misalin.teabuddy.ui.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.R;

public class CostProgressView extends View {

    private OnProgressListener progressListener;

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.progressListener = onProgressListener;
    }


    public interface OnProgressListener {
        /**
         * isOnChanging is true for drag updates and false for values pushed in through
         * setProgress.
         */
        void onProgressing(float progress,boolean isOnChanging);
    }

    private float progress = 0;//进度值 范围0-1

    private int progressColor = Color.parseColor("#58AFAB");

    private Paint progressLinePaint;//进度线画笔
    private Paint bitmapPaint;//带圆形的进度条图标画笔
    private Paint textPaint;//进度文本画笔

    private int textColor = progressColor;//文字颜色

    private String progressText = "0";//进度值 范围0-1

    float density;

    Bitmap thumbBarImg;

    float width,height;
    float progressHeight;
    float thumbBarHeight,thumbBarWidth;

    float progressStartX,progressEndX;
    RectF thumbBarRect;

    public CostProgressView(Context context) {
        super(context);
        init();
    }

    public CostProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Set when a down lands on the thumb and cleared on up; progress changes on moves only while
     * it is set.
     */
    boolean isMoving;

    private void init() {
        density = getResources().getDisplayMetrics().density;
        progressHeight = 3 * density;
        // 20 dp square thumb; its half-width becomes the inset at each end of the track.
        thumbBarWidth = thumbBarHeight = 20*density;

        progressLinePaint = new Paint();
        progressLinePaint.setAntiAlias(true);
        progressLinePaint.setColor(progressColor);
        progressLinePaint.setStyle(Paint.Style.FILL);//进度条画笔
        progressLinePaint.setStrokeWidth(progressHeight);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(26*density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        changeSize();
    }

    private void changeSize(){
        // The insets keep the whole thumb on screen. With width 300 px and a 40 px thumb, progress
        // 0 puts the thumb centre at 20 and progress 1 puts it at 280.
        progressStartX = thumbBarWidth/2f;
        progressEndX = width-thumbBarWidth/2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Vertical centre of the thumb, placed so the thumb's bottom touches the view's bottom;
        // the track and text are laid out around it.
        float contentMoveToY = height-thumbBarHeight/2f;

        //画背景
        RectF progrressBar = new RectF(0f, contentMoveToY-progressHeight/2f, width, contentMoveToY + progressHeight/2f);
        // The track spans the full width, even though the thumb travels only between
        // progressStartX and progressEndX.
        canvas.drawRoundRect(progrressBar, progressHeight*0.5f,progressHeight*0.5f,progressLinePaint);

        //画带圆的进度条背景
        float progressX  = progressStartX+(progressEndX-progressStartX)*progress;
        thumbBarRect = new RectF(progressX-thumbBarWidth/2f, contentMoveToY-thumbBarHeight/2f, progressX + thumbBarWidth/2f, contentMoveToY + thumbBarHeight/2f);
        // thumbBarRect is stored here for onTouchEvent's hit test on the next down.
        canvas.drawBitmap(getThumbBarImg(),null,thumbBarRect,bitmapPaint);

        //画文本
        float textH = getTextHeight(progressText,textPaint);
        float textW = getTextWidth(progressText,textPaint);
        float offY = 2*density;
        float baseTextY = contentMoveToY-thumbBarHeight/2f-offY-textH/2f;
        float textX = progressX;
        float textX1 = progressX-textW/2f;
        // Clamps the centred label into the view. If it would start left of 0, it shifts right by
        // the overflow, so a 60 px label at x 20 moves its centre to 30.
        if(textX1<0){
            textX+=Math.abs(textX1);
        }
        float textX2 = textX+textW/2f;
        // Likewise shifts left by any amount past the right edge.
        if(textX2>width) {
            textX -= (textX2 - width);
        }
        textPaint.setColor(textColor);
        // drawText is given baseTextY + textH/2, which places the baseline offY above the top edge
        // of the thumb.
        canvas.drawText(progressText, textX, baseTextY+textH/2f, textPaint);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        switch (action){
            case MotionEvent.ACTION_DOWN:{
                LogUtils.e("Alan","按下");
                // Only a down inside the thumb drawn on the last frame starts a drag and consumes
                // the event. Other downs fall through to View's handling.
                if(thumbBarRect.contains(x,y)){
                    isMoving = true;
                    LogUtils.e("Alan"," 在内部");
                    return true;
                }
                LogUtils.e("Alan"," 在外部");
            }
            break;
            case MotionEvent.ACTION_UP:{
                isMoving = false;
                LogUtils.e("Alan"," 抬起");

            }
            break;
            case MotionEvent.ACTION_MOVE:{
                LogUtils.e("Alan"," 移动 "+isMoving);
                if(isMoving){
                    // Moves past either end of the track leave progress at its last value instead
                    // of clamping it.
                    if(x<progressStartX||x>progressEndX)return super.onTouchEvent(event);
                    progress = (x-progressStartX)/(progressEndX-progressStartX);
                    // Snaps values within 1% of either end so the slider can reach exactly 0 and
                    // 1. For example, x 22 with start 20 and end 280 gives about 0.0077, which is
                    // stored as 0.
                    if(progress<0.01){
                        progress = 0;
                    }else if(progress>0.99) {
                        progress = 1;
                    }
                    // The label shows the raw float, e.g. 0.5 becomes the text 0.5.
                    progressText = progress+"";
                    invalidate();
                    if(null!=progressListener)progressListener.onProgressing(progress,true);
                }
            }
            break;
        }
        return super.onTouchEvent(event);
    }

    private Bitmap getThumbBarImg() {
        // Decoded once on the first draw and cached for later frames.
        if (thumbBarImg == null) {
            thumbBarImg = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_eat);
        }
        return thumbBarImg;
    }

    private float getTextWidth(String text, Paint paint) {
        // Adds 2 dp of slack to the measured width used for edge clamping.
        return paint.measureText(text)+2*density;
    }

    private float getTextHeight(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        // Height of the glyphs actually in the text, so it varies with the characters drawn.
        return rect.height();
    }

    public void setProgress(float progress){
        // Stores the value without invalidating. The thumb moves on the next redraw, such as the
        // one setProgressText triggers.
        this.progress = progress;
        if(null!=progressListener)progressListener.onProgressing(progress,false);

    }
    public void setProgressText(String progressText){
        this.progressText = progressText;
        invalidate();
    }
}
