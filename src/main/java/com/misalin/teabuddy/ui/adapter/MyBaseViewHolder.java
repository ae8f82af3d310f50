/*
 * Caches child-view lookups per row view: the row's tag holds a SparseArray from view id to child,
 * so findViewById runs only once per id per row.
 */
package com.misalin.teabuddy.ui.adapter;

import android.util.SparseArray;
import android.view.View;

public class MyBaseViewHolder {

    public static <T extends View> T get(View view, int id) {
        // The row's tag must be empty or already hold this SparseArray. Any other tag object makes
        // the cast throw.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
