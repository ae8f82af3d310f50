// Stand-in for BubbleLayout (not served): a FrameLayout drawn as a rounded bubble with a small arrow on one side;
// children are padded clear of the arrow.
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float arrowSize;
    private final float cornerRadius;
    private ArrowDirection arrowDirection = ArrowDirection.LEFT;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        arrowSize = 8 * density;
        cornerRadius = 12 * density;
        paint.setColor(Color.WHITE);
        setWillNotDraw(false);
        applyArrowPadding(null);
    }

    public void setBubbleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setArrowDirection(ArrowDirection direction) {
        ArrowDirection old = arrowDirection;
        arrowDirection = direction;
        applyArrowPadding(old);
        invalidate();
    }

    private void applyArrowPadding(ArrowDirection old) {
        int a = (int) arrowSize;
        int l = getPaddingLeft(), t = getPaddingTop(), r = getPaddingRight(), b = getPaddingBottom();
        if (old == ArrowDirection.LEFT) l -= a;
        if (old == ArrowDirection.TOP) t -= a;
        if (old == ArrowDirection.RIGHT) r -= a;
        if (old == ArrowDirection.BOTTOM) b -= a;
        if (arrowDirection == ArrowDirection.LEFT) l += a;
        if (arrowDirection == ArrowDirection.TOP) t += a;
        if (arrowDirection == ArrowDirection.RIGHT) r += a;
        if (arrowDirection == ArrowDirection.BOTTOM) b += a;
        setPadding(l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        RectF body = new RectF(0, 0, w, h);
        switch (arrowDirection) {
            case LEFT: body.left += arrowSize; break;
            case TOP: body.top += arrowSize; break;
            case RIGHT: body.right -= arrowSize; break;
            case BOTTOM: body.bottom -= arrowSize; break;
        }
        path.reset();
        path.addRoundRect(body, cornerRadius, cornerRadius, Path.Direction.CW);
        // The arrow sits near the top (left/right) or near the left edge (top/bottom).
        float at = cornerRadius + arrowSize;
        switch (arrowDirection) {
            case LEFT:
                path.moveTo(body.left, at - arrowSize);
                path.lineTo(0, at);
                path.lineTo(body.left, at + arrowSize);
                break;
            case RIGHT:
                path.moveTo(body.right, at - arrowSize);
                path.lineTo(w, at);
                path.lineTo(body.right, at + arrowSize);
                break;
            case TOP:
                path.moveTo(at - arrowSize, body.top);
                path.lineTo(at, 0);
                path.lineTo(at + arrowSize, body.top);
                break;
            case BOTTOM:
                path.moveTo(at - arrowSize, body.bottom);
                path.lineTo(at, h);
                path.lineTo(at + arrowSize, body.bottom);
                break;
        }
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
