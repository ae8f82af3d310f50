/*
 * Binds InterestSearchActivity's recyclerView and edit_search fields, wires the btn_cancel view to
 * its onClick, and undoes all of this in unbind. Both fields are required: findRequiredViewAsType
 * fails when an id is missing or has the wrong type. The one-argument constructor looks them up in
 * the window's decor view.
 */
package com.misalin.teabuddy.ui.activity.social;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;
import com.xiaogetun.widget.view.ClearEditText;

public class InterestSearchActivity_ViewBinding implements Unbinder {
  private InterestSearchActivity target;

  /**
   * Kept only so unbind can remove the listener it set on the cancel view.
   */
  private View btnCancelView;

  public InterestSearchActivity_ViewBinding(InterestSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public InterestSearchActivity_ViewBinding(InterestSearchActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.edit_search = Utils.findRequiredViewAsType(source, R.id.edit_search, "field 'edit_search'", ClearEditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
    btnCancelView = view;
    // A debouncing listener, so rapid repeat taps on cancel reach onClick just once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    InterestSearchActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding may be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.edit_search = null;

    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
