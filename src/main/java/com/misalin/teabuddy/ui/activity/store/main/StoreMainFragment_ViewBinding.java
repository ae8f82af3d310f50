/*
 * Connects StoreMainFragment to its inflated layout. Five fields on the target receive the scroll
 * view and four recycler lists, and seven clickable views each get a debounced listener that calls
 * target.onClick. The seven views are kept here only so that unbind can remove their listeners.
 * The constructor followed by a single unbind is the whole life of a binding.
 */
package com.misalin.teabuddy.ui.activity.store.main;

import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

/**
 * Binds the views and click handlers of StoreMainFragment's layout and releases them in unbind.
 * Every id is required; a missing one makes the constructor throw, naming the field or method.
 */
public class StoreMainFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by the first unbind; a null value here marks the binding as
   * spent.
   */
  private StoreMainFragment target;

  private View layoutSearchView;
  private View layoutCartView;
  private View btnQrCodeView;
  private View btnVipView;
  private View btnRankView;
  private View btnAllGoodsView;
  private View layoutLiveView;

  public StoreMainFragment_ViewBinding(final StoreMainFragment target, View source) {
    this.target = target;

    // One local is reused for all seven clickable views; each is stored in its matching field
    // before the next lookup.
    View view;
    // A missing id or a view that is not a NestedScrollView throws here, so the fragment never
    // sees a partly bound layout.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    target.recyclerView_category = Utils.findRequiredViewAsType(source, R.id.recyclerView_category, "field 'recyclerView_category'", RecyclerView.class);
    target.recyclerView_ad = Utils.findRequiredViewAsType(source, R.id.recyclerView_ad, "field 'recyclerView_ad'", RecyclerView.class);
    target.recyclerView_coupon = Utils.findRequiredViewAsType(source, R.id.recyclerView_coupon, "field 'recyclerView_coupon'", RecyclerView.class);
    // recyclerView_content is bound only in this layout's binding and must exist in the inflated
    // layout.
    target.recyclerView_content = Utils.findRequiredViewAsType(source, R.id.recyclerView_content, "field 'recyclerView_content'", RecyclerView.class);
    // The message names onClick, so a missing id is reported as a missing handler target rather
    // than a field.
    view = Utils.findRequiredView(source, R.id.layout_search, "method 'onClick'");
    layoutSearchView = view;
    // The shared debounce drops a click that comes before the posted reset runs, which keeps a
    // double tap from firing onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every listener forwards to the same method, so the fragment has to branch on the clicked
        // view's id.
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
    view = Utils.findRequiredView(source, R.id.btn_qr_code, "method 'onClick'");
    btnQrCodeView = view;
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
    view = Utils.findRequiredView(source, R.id.btn_rank, "method 'onClick'");
    btnRankView = view;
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
    view = Utils.findRequiredView(source, R.id.layout_live, "method 'onClick'");
    layoutLiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    StoreMainFragment target = this.target;
    // Nulling the field before the work means a repeated unbind fails at once with this message.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releasing these fields keeps the fragment from holding its old views after they are torn
    // down.
    target.scrollView = null;
    target.recyclerView_category = null;
    target.recyclerView_ad = null;
    target.recyclerView_coupon = null;
    target.recyclerView_content = null;

    // Listeners are detached before each field is cleared, since the field is the only handle left
    // to the view.
    layoutSearchView.setOnClickListener(null);
    layoutSearchView = null;
    layoutCartView.setOnClickListener(null);
    layoutCartView = null;
    btnQrCodeView.setOnClickListener(null);
    btnQrCodeView = null;
    btnVipView.setOnClickListener(null);
    btnVipView = null;
    btnRankView.setOnClickListener(null);
    btnRankView = null;
    btnAllGoodsView.setOnClickListener(null);
    btnAllGoodsView = null;
    layoutLiveView.setOnClickListener(null);
    layoutLiveView = null;
  }
}
