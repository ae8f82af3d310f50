/*
 * Binds SelectFriendActivity's header label, list and slide bar fields to views found by id under
 * a root view, and unbind nulls them again; no listeners are registered, so there is nothing else
 * to detach.
 */
package com.misalin.teabuddy.ui.activity.friends;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.ui.customViews.SlideBar;

public class SelectFriendActivity_ViewBinding implements Unbinder {
  private SelectFriendActivity target;

  public SelectFriendActivity_ViewBinding(SelectFriendActivity target) {
    // The decor view is the search root, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  public SelectFriendActivity_ViewBinding(SelectFriendActivity target, View source) {
    this.target = target;

    target.tv_now_header = Utils.findRequiredViewAsType(source, R.id.tv_now_header, "field 'tv_now_header'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.slidebar = Utils.findRequiredViewAsType(source, R.id.slidebar, "field 'slidebar'", SlideBar.class);
  }

  @Override
  public void unbind() {
    SelectFriendActivity target = this.target;
    // Unbinding twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_now_header = null;
    target.recyclerView = null;
    target.slidebar = null;
  }
}
