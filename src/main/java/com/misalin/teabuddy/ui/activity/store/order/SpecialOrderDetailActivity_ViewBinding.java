/*
 * Finds each view the special order detail screen needs by resource id and stores it in the
 * activity's fields. It also wires five clickable views to the activity's single onClick method
 * through debouncing listeners. Every lookup is required: the library's finder throws when an id
 * is missing from the hierarchy or has the wrong type, so the layout must already be inflated. The
 * clickable views are kept in private fields so unbind can detach their listeners later. unbind
 * clears the target and every field it filled, and it throws on a second call.
 */
package com.misalin.teabuddy.ui.activity.store.order;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class SpecialOrderDetailActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null means the bindings are already cleared, which unbind
   * checks before doing anything.
   */
  private SpecialOrderDetailActivity target;

  /**
   * This field and the four that follow are kept only so unbind can remove their click listeners;
   * the activity has no field for most of these views.
   */
  private View btnExpandView;

  private View btnKefuView;

  private View btnPayView;

  private View layoutOrdernoView;

  private View layoutAddressView;

  /**
   * Searches the whole window from the decor view, so the activity's content view must be set
   * before this runs or the required lookups fail.
   */
  public SpecialOrderDetailActivity_ViewBinding(SpecialOrderDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SpecialOrderDetailActivity_ViewBinding(final SpecialOrderDetailActivity target,
      View source) {
    this.target = target;

    // Reused as a temporary for each view that gets a click listener, because that view must be
    // both cast or stored and given a listener.
    View view;
    target.tv_stages = Utils.findRequiredViewAsType(source, R.id.tv_stages, "field 'tv_stages'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.recyclerView_tealeaf = Utils.findRequiredViewAsType(source, R.id.recyclerView_tealeaf, "field 'recyclerView_tealeaf'", RecyclerView.class);
    // btn_expand is both a field and a click target, so it is found once as a plain View and then
    // cast. The description names both uses, so an error for a missing id reports each of them.
    view = Utils.findRequiredView(source, R.id.btn_expand, "field 'btn_expand' and method 'onClick'");
    target.btn_expand = Utils.castView(view, R.id.btn_expand, "field 'btn_expand'", ImageView.class);
    btnExpandView = view;
    // All five listeners forward to the same target.onClick, so the activity must tell the views
    // apart by id. The debouncing base drops a repeat click that arrives before the first click
    // has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    // layout_pay, layout_get_point and the two time rows are stored as plain View with no cast, so
    // their ids may point to any view type.
    target.layout_pay = Utils.findRequiredView(source, R.id.layout_pay, "field 'layout_pay'");
    target.tv_left_time = Utils.findRequiredViewAsType(source, R.id.tv_left_time, "field 'tv_left_time'", TextView.class);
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
    target.tv_order_status = Utils.findRequiredViewAsType(source, R.id.tv_order_status, "field 'tv_order_status'", TextView.class);
    // btn_kefu, btn_pay, layout_orderno and layout_address have no field on the target, so the
    // lookup description mentions only the method. The view is kept here only for listener
    // removal.
    view = Utils.findRequiredView(source, R.id.btn_kefu, "method 'onClick'");
    btnKefuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_pay, "method 'onClick'");
    btnPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_orderno, "method 'onClick'");
    layoutOrdernoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_address, "method 'onClick'");
    layoutAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SpecialOrderDetailActivity target = this.target;
    // A second unbind, or one after a failed bind, throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so even if a later step throws, the binding already
    // counts as cleared.
    this.target = null;

    // Nulling each bound field drops the activity's references to the views, so the view hierarchy
    // is not held through these fields after unbinding.
    target.tv_stages = null;
    target.recyclerView = null;
    target.recyclerView_tealeaf = null;
    target.btn_expand = null;
    target.scrollView = null;
    target.layout_pay = null;
    target.tv_left_time = null;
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
    target.tv_order_status = null;

    // The anonymous listeners capture the target, so detaching them stops a view that outlives the
    // binding from calling into the activity.
    btnExpandView.setOnClickListener(null);
    btnExpandView = null;
    btnKefuView.setOnClickListener(null);
    btnKefuView = null;
    btnPayView.setOnClickListener(null);
    btnPayView = null;
    layoutOrdernoView.setOnClickListener(null);
    layoutOrdernoView = null;
    layoutAddressView.setOnClickListener(null);
    layoutAddressView = null;
  }
}
