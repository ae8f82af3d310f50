/*
 * Connects InterestListActivity's recyclerView field to the R.id.recyclerView view and clears it
 * again. The one-argument constructor searches the window's decor view. findRequiredViewAsType
 * fails when the id is missing or has another type. unbind may run only once, because a second
 * call finds target null and throws.
 */
package com.misalin.teabuddy.ui.activity.social;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class InterestListActivity_ViewBinding implements Unbinder {
  private InterestListActivity target;

  public InterestListActivity_ViewBinding(InterestListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public InterestListActivity_ViewBinding(InterestListActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    InterestListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
