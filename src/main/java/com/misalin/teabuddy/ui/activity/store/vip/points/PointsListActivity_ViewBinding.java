/*
 * Connects the activity's tablayout and recyclerView fields to the views with those ids, and sets
 * both fields back to null on unbind.
 */
package com.misalin.teabuddy.ui.activity.store.vip.points;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.misalin.teabuddy.R;

public class PointsListActivity_ViewBinding implements Unbinder {
  private PointsListActivity target;

  public PointsListActivity_ViewBinding(PointsListActivity target) {
    // This form searches the window's decor view, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public PointsListActivity_ViewBinding(PointsListActivity target, View source) {
    this.target = target;

    target.tablayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tablayout'", TabLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PointsListActivity target = this.target;
    // Only the first unbind works; later calls throw, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tablayout = null;
    target.recyclerView = null;
  }
}
