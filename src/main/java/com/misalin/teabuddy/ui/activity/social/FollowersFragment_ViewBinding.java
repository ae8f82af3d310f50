/*
 * Connects FollowersFragment to its inflated layout: the constructor looks up the list and
 * checkbox views by id, stores them in the fragment's fields and sends clicks on layout_search
 * through a debouncing listener to the fragment's onClick. unbind undoes this by clearing those
 * fields and the click listener. It works once; a second call throws IllegalStateException because
 * target is already null.
 */
package com.misalin.teabuddy.ui.activity.social;

import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class FollowersFragment_ViewBinding implements Unbinder {
  private FollowersFragment target;

  /**
   * Kept so unbind can detach the click listener from the search view.
   */
  private View view7f090387;

  @UiThread
  public FollowersFragment_ViewBinding(final FollowersFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.checkbox_drinking_status = Utils.findRequiredViewAsType(source, R.id.checkbox_drinking_status, "field 'checkbox_drinking_status'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.layout_search, "method 'onClick'");
    view7f090387 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FollowersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.checkbox_drinking_status = null;

    view7f090387.setOnClickListener(null);
    view7f090387 = null;
  }
}
