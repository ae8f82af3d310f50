/*
 * ButterKnife binding for SelectServiceActivity that assigns the three header views and sends
 * clicks from the refund, return, exchange and repair layouts to the activity's onClick. It keeps
 * each clickable view so unbind can detach its listener. Every lookup is required, so a layout
 * that lacks any of these ids fails when the binding is built.
 */
package com.misalin.teabuddy.ui.activity.store.service;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class SelectServiceActivity_ViewBinding implements Unbinder {
  private SelectServiceActivity target;

  private View refundView;

  private View returnGoodsView;

  private View exchangeGoodsView;

  private View repairView;

  public SelectServiceActivity_ViewBinding(SelectServiceActivity target) {
    // Uses the decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public SelectServiceActivity_ViewBinding(final SelectServiceActivity target, View source) {
    this.target = target;

    target.iv_head = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'iv_head'", ImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.layout_normal = Utils.findRequiredView(source, R.id.layout_normal, "field 'layout_normal'");
    View view;
    view = Utils.findRequiredView(source, R.id.layout_refund, "method 'onClick'");
    refundView = view;
    // ButterKnife's debouncing listener ignores further taps until the current one is handled, so
    // a quick double tap opens one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_return_goods, "method 'onClick'");
    returnGoodsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_exchange_goods, "method 'onClick'");
    exchangeGoodsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_repair, "method 'onClick'");
    repairView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SelectServiceActivity target = this.target;
    // A second unbind throws because target was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_head = null;
    target.tv_name = null;
    target.layout_normal = null;

    // Listeners are removed before the view references are dropped. After this the activity's view
    // fields are null and must not be used.
    refundView.setOnClickListener(null);
    refundView = null;
    returnGoodsView.setOnClickListener(null);
    returnGoodsView = null;
    exchangeGoodsView.setOnClickListener(null);
    exchangeGoodsView = null;
    repairView.setOnClickListener(null);
    repairView = null;
  }
}
