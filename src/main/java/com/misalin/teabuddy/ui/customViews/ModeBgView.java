/*
 * Draws a white outlined rounded rectangle with a small filled triangle centred beneath it,
 * forming a speech-bubble frame. All sizes derive from a 2dp stroke. The geometry is rebuilt in
 * onSizeChanged and reused on every draw.
 */
package com.misalin.teabuddy.ui.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class ModeBgView extends View {

    Paint paint;
    float lineWidth = 2f;
    float triangleWidth;

    public ModeBgView(Context context) {
        super(context);
        init();
    }

    public ModeBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts 2dp to pixels. At density 3 this gives a 6px stroke and a 12px triangle base.
        lineWidth *= dm.density;
        triangleWidth = lineWidth * 2;

        paint = new Paint();
        paint.setStrokeWidth(lineWidth);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    Path path = new Path();
    RectF rectF = new RectF();

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example at density 2 with w=100 and h=50: stroke 4, triangle base 8, height 5.6. The
        // rect is (2, 2, 98, 42.4) and the triangle runs (46, 43.4), (54, 43.4), (50, 50).
        float trianleHeight = triangleWidth * .7f;
        // Insetting by half the stroke keeps the outline inside the view bounds instead of
        // clipping it.
        rectF.left = lineWidth / 2;
        rectF.top = lineWidth / 2;
        rectF.right = w - lineWidth / 2;
        rectF.bottom = h - trianleHeight - lineWidth / 2;
        path.reset();
        //底部三角形路径，用于填充
        path.moveTo(w / 2f - triangleWidth / 2, h - trianleHeight - 1);//1,1为了填充时完全覆盖
        path.lineTo(w / 2f + triangleWidth / 2, h - trianleHeight - 1);
        path.lineTo(w / 2f, h);
        path.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shared paint ends each draw in FILL, so it is reset to STROKE before the outline.
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(rectF, lineWidth, lineWidth, paint);
        paint.setStyle(Paint.Style.FILL);// 设置完全填充
        canvas.drawPath(path, paint);//之前定义的路径，里只传入路径，属性是用上面规定的属性

    }
}
