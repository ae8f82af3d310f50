/*
 * Links the tab bar and the list view in NewPaofaRankActivity's layout to its fields, and unbind
 * sets them back to null.
 */
package com.misalin.teabuddy.ui.activity.store.rank;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.misalin.teabuddy.R;

public class NewPaofaRankActivity_ViewBinding implements Unbinder {
  private NewPaofaRankActivity target;

  @UiThread
  public NewPaofaRankActivity_ViewBinding(NewPaofaRankActivity target) {
    // With no view given, the lookup searches under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewPaofaRankActivity_ViewBinding(NewPaofaRankActivity target, View source) {
    this.target = target;

    // Each lookup needs the view to exist with the given type; the quoted field name labels the
    // error raised if it does not.
    target.tablayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tablayout'", TabLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    NewPaofaRankActivity target = this.target;
    // A second call to unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tablayout = null;
    target.recyclerView = null;
  }
}
