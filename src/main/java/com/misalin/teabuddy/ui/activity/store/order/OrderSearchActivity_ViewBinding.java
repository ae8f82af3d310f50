/*
 * Binds an OrderSearchActivity's search field into edit_search and forwards debounced clicks on
 * the cart view to the activity's onClick. unbind clears both and throws if it is called a second
 * time.
 */
package com.misalin.teabuddy.ui.activity.store.order;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class OrderSearchActivity_ViewBinding implements Unbinder {
  private OrderSearchActivity target;

  private View layoutCartView;

  /**
   * Looks up views under the window's decor view, so the content view must already be set.
   */
  public OrderSearchActivity_ViewBinding(OrderSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OrderSearchActivity_ViewBinding(final OrderSearchActivity target, View source) {
    this.target = target;

    View view;
    target.edit_search = Utils.findRequiredViewAsType(source, R.id.edit_search, "field 'edit_search'", EditText.class);
    // The debouncing listener ignores taps that follow too closely, so a quick double tap does not
    // open the cart twice.
    view = Utils.findRequiredView(source, R.id.layout_cart, "method 'onClick'");
    layoutCartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    OrderSearchActivity target = this.target;
    // The null check makes unbind one-shot.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edit_search = null;

    layoutCartView.setOnClickListener(null);
    layoutCartView = null;
  }
}
