/*
 * Connects FriendMainFragment's annotated view fields and its search click to the views of an
 * inflated layout, and releases them again when unbind is called.
 */
package com.misalin.teabuddy.ui.activity.friends;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.ui.customViews.SlideBar;

public class FriendMainFragment_ViewBinding implements Unbinder {
  private FriendMainFragment target;

  /**
   * Kept so that unbind can remove the click listener attached to the search layout.
   */
  private View view7f090387;

  public FriendMainFragment_ViewBinding(final FriendMainFragment target, View source) {
    this.target = target;

    View view;
    // Each required view is looked up in source and cast to the field's type. The description
    // string names the field or method in the error raised when the view is missing or has the
    // wrong type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.slidebar = Utils.findRequiredViewAsType(source, R.id.slidebar, "field 'slidebar'", SlideBar.class);
    target.tv_now_header = Utils.findRequiredViewAsType(source, R.id.tv_now_header, "field 'tv_now_header'", TextView.class);
    target.checkbox_online_status = Utils.findRequiredViewAsType(source, R.id.checkbox_online_status, "field 'checkbox_online_status'", CheckBox.class);
    target.checkbox_drinking_status = Utils.findRequiredViewAsType(source, R.id.checkbox_drinking_status, "field 'checkbox_drinking_status'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.layout_search, "method 'onClick'");
    view7f090387 = view;
    // The debouncing listener forwards to the fragment's onClick, where the search id opens the
    // search screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    FriendMainFragment target = this.target;
    // A second unbind throws, because target is cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.slidebar = null;
    target.tv_now_header = null;
    target.checkbox_online_status = null;
    target.checkbox_drinking_status = null;

    view7f090387.setOnClickListener(null);
    view7f090387 = null;
  }
}
