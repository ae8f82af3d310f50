/*
 * Assigns StoreContentType3Fragment's tv_title and recyclerView from the root view by id.
 * Utils.findRequiredViewAsType requires each view and checks its class, and unbind undoes both
 * assignments.
 */
package com.misalin.teabuddy.ui.activity.store.main;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class StoreContentType3Fragment_ViewBinding implements Unbinder {
  private StoreContentType3Fragment target;

  public StoreContentType3Fragment_ViewBinding(StoreContentType3Fragment target, View source) {
    this.target = target;

    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    StoreContentType3Fragment target = this.target;
    // The first unbind nulls target, so a second one throws IllegalStateException rather than
    // touching the fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.recyclerView = null;
  }
}
