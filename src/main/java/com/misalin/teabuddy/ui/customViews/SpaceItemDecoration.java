/*
 * Adds a fixed gap after every RecyclerView item except the last and can paint that gap.
 * getItemOffsets reserves the gap and onDraw paints it; both skip the same items, so the painted
 * rectangles line up with the reserved space.
 */
package com.misalin.teabuddy.ui.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Space between the items of a list: to the right of each item in a horizontal list, below it in
 * a vertical one. The last item gets none. A color other than 0 fills the space.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * true puts the gap below each item; false puts it to the item's right.
     */
    private final boolean vertical;
    private final int color;
    private final int space;
    /**
     * Its color is set once in the constructor.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private SpaceItemDecoration(boolean vertical, int color, int space) {
        this.vertical = vertical;
        this.color = color;
        this.space = space;
        paint.setColor(color);
    }

    /**
     * orientation is LinearLayoutManager.HORIZONTAL or VERTICAL.
     */
    public static SpaceItemDecoration create(Context context, int orientation, int space) {
        // Color 0 means the gap is only reserved, never painted; any orientation other than
        // VERTICAL is treated as horizontal.
        return new SpaceItemDecoration(orientation == LinearLayoutManager.VERTICAL, 0, space);
    }

    public static SpaceItemDecoration createHorizontal(Context context, int color, int space) {
        return new SpaceItemDecoration(false, color, space);
    }

    public static SpaceItemDecoration createVertical(Context context, int color, int space) {
        return new SpaceItemDecoration(true, color, space);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION covers views without an adapter position; with 5 items, positions 0 to 3 get
        // the gap and 4 gets none.
        if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
            return;
        }
        if (vertical) {
            outRect.set(0, 0, 0, space);
        } else {
            outRect.set(0, 0, space, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Color 0 skips drawing.
        if (color == 0) {
            return;
        }
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            if (vertical) {
                // The rectangle starts at the child's bottom edge and is space pixels tall,
                // matching the offset reserved below the item.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + space, paint);
            } else {
                // Starts at the child's right edge and is space pixels wide.
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + space, child.getBottom(), paint);
            }
        }
    }
}
