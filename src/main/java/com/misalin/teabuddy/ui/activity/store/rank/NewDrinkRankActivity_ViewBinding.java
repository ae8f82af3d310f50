/*
 * Binds the ranking screen's TabLayout and RecyclerView to the activity's fields and clears them
 * in unbind; it sets no click listeners.
 */
package com.misalin.teabuddy.ui.activity.store.rank;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.misalin.teabuddy.R;

public class NewDrinkRankActivity_ViewBinding implements Unbinder {
  private NewDrinkRankActivity target;

  public NewDrinkRankActivity_ViewBinding(NewDrinkRankActivity target) {
    // Searches from the window's decor view, so both ids must exist in the inflated layout or the
    // lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  public NewDrinkRankActivity_ViewBinding(NewDrinkRankActivity target, View source) {
    this.target = target;

    target.tablayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tablayout'", TabLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    NewDrinkRankActivity target = this.target;
    // A second unbind throws, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tablayout = null;
    target.recyclerView = null;
  }
}
