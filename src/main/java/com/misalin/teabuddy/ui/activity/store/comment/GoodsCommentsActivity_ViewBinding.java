/*
 * Butter Knife binding for GoodsCommentsActivity. It finds the required recyclerView in the given
 * root, which defaults to the window's decor view, and assigns it to the activity field; unbind
 * clears that field.
 */
package com.misalin.teabuddy.ui.activity.store.comment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class GoodsCommentsActivity_ViewBinding implements Unbinder {
    private GoodsCommentsActivity target;

    public GoodsCommentsActivity_ViewBinding(GoodsCommentsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public GoodsCommentsActivity_ViewBinding(GoodsCommentsActivity target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        GoodsCommentsActivity target = this.target;
        // Unbind works once only. A second call throws, because target was nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
    }
}
