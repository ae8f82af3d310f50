/*
 * Connects ShoppingCartActivity's view fields and click handling to its inflated layout, and tears
 * that connection down again. The constructor looks up each required view in source, stores it in
 * the activity's field, and routes clicks on the delete, submit, coupon-detail and select-all
 * views to the activity's single onClick(View), which must tell them apart by view id. unbind
 * clears those fields and listeners and may be called only once.
 */
package com.misalin.teabuddy.ui.activity.store.shoppingcart;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class ShoppingCartActivity_ViewBinding implements Unbinder {
  private ShoppingCartActivity target;

  private View deleteClickView;
  private View submitClickView;

  private View couponDetailClickView;

  private View allCheckClickView;

  /**
   * Uses the window's decor view, so it can only find the views after the activity's content view
   * has been set.
   */
  public ShoppingCartActivity_ViewBinding(ShoppingCartActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ShoppingCartActivity_ViewBinding(final ShoppingCartActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.tv_item_num = Utils.findRequiredViewAsType(source, R.id.tv_item_num, "field 'tv_item_num'", TextView.class);
    target.iv_all_check = Utils.findRequiredViewAsType(source, R.id.iv_all_check, "field 'iv_all_check'", ImageView.class);
    // findRequiredView throws with the given description when the id is absent, so a layout
    // missing any of these views fails at bind time rather than later.
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'btn_delete' and method 'onClick'");
    target.btn_delete = Utils.castView(view, R.id.btn_delete, "field 'btn_delete'", Button.class);
    deleteClickView = view;
    // DebouncingOnClickListener drops further clicks until the main thread has run its pending
    // reset, so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btn_submit' and method 'onClick'");
    target.btn_submit = Utils.castView(view, R.id.btn_submit, "field 'btn_submit'", Button.class);
    submitClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_total_price = Utils.findRequiredViewAsType(source, R.id.tv_total_price, "field 'tv_total_price'", TextView.class);
    target.tv_coupon_discount = Utils.findRequiredViewAsType(source, R.id.tv_coupon_discount, "field 'tv_coupon_discount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_coupon_detail, "field 'tv_coupon_detail' and method 'onClick'");
    target.tv_coupon_detail = Utils.castView(view, R.id.tv_coupon_detail, "field 'tv_coupon_detail'", TextView.class);
    couponDetailClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.layout_coupon = Utils.findRequiredView(source, R.id.layout_coupon, "field 'layout_coupon'");
    // The select-all container has no field in the activity; it is kept here only so unbind can
    // remove its listener.
    view = Utils.findRequiredView(source, R.id.layout_all_check, "method 'onClick'");
    allCheckClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ShoppingCartActivity target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.tv_item_num = null;
    target.iv_all_check = null;
    target.btn_delete = null;
    target.btn_submit = null;
    target.tv_total_price = null;
    target.tv_coupon_discount = null;
    target.tv_coupon_detail = null;
    target.layout_coupon = null;

    // Listeners are removed as well as fields set to null, so the views no longer hold references
    // back to the activity.
    deleteClickView.setOnClickListener(null);
    deleteClickView = null;
    submitClickView.setOnClickListener(null);
    submitClickView = null;
    couponDetailClickView.setOnClickListener(null);
    couponDetailClickView = null;
    allCheckClickView.setOnClickListener(null);
    allCheckClickView = null;
  }
}
