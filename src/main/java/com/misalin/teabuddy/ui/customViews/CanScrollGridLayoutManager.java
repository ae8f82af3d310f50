/*
 * A GridLayoutManager whose scrolling on each axis is a switch set by the caller. Both flags start
 * false, so the grid does not scroll at all until a setter turns an axis on.
 */
package com.misalin.teabuddy.ui.customViews;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class CanScrollGridLayoutManager extends GridLayoutManager {

    private boolean canScrollVertically;

    private boolean canScrollHorizontally;

    public CanScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setCanScrollHorizontally(boolean canScrollHorizontally) {
        this.canScrollHorizontally = canScrollHorizontally;
    }

    public void setCanScrollVertically(boolean canScrollVertically) {
        this.canScrollVertically = canScrollVertically;
    }

    @Override
    public boolean canScrollVertically() {
        // Returning false stops RecyclerView from scrolling on this axis, so the scroll gesture
        // can go to the parent.
        return canScrollVertically;
    }

    @Override
    public boolean canScrollHorizontally() {
        return canScrollHorizontally;
    }
}
