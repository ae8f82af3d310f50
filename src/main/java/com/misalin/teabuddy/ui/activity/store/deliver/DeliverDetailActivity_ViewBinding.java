/*
 * Looks up the tracking screen's RecyclerView by id inside a root view and assigns it to the
 * activity's field. Unbinding later drops that reference.
 */
package com.misalin.teabuddy.ui.activity.store.deliver;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class DeliverDetailActivity_ViewBinding implements Unbinder {
  private DeliverDetailActivity target;

  public DeliverDetailActivity_ViewBinding(DeliverDetailActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must be set before
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  public DeliverDetailActivity_ViewBinding(DeliverDetailActivity target, View source) {
    this.target = target;

    // Throws an exception naming the field if the layout has no view with this id.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DeliverDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
