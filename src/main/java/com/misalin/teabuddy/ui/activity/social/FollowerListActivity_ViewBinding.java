/*
 * Binds FollowerListActivity's recyclerView field to the layout view with the same id, and clears
 * the field again on unbind.
 */
package com.misalin.teabuddy.ui.activity.social;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class FollowerListActivity_ViewBinding implements Unbinder {

    private FollowerListActivity target;

    public FollowerListActivity_ViewBinding(FollowerListActivity target) {
        // With no source given, views are looked up under the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public FollowerListActivity_ViewBinding(FollowerListActivity target, View source) {
        this.target = target;
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        FollowerListActivity target = this.target;
        // A second unbind throws, because the target was already released by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.recyclerView = null;
    }
}
