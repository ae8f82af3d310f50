/*
 * Puts the view with id recyclerView into ServiceListFragment's recyclerView field, failing at
 * once if it is absent or of another type; unbind clears that field.
 */
package com.misalin.teabuddy.ui.activity.store.service;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

/**
 * Binds the after-sales list of ServiceListFragment's layout and releases it in unbind.
 */
public class ServiceListFragment_ViewBinding implements Unbinder {
  private ServiceListFragment target;

  public ServiceListFragment_ViewBinding(final ServiceListFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ServiceListFragment target = this.target;
    // target is null only after an earlier unbind, so a second call throws rather than clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
