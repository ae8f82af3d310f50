/*
 * Assigns StoreMainFragment's three RecyclerView fields from views found by id in the given root,
 * and clears them again in unbind. A missing or wrongly typed view fails with the quoted field
 * name in the message.
 */
package com.misalin.teabuddy.ui.activity.store;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class StoreMainFragment_ViewBinding implements Unbinder {
  private StoreMainFragment target;

  public StoreMainFragment_ViewBinding(StoreMainFragment target, View source) {
    this.target = target;

    // Throws if the id is absent or the view is not a RecyclerView.
    target.recyclerView_task = Utils.findRequiredViewAsType(source, R.id.recyclerView_task, "field 'recyclerView_task'", RecyclerView.class);
    target.recyclerView_free = Utils.findRequiredViewAsType(source, R.id.recyclerView_free, "field 'recyclerView_free'", RecyclerView.class);
    target.recyclerView_cash_in = Utils.findRequiredViewAsType(source, R.id.recyclerView_cash_in, "field 'recyclerView_cash_in'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    StoreMainFragment target = this.target;
    // Allows one unbind only. A second call throws because the target reference was already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView_task = null;
    target.recyclerView_free = null;
    target.recyclerView_cash_in = null;
  }
}
