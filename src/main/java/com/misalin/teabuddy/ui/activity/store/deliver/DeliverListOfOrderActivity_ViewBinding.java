/*
 * Connects DeliverListOfOrderActivity's package list and its two header text views to their views
 * in the layout, and releases those references on unbind.
 */
package com.misalin.teabuddy.ui.activity.store.deliver;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class DeliverListOfOrderActivity_ViewBinding implements Unbinder {
  private DeliverListOfOrderActivity target;

  public DeliverListOfOrderActivity_ViewBinding(DeliverListOfOrderActivity target) {
    // Binds against the window's decor view, which covers the whole content hierarchy once the
    // layout is set.
    this(target, target.getWindow().getDecorView());
  }

  public DeliverListOfOrderActivity_ViewBinding(DeliverListOfOrderActivity target, View source) {
    this.target = target;

    // Each lookup throws if the root lacks the id, so all three views must be present for binding
    // to succeed.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.tv_sent_count = Utils.findRequiredViewAsType(source, R.id.tv_sent_count, "field 'tv_sent_count'", TextView.class);
    target.tv_deliver_count = Utils.findRequiredViewAsType(source, R.id.tv_deliver_count, "field 'tv_deliver_count'", TextView.class);
  }

  @Override
  public void unbind() {
    DeliverListOfOrderActivity target = this.target;
    // Unbinding twice throws. The target is cleared before its fields are nulled, so the check
    // catches any repeat call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.tv_sent_count = null;
    target.tv_deliver_count = null;
  }
}
