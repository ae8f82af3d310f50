/*
 * Connects an OrderManageActivity to its layout. The constructor finds the pager and tab views and
 * stores them in the activity's fields. It then puts debounced click listeners on the cart and
 * search views, and both forward to the activity's onClick. unbind undoes all of this and works
 * once; a second call throws.
 */
package com.misalin.teabuddy.ui.activity.store.order;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.misalin.teabuddy.R;

public class OrderManageActivity_ViewBinding implements Unbinder {
  private OrderManageActivity target;

  private View layoutCartView;

  private View btnSearchView;

  /**
   * Searches under the window's decor view, so the activity's content view must already be set
   * when this runs.
   */
  public OrderManageActivity_ViewBinding(OrderManageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OrderManageActivity_ViewBinding(final OrderManageActivity target, View source) {
    this.target = target;

    View view;
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.tablayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tablayout'", TabLayout.class);
    // A required lookup, so a layout without this id fails here instead of leaving the listener
    // unattached.
    view = Utils.findRequiredView(source, R.id.layout_cart, "method 'onClick'");
    layoutCartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_search, "method 'onClick'");
    btnSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    OrderManageActivity target = this.target;
    // Clearing target first makes unbind one-shot. Removing the listeners stops the views from
    // calling back into a released activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewpager = null;
    target.tablayout = null;

    layoutCartView.setOnClickListener(null);
    layoutCartView = null;
    btnSearchView.setOnClickListener(null);
    btnSearchView = null;
  }
}
