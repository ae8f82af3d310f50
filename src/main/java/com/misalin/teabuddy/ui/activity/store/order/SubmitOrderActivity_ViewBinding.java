/*
 * Connects SubmitOrderActivity's views to its fields and routes clicks on six views to its
 * onClick(View); unbind reverses the work. Lookups search a root view by id. Eleven text views and
 * the goods RecyclerView become activity fields. btn_add_address, layout_coupon, layout_address,
 * layout_point, btn_wx_pay and btn_alipay are also held in private fields so their listeners can
 * be detached later. Binding happens once per instance, and unbind may run only once.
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
 * The six View fields exist only so unbind can clear listeners; target is null after unbind.
 */
public class SubmitOrderActivity_ViewBinding implements Unbinder {
  private SubmitOrderActivity target;

  private View view7f0900b2;

  private View view7f090316;

  private View view7f0902f3;

  private View view7f090370;

  private View view7f090138;

  private View view7f0900b6;

  public SubmitOrderActivity_ViewBinding(SubmitOrderActivity target) {
    // Passing the decor view means lookups cover the whole window, so the layout must be set
    // before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public SubmitOrderActivity_ViewBinding(final SubmitOrderActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong class throws IllegalStateException carrying the quoted
    // description, so layout and field types must stay in step.
    view = Utils.findRequiredView(source, R.id.btn_add_address, "field 'btn_add_address' and method 'onClick'");
    target.btn_add_address = Utils.castView(view, R.id.btn_add_address, "field 'btn_add_address'", TextView.class);
    view7f0900b2 = view;
    // All six listeners call the same target.onClick, which has to branch on the clicked view; the
    // debouncing listener ignores clicks that come in before its reset runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Field lookups use findRequiredViewAsType, which combines the required lookup with the
    // TextView or RecyclerView cast.
    target.tv_coupon_best_tip = Utils.findRequiredViewAsType(source, R.id.tv_coupon_best_tip, "field 'tv_coupon_best_tip'", TextView.class);
    target.tv_cash = Utils.findRequiredViewAsType(source, R.id.tv_cash, "field 'tv_cash'", TextView.class);
    target.tv_total = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'tv_total'", TextView.class);
    target.tv_discount_coupon = Utils.findRequiredViewAsType(source, R.id.tv_discount_coupon, "field 'tv_discount_coupon'", TextView.class);
    target.tv_receiver_name = Utils.findRequiredViewAsType(source, R.id.tv_receiver_name, "field 'tv_receiver_name'", TextView.class);
    target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
    target.tv_tag = Utils.findRequiredViewAsType(source, R.id.tv_tag, "field 'tv_tag'", TextView.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    target.tv_deliver_price = Utils.findRequiredViewAsType(source, R.id.tv_deliver_price, "field 'tv_deliver_price'", TextView.class);
    target.tv_discount_point = Utils.findRequiredViewAsType(source, R.id.tv_discount_point, "field 'tv_discount_point'", TextView.class);
    target.recyclerView_goods = Utils.findRequiredViewAsType(source, R.id.recyclerView_goods, "field 'recyclerView_goods'", RecyclerView.class);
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
    SubmitOrderActivity target = this.target;
    // Calling unbind twice throws here, because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_add_address = null;
    target.tv_coupon_best_tip = null;
    target.tv_cash = null;
    target.tv_total = null;
    target.tv_discount_coupon = null;
    target.tv_receiver_name = null;
    target.tv_phone = null;
    target.tv_tag = null;
    target.tv_address = null;
    target.tv_deliver_price = null;
    target.tv_discount_point = null;
    target.recyclerView_goods = null;

    // Detaching listeners stops the anonymous classes, which capture the activity, from being
    // reachable through the views.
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
