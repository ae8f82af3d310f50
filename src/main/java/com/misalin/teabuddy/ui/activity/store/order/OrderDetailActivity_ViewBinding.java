/*
 * Binds the order-detail screen's views from a layout into fields of an OrderDetailActivity and
 * connects four clickable views to its single onClick handler. The constructor does all lookups at
 * once, so each id must be present in the given root view. Lookups fail there if an id is absent,
 * instead of leaving a null field to break later. unbind() reverses this: it nulls the activity's
 * view fields and detaches every listener. It may run only once per binding.
 */
package com.misalin.teabuddy.ui.activity.store.order;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

/**
 * Holds the activity and the click-wired views between binding and unbinding, so unbind() can
 * release exactly what the constructor attached.
 */
public class OrderDetailActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(); null marks the binding as cleared.
   */
  private OrderDetailActivity target;

  /**
   * The views that get listeners are kept here, separate from the activity fields, so their
   * listeners can be removed in unbind().
   */
  private View layoutDeliverView;

  private View btnKefuView;

  private View btnPayView;

  private View layoutOrdernoView;

  /**
   * Uses the window's decor view as the lookup root, so every id must be inside the activity's
   * content.
   */
  public OrderDetailActivity_ViewBinding(OrderDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OrderDetailActivity_ViewBinding(final OrderDetailActivity target, View source) {
    this.target = target;

    View view;
    // The description string only feeds the failure message. A missing id or a view of the wrong
    // class fails here, during binding.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    target.layout_pay = Utils.findRequiredView(source, R.id.layout_pay, "field 'layout_pay'");
    target.tv_left_time = Utils.findRequiredViewAsType(source, R.id.tv_left_time, "field 'tv_left_time'", TextView.class);
    // layout_deliver is both exposed to the activity and made clickable, so the same view is
    // stored twice.
    view = Utils.findRequiredView(source, R.id.layout_deliver, "field 'layout_deliver' and method 'onClick'");
    target.layout_deliver = view;
    layoutDeliverView = view;
    // The debouncing listener forwards a click only when another click is not already in progress,
    // which limits double taps on order actions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All four listeners call the same target.onClick. It must tell layout_deliver, btn_kefu,
        // btn_pay and layout_orderno apart by the id of v.
        target.onClick(v);
      }
    });
    target.tv_receiver_name = Utils.findRequiredViewAsType(source, R.id.tv_receiver_name, "field 'tv_receiver_name'", TextView.class);
    target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
    target.tv_tag = Utils.findRequiredViewAsType(source, R.id.tv_tag, "field 'tv_tag'", TextView.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    target.layout_get_point = Utils.findRequiredView(source, R.id.layout_get_point, "field 'layout_get_point'");
    target.tv_orderno = Utils.findRequiredViewAsType(source, R.id.tv_orderno, "field 'tv_orderno'", TextView.class);
    target.tv_get_point = Utils.findRequiredViewAsType(source, R.id.tv_get_point, "field 'tv_get_point'", TextView.class);
    target.tv_create_time = Utils.findRequiredViewAsType(source, R.id.tv_create_time, "field 'tv_create_time'", TextView.class);
    target.tv_pay_time = Utils.findRequiredViewAsType(source, R.id.tv_pay_time, "field 'tv_pay_time'", TextView.class);
    target.tv_complete_time = Utils.findRequiredViewAsType(source, R.id.tv_complete_time, "field 'tv_complete_time'", TextView.class);
    target.layout_complete_time = Utils.findRequiredView(source, R.id.layout_complete_time, "field 'layout_complete_time'");
    target.layout_pay_time = Utils.findRequiredView(source, R.id.layout_pay_time, "field 'layout_pay_time'");
    target.tv_total_price = Utils.findRequiredViewAsType(source, R.id.tv_total_price, "field 'tv_total_price'", TextView.class);
    target.tv_coupon_discount = Utils.findRequiredViewAsType(source, R.id.tv_coupon_discount, "field 'tv_coupon_discount'", TextView.class);
    target.tv_point_discount = Utils.findRequiredViewAsType(source, R.id.tv_point_discount, "field 'tv_point_discount'", TextView.class);
    target.tv_deliver_price = Utils.findRequiredViewAsType(source, R.id.tv_deliver_price, "field 'tv_deliver_price'", TextView.class);
    target.tv_pay_price = Utils.findRequiredViewAsType(source, R.id.tv_pay_price, "field 'tv_pay_price'", TextView.class);
    target.tv_need_pay_price = Utils.findRequiredViewAsType(source, R.id.tv_need_pay_price, "field 'tv_need_pay_price'", TextView.class);
    target.tv_deliver_status = Utils.findRequiredViewAsType(source, R.id.tv_deliver_status, "field 'tv_deliver_status'", TextView.class);
    target.tv_deliver_time = Utils.findRequiredViewAsType(source, R.id.tv_deliver_time, "field 'tv_deliver_time'", TextView.class);
    target.tv_deliver_info = Utils.findRequiredViewAsType(source, R.id.tv_deliver_info, "field 'tv_deliver_info'", TextView.class);
    // btn_kefu is wired for clicks only; the activity gets no field for it.
    view = Utils.findRequiredView(source, R.id.btn_kefu, "method 'onClick'");
    btnKefuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_pay, "method 'onClick'");
    btnPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // layout_orderno is the last view wired, and is also click-only with no activity field.
    view = Utils.findRequiredView(source, R.id.layout_orderno, "method 'onClick'");
    layoutOrdernoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Copies target to a local, because the field is cleared before the activity's views are
    // released.
    OrderDetailActivity target = this.target;
    // A second unbind() call finds target already null and throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these lets the view tree be collected even while the activity object is still
    // referenced.
    target.recyclerView = null;
    target.scrollView = null;
    target.layout_pay = null;
    target.tv_left_time = null;
    target.layout_deliver = null;
    target.tv_receiver_name = null;
    target.tv_phone = null;
    target.tv_tag = null;
    target.tv_address = null;
    target.layout_get_point = null;
    target.tv_orderno = null;
    target.tv_get_point = null;
    target.tv_create_time = null;
    target.tv_pay_time = null;
    target.tv_complete_time = null;
    target.layout_complete_time = null;
    target.layout_pay_time = null;
    target.tv_total_price = null;
    target.tv_coupon_discount = null;
    target.tv_point_discount = null;
    target.tv_deliver_price = null;
    target.tv_pay_price = null;
    target.tv_need_pay_price = null;
    target.tv_deliver_status = null;
    target.tv_deliver_time = null;
    target.tv_deliver_info = null;

    // Each anonymous listener captures the activity, so removing the listeners breaks the link
    // from the views back to it.
    layoutDeliverView.setOnClickListener(null);
    layoutDeliverView = null;
    btnKefuView.setOnClickListener(null);
    btnKefuView = null;
    btnPayView.setOnClickListener(null);
    btnPayView = null;
    layoutOrdernoView.setOnClickListener(null);
    layoutOrdernoView = null;
  }
}
