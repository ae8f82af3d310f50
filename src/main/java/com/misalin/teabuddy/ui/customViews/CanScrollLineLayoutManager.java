/*
 * Wraps LinearLayoutManager so callers can lock scrolling per axis at runtime. Each flag is set
 * through its setter and returned directly by the matching canScroll override, which RecyclerView
 * consults before scrolling.
 */
package com.misalin.teabuddy.ui.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class CanScrollLineLayoutManager extends LinearLayoutManager {

    /**
     * Both flags start true. The overrides return them without checking orientation, so by default
     * a vertical list also reports that it can scroll horizontally.
     */
    private boolean canScrollVertically = true;
    private boolean canScrollHorizontally = true;

    public CanScrollLineLayoutManager(Context context) {
        super(context);
    }

    public CanScrollLineLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CanScrollLineLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setCanScrollHorizontally(boolean canScrollHorizontally) {
        this.canScrollHorizontally = canScrollHorizontally;
    }

    public void setCanScrollVertically(boolean canScrollVertically) {
        this.canScrollVertically = canScrollVertically;
    }

    @Override
    public boolean canScrollHorizontally() {
        return canScrollHorizontally;
    }

    @Override
    public boolean canScrollVertically() {
        return canScrollVertically;
    }
}
