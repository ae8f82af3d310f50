/*
 * A ViewPager whose swiping stays off until setScroll(true) is called. While the flag is false, it
 * never intercepts touches from its children and consumes its own touch events without passing
 * them to ViewPager, so pages change only from code.
 */
package com.misalin.teabuddy.ui.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewpager extends ViewPager {
    private Context context;
    private boolean isScroll = false;

    public NoScrollViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public NoScrollViewpager(Context context) {
        super(context);
        this.context = context;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isScroll) {
            return super.onInterceptTouchEvent(event);
        } else {
            return false;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isScroll) {
            return super.onTouchEvent(event);
        } else {
            // Returning true claims the gesture, so it goes no further up the view tree, while
            // nothing scrolls.
            return true;
        }
    }

    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }
}
