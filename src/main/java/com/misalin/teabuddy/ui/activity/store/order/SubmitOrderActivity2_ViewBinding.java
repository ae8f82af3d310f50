/*
 * Binds the submit-order screen's views to fields of SubmitOrderActivity2 and wires six clickable
 * views to its single onClick(View); unbind undoes both. The constructor looks up each view by id
 * under a root view. It stores text views and the goods RecyclerView on the activity, and also
 * keeps the six click targets in private fields. unbind may run at most once; afterwards the bound
 * fields are null and the click targets hold no listeners.
 */
package com.misalin.teabuddy.ui.activity.store.order;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

/**
 * Each private View field keeps one click target so unbind can remove its listener; target is the
 * bound activity and becomes null once unbound.
 */
public class SubmitOrderActivity2_ViewBinding implements Unbinder {
  private SubmitOrderActivity2 target;

  private View view7f0900b2;

  private View view7f090316;

  private View view7f0902f3;

  private View view7f090370;

  private View view7f090138;

  private View view7f0900b6;

  public SubmitOrderActivity2_ViewBinding(SubmitOrderActivity2 target) {
    // The search root is the window's decor view, so every bound id must already exist in the
    // activity's inflated content when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public SubmitOrderActivity2_ViewBinding(final SubmitOrderActivity2 target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException quoting this description if the id is absent,
    // and castView does the same if the view is not a TextView; btn_add_address is both a field
    // and a click target, so it passes through both steps.
    view = Utils.findRequiredView(source, R.id.btn_add_address, "field 'btn_add_address' and method 'onClick'");
    target.btn_add_address = Utils.castView(view, R.id.btn_add_address, "field 'btn_add_address'", TextView.class);
    view7f0900b2 = view;
    // Every listener forwards to the same target.onClick, so that method must tell the six views
    // apart by the view it receives; the debouncing base class drops repeat clicks that arrive
    // before it re-enables itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_cash = Utils.findRequiredViewAsType(source, R.id.tv_cash, "field 'tv_cash'", TextView.class);
    target.tv_total = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'tv_total'", TextView.class);
    target.tv_discount_coupon = Utils.findRequiredViewAsType(source, R.id.tv_discount_coupon, "field 'tv_discount_coupon'", TextView.class);
    target.tv_receiver_name = Utils.findRequiredViewAsType(source, R.id.tv_receiver_name, "field 'tv_receiver_name'", TextView.class);
    target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
    target.tv_tag = Utils.findRequiredViewAsType(source, R.id.tv_tag, "field 'tv_tag'", TextView.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    target.tv_deliver_price = Utils.findRequiredViewAsType(source, R.id.tv_deliver_price, "field 'tv_deliver_price'", TextView.class);
    target.tv_discount_point = Utils.findRequiredViewAsType(source, R.id.tv_discount_point, "field 'tv_discount_point'", TextView.class);
    target.tv_coupon_best_tip = Utils.findRequiredViewAsType(source, R.id.tv_coupon_best_tip, "field 'tv_coupon_best_tip'", TextView.class);
    target.recyclerView_goods = Utils.findRequiredViewAsType(source, R.id.recyclerView_goods, "field 'recyclerView_goods'", RecyclerView.class);
    // Views bound only for clicks are looked up but never stored on the activity.
    view = Utils.findRequiredView(source, R.id.layout_coupon, "method 'onClick'");
    view7f090316 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_address, "method 'onClick'");
    view7f0902f3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_point, "method 'onClick'");
    view7f090370 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_wx_pay, "method 'onClick'");
    view7f090138 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_alipay, "method 'onClick'");
    view7f0900b6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SubmitOrderActivity2 target = this.target;
    // Nulling target first makes a second unbind fail here instead of touching views that were
    // already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_add_address = null;
    target.tv_cash = null;
    target.tv_total = null;
    target.tv_discount_coupon = null;
    target.tv_receiver_name = null;
    target.tv_phone = null;
    target.tv_tag = null;
    target.tv_address = null;
    target.tv_deliver_price = null;
    target.tv_discount_point = null;
    target.tv_coupon_best_tip = null;
    target.recyclerView_goods = null;

    // Removing each listener drops the anonymous class's captured reference to the activity, so
    // the views no longer keep it reachable.
    view7f0900b2.setOnClickListener(null);
    view7f0900b2 = null;
    view7f090316.setOnClickListener(null);
    view7f090316 = null;
    view7f0902f3.setOnClickListener(null);
    view7f0902f3 = null;
    view7f090370.setOnClickListener(null);
    view7f090370 = null;
    view7f090138.setOnClickListener(null);
    view7f090138 = null;
    view7f0900b6.setOnClickListener(null);
    view7f0900b6 = null;
  }
}
