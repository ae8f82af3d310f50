/*
 * Wires StoreMainFragmentNew to its inflated layout. The constructor assigns eight view fields on
 * the target and gives seven clickable views a debounced listener, each routed to the single
 * target.onClick. Those seven views are held in this object's own fields, not on the target, so
 * that unbind can detach their listeners. Each binding is built once for an inflated view and
 * unbound once; after that it is spent.
 */
package com.misalin.teabuddy.ui.activity.store.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

/**
 * Binds the views and click handlers of StoreMainFragmentNew's layout and releases them in unbind.
 * Every id is required; a missing one makes the constructor throw, naming the field or method.
 */
public class StoreMainFragmentNew_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses it to detect a second call.
   */
  private StoreMainFragmentNew target;

  private View layoutSearchView;
  private View layoutLiveView;
  private View btnAllGoodsView;
  private View btnVipView;
  private View layoutCartView;
  private View btnRankView;
  private View btnQrCodeView;

  public StoreMainFragmentNew_ViewBinding(final StoreMainFragmentNew target, View source) {
    this.target = target;

    // Reused for each clickable lookup; each result is copied into its own field before its
    // listener is set.
    View view;
    // findRequiredViewAsType also casts, so a view of the wrong type fails here too, with the
    // quoted name in the message.
    target.iv_bg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'iv_bg'", ImageView.class);
    target.tv_unread = Utils.findRequiredViewAsType(source, R.id.tv_unread, "field 'tv_unread'", TextView.class);
    target.iv_cup = Utils.findRequiredViewAsType(source, R.id.iv_cup, "field 'iv_cup'", ImageView.class);
    target.recyclerView_coupon = Utils.findRequiredViewAsType(source, R.id.recyclerView_coupon, "field 'recyclerView_coupon'", RecyclerView.class);
    target.recyclerView_ad = Utils.findRequiredViewAsType(source, R.id.recyclerView_ad, "field 'recyclerView_ad'", RecyclerView.class);
    target.recyclerView_category = Utils.findRequiredViewAsType(source, R.id.recyclerView_category, "field 'recyclerView_category'", RecyclerView.class);
    // layout_top is kept as a plain View, so any widget type is accepted for that id.
    target.layout_top = Utils.findRequiredView(source, R.id.layout_top, "field 'layout_top'");
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    // The quoted text names the handler rather than a field, so a missing id is reported against
    // onClick.
    view = Utils.findRequiredView(source, R.id.layout_search, "method 'onClick'");
    layoutSearchView = view;
    // The debouncing listener ignores a click that comes before its posted reset runs on the main
    // thread, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All seven views call the same onClick, so the fragment has to tell them apart by p0's
        // id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_live, "method 'onClick'");
    layoutLiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_all_goods, "method 'onClick'");
    btnAllGoodsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_vip, "method 'onClick'");
    btnVipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_cart, "method 'onClick'");
    layoutCartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_rank, "method 'onClick'");
    btnRankView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_qr_code, "method 'onClick'");
    btnQrCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    StoreMainFragmentNew target = this.target;
    // Copying to a local and nulling the field first makes a second unbind throw instead of
    // touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references lets the old view hierarchy be released while the fragment object
    // lives on.
    target.iv_bg = null;
    target.tv_unread = null;
    target.iv_cup = null;
    target.recyclerView_coupon = null;
    target.recyclerView_ad = null;
    target.recyclerView_category = null;
    target.layout_top = null;
    target.scrollView = null;

    // Removing each listener before nulling the field also drops the view's hold on the anonymous
    // listener, which holds the target.
    layoutSearchView.setOnClickListener(null);
    layoutSearchView = null;
    layoutLiveView.setOnClickListener(null);
    layoutLiveView = null;
    btnAllGoodsView.setOnClickListener(null);
    btnAllGoodsView = null;
    btnVipView.setOnClickListener(null);
    btnVipView = null;
    layoutCartView.setOnClickListener(null);
    layoutCartView = null;
    btnRankView.setOnClickListener(null);
    btnRankView = null;
    btnQrCodeView.setOnClickListener(null);
    btnQrCodeView = null;
  }
}
