/*
 * Links the tab bar and the list view in NewTeaRankActivity's layout to its fields, and unbind
 * clears them.
 */
package com.misalin.teabuddy.ui.activity.store.rank;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.misalin.teabuddy.R;

public class NewTeaRankActivity_ViewBinding implements Unbinder {
  private NewTeaRankActivity target;

  @UiThread
  public NewTeaRankActivity_ViewBinding(NewTeaRankActivity target) {
    // Without a source view, it searches the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewTeaRankActivity_ViewBinding(NewTeaRankActivity target, View source) {
    this.target = target;

    // Each view is required with the given type; the quoted name labels the error if one is
    // absent.
    target.tablayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tablayout'", TabLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    NewTeaRankActivity target = this.target;
    // Calling unbind twice throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tablayout = null;
    target.recyclerView = null;
  }
}
