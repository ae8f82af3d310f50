/*
 * Spacing decoration for a RecyclerView: getItemOffsets reserves size pixels after each item
 * except the last, and onDraw paints a bar of the same size into that space when color is
 * non-zero. Both methods skip the same items, so a bar is only drawn where room was reserved.
 */
package com.misalin.teabuddy.ui.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gap of size px after every item but the last: below it (createVertical) or to its right
 * (createHorizontal). A color other than 0 fills the gap.
 */
public class CustomDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final boolean vertical;
    private final int color;
    private final int size;
    /**
     * Set to color in the constructor; the fields are final, so the look cannot change after
     * creation.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private CustomDividerItemDecoration(boolean vertical, int color, int size) {
        this.vertical = vertical;
        this.color = color;
        this.size = size;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    public static CustomDividerItemDecoration createVertical(Context context, int color, int size) {
        return new CustomDividerItemDecoration(true, color, size);
    }

    public static CustomDividerItemDecoration createHorizontal(Context context, int color, int size) {
        return new CustomDividerItemDecoration(false, color, size);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With 5 items, positions 0 to 3 get the gap and position 4 gets none; a view with no
        // adapter position, such as one being removed, also gets none.
        if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
            return;
        }
        if (vertical) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Color 0 means an empty gap: the space from getItemOffsets stays, and only the painting
        // is skipped.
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
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (vertical) {
                // Starting after the bottom margin lines the bar up with the offset area, which
                // the layout adds outside the child's margins.
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(child.getLeft(), top, child.getRight(), top + size, paint);
            } else {
                // Same as above on the x axis, spanning the child's height.
                int left = child.getRight() + params.rightMargin;
                c.drawRect(left, child.getTop(), left + size, child.getBottom(), paint);
            }
        }
    }
}
