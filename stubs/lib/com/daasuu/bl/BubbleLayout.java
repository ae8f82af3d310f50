// Stand-in for BubbleLayout (not served): a FrameLayout drawn as a rounded bubble with a small arrow on its left or
// right side; children are padded clear of the arrow.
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

    /**
     * The attribute set goes only to the superclass here, so arrow size, corner radius, arrow
     * position and bubble colour written in layout XML have no effect, unlike BubbleLayout, which
     * reads these from its styled attributes; this stub always uses 8dp, 12dp and white.
     */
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
        int l = getPaddingLeft(), r = getPaddingRight();
        if (old == ArrowDirection.LEFT) l -= a;
        if (old == ArrowDirection.RIGHT) r -= a;
        if (arrowDirection == ArrowDirection.LEFT) l += a;
        if (arrowDirection == ArrowDirection.RIGHT) r += a;
        setPadding(l, getPaddingTop(), r, getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        RectF body = new RectF(0, 0, w, h);
        if (arrowDirection == ArrowDirection.LEFT) {
            body.left += arrowSize;
        } else {
            body.right -= arrowSize;
        }
        path.reset();
        path.addRoundRect(body, cornerRadius, cornerRadius, Path.Direction.CW);
        // The arrow sits near the top.
        float at = cornerRadius + arrowSize;
        if (arrowDirection == ArrowDirection.LEFT) {
            path.moveTo(body.left, at - arrowSize);
            path.lineTo(0, at);
            path.lineTo(body.left, at + arrowSize);
        } else {
            path.moveTo(body.right, at - arrowSize);
            path.lineTo(w, at);
            path.lineTo(body.right, at + arrowSize);
        }
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
