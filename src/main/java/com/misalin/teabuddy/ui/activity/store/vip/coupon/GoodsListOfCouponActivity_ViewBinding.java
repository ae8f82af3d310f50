/*
 * Binds GoodsListOfCouponActivity's recycler view and forwards clicks on the cart layout to its
 * onClick through ButterKnife's DebouncingOnClickListener, which drops taps that arrive in quick
 * succession. The cart view is kept in a field so unbind can detach its listener; unbind clears
 * every reference and throws IllegalStateException if called twice.
 */
package com.misalin.teabuddy.ui.activity.store.vip.coupon;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class GoodsListOfCouponActivity_ViewBinding implements Unbinder {
  private GoodsListOfCouponActivity target;

  private View view7f090306;

  @UiThread
  public GoodsListOfCouponActivity_ViewBinding(GoodsListOfCouponActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GoodsListOfCouponActivity_ViewBinding(final GoodsListOfCouponActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.layout_cart, "method 'onClick'");
    view7f090306 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    GoodsListOfCouponActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    // Removing the listener stops the cart view from calling into the unbound activity.
    view7f090306.setOnClickListener(null);
    view7f090306 = null;
  }
}
