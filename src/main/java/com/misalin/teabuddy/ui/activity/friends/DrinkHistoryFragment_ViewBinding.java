/*
 * Assigns DrinkHistoryFragment's recyclerView from the given root view, which needs that field to
 * be package-visible, and nulls it again on the single unbind allowed.
 */
package com.misalin.teabuddy.ui.activity.friends;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

/**
 * Binds the drink history list of DrinkHistoryFragment's layout and releases it in unbind.
 */
public class DrinkHistoryFragment_ViewBinding implements Unbinder {
  private DrinkHistoryFragment target;

  public DrinkHistoryFragment_ViewBinding(final DrinkHistoryFragment target, View source) {
    this.target = target;

    // A missing id or a view of another type throws, naming recyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DrinkHistoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail.
    this.target = null;

    target.recyclerView = null;
  }
}
