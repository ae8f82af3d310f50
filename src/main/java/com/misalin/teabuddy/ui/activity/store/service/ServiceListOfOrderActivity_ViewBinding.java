/*
 * Butter Knife binding that finds the recyclerView field of ServiceListOfOrderActivity under a
 * root view and clears it again on unbind.
 */
package com.misalin.teabuddy.ui.activity.store.service;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class ServiceListOfOrderActivity_ViewBinding implements Unbinder {
  private ServiceListOfOrderActivity target;

  public ServiceListOfOrderActivity_ViewBinding(ServiceListOfOrderActivity target) {
    // The root used for lookup is the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ServiceListOfOrderActivity_ViewBinding(ServiceListOfOrderActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails if no view with this id exists or it is not a RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ServiceListOfOrderActivity target = this.target;
    // Unbinding works once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
