/*
 * A frame layout whose height can be derived from its width using a height-to-width ratio. The
 * ratio comes from an XML attribute or from setRatio. A ratio of 0 leaves the parent's height
 * measurement unchanged.
 */
package com.misalin.teabuddy.ui.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.misalin.teabuddy.R;

public final class RatioFrameLayout extends FrameLayout {

  /**
   * The ratio is height divided by width. Only the two-argument constructor reads it from XML, so
   * the other constructors start at 0.
   */
  private float ratio;

    public RatioFrameLayout(Context context) {
        super(context);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray attributes =
                context.obtainStyledAttributes(attrs, com.misalin.teabuddy.R.styleable.RatioFrameLayout);
        ratio = attributes.getFloat(
                R.styleable.RatioFrameLayout_ratioHeightWidth,
                0);
        attributes.recycle();
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // With a non-zero ratio the height is fixed to width * ratio
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, width 300 with ratio 0.5 gives an exact height of 150. The int cast
        // truncates the result.
        int height = ratio != 0 ?
                MeasureSpec.makeMeasureSpec((int)(width * ratio), MeasureSpec.EXACTLY) :
                heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, height);
    }

    /**
     * The new value is only read at the next measure pass.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
