/*
 * Connects NewFriendActivity to its layout. It stores the found RecyclerView in the activity's
 * field and attaches debouncing click listeners to the search and mobile contact rows, which both
 * forward to the activity's onClick. unbind undoes all of this and may be called only once.
 */
package com.misalin.teabuddy.ui.activity.friends;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class NewFriendActivity_ViewBinding implements Unbinder {
  private NewFriendActivity target;

  private View layoutSearchView;
  private View layoutMobileContactView;

  public NewFriendActivity_ViewBinding(NewFriendActivity target) {
    // With no source view given, views are looked up from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public NewFriendActivity_ViewBinding(final NewFriendActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups fail if the layout lacks one of these ids, instead of leaving a null
    // field.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.layout_search, "method 'onClick'");
    layoutSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_mobile_contact, "method 'onClick'");
    layoutMobileContactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    NewFriendActivity target = this.target;
    // The target is cleared on the first unbind, so a second call takes this branch and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    // Removes the listeners as well as dropping the view references, so the views no longer point
    // back to the activity.
    layoutSearchView.setOnClickListener(null);
    layoutSearchView = null;
    layoutMobileContactView.setOnClickListener(null);
    layoutMobileContactView = null;
  }
}
