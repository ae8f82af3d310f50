/*
 * Looks up MutualFriendActivity's views by id and stores them in its fields. Clicks on btn_status
 * and layout_user go to onClick through DebouncingOnClickListener, which drops repeat clicks
 * arriving in quick succession. The two clicked views are kept in this object so unbind can detach
 * their listeners. unbind clears the fields and listeners and can run only once.
 */
package com.misalin.teabuddy.ui.activity.social;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class MutualFriendActivity_ViewBinding implements Unbinder {
  private MutualFriendActivity target;

  /**
   * Kept only so unbind can remove its listener.
   */
  private View btnStatusView;

  private View layoutUserView;

  public MutualFriendActivity_ViewBinding(MutualFriendActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MutualFriendActivity_ViewBinding(final MutualFriendActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.iv_head = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'iv_head'", ImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    // One lookup serves both the field and the click listener. The description names both so a
    // missing view gives a clear error.
    view = Utils.findRequiredView(source, R.id.btn_status, "field 'btn_status' and method 'onClick'");
    target.btn_status = Utils.castView(view, R.id.btn_status, "field 'btn_status'", TextView.class);
    btnStatusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.tv_mutual_count = Utils.findRequiredViewAsType(source, R.id.tv_mutual_count, "field 'tv_mutual_count'", TextView.class);
    // layout_user is needed only for its click, so no field on the target receives it.
    view = Utils.findRequiredView(source, R.id.layout_user, "method 'onClick'");
    layoutUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    MutualFriendActivity target = this.target;
    // A second unbind throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.iv_head = null;
    target.tv_name = null;
    target.btn_status = null;
    target.tv_mutual_count = null;

    // Detaching the listeners drops their references to the target, and the stored views are then
    // released.
    btnStatusView.setOnClickListener(null);
    btnStatusView = null;
    layoutUserView.setOnClickListener(null);
    layoutUserView = null;
  }
}
