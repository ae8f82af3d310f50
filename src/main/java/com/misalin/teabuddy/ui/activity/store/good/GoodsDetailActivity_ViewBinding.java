/*
 * The binder wires GoodsDetailActivity's fields and clicks to its layout. The constructor looks up
 * each view inside source, writes it into the matching activity field, then gives seven clickable
 * views listeners that all forward to the activity's single onClick. Those seven views are kept in
 * fields only so unbind can remove their listeners. unbind empties target first, then nulls every
 * bound activity field and detaches the listeners, so after it runs the activity holds no views
 * from this layout and a second unbind throws.
 */
package com.misalin.teabuddy.ui.activity.store.good;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.misalin.teabuddy.R;

/**
 * Binds the views and click handlers of GoodsDetailActivity's layout and releases them in unbind.
 * Every id is required; a missing one makes the constructor throw, naming the field or method.
 */
public class GoodsDetailActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; null marks the bindings as cleared.
   */
  private GoodsDetailActivity target;

  private View btnAddCartView;
  private View layoutCommentView;
  private View btnSelectCouponView;
  private View layoutCartView;
  private View btnKefuView;
  private View btnBuyView;
  private View layoutSelectColorView;

  public GoodsDetailActivity_ViewBinding(GoodsDetailActivity target) {
    // The window's decor view is the search root, so the activity's content view must be set
    // before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public GoodsDetailActivity_ViewBinding(final GoodsDetailActivity target, View source) {
    this.target = target;

    // One local variable is reused for each clickable view before its reference is kept in its own
    // field.
    View view;
    // Besides a missing id, a view of the wrong class also makes the lookup throw, with the field
    // name in its message.
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", BGABanner.class);
    target.recyclerView_color = Utils.findRequiredViewAsType(source, R.id.recyclerView_color, "field 'recyclerView_color'", RecyclerView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    // These two fields take a plain View, so no cast is checked.
    target.layout_select_coupon = Utils.findRequiredView(source, R.id.layout_select_coupon, "field 'layout_select_coupon'");
    target.recyclerView_coupon = Utils.findRequiredViewAsType(source, R.id.recyclerView_coupon, "field 'recyclerView_coupon'", RecyclerView.class);
    target.layout_vip_price = Utils.findRequiredView(source, R.id.layout_vip_price, "field 'layout_vip_price'");
    target.iv_comment_head = Utils.findRequiredViewAsType(source, R.id.iv_comment_head, "field 'iv_comment_head'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_price = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tv_price'", TextView.class);
    target.tv_vip_price = Utils.findRequiredViewAsType(source, R.id.tv_vip_price, "field 'tv_vip_price'", TextView.class);
    target.tv_spec = Utils.findRequiredViewAsType(source, R.id.tv_spec, "field 'tv_spec'", TextView.class);
    target.tv_comment_count = Utils.findRequiredViewAsType(source, R.id.tv_comment_count, "field 'tv_comment_count'", TextView.class);
    target.tv_comment_content = Utils.findRequiredViewAsType(source, R.id.tv_comment_content, "field 'tv_comment_content'", TextView.class);
    target.tv_comment_time = Utils.findRequiredViewAsType(source, R.id.tv_comment_time, "field 'tv_comment_time'", TextView.class);
    target.tv_comment_nickname = Utils.findRequiredViewAsType(source, R.id.tv_comment_nickname, "field 'tv_comment_nickname'", TextView.class);
    target.tv_huabei = Utils.findRequiredViewAsType(source, R.id.tv_huabei, "field 'tv_huabei'", TextView.class);
    target.tv_sales = Utils.findRequiredViewAsType(source, R.id.tv_sales, "field 'tv_sales'", TextView.class);
    target.tv_no_comment = Utils.findRequiredViewAsType(source, R.id.tv_no_comment, "field 'tv_no_comment'", TextView.class);
    // The text "method 'onClick'" is only used in the error message; all seven views call the same
    // handler, which tells them apart by the view it is given.
    view = Utils.findRequiredView(source, R.id.btn_add_cart, "method 'onClick'");
    btnAddCartView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_comment, "method 'onClick'");
    layoutCommentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_select_coupon, "method 'onClick'");
    btnSelectCouponView = view;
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
    view = Utils.findRequiredView(source, R.id.btn_kefu, "method 'onClick'");
    btnKefuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_buy, "method 'onClick'");
    btnBuyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_select_color, "method 'onClick'");
    layoutSelectColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    GoodsDetailActivity target = this.target;
    // Calling unbind twice throws here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // With these fields null, the activity no longer holds on to the layout's views after unbind.
    target.banner = null;
    target.recyclerView_color = null;
    target.webView = null;
    target.layout_select_coupon = null;
    target.recyclerView_coupon = null;
    target.layout_vip_price = null;
    target.iv_comment_head = null;
    target.tv_title = null;
    target.tv_price = null;
    target.tv_vip_price = null;
    target.tv_spec = null;
    target.tv_comment_count = null;
    target.tv_comment_content = null;
    target.tv_comment_time = null;
    target.tv_comment_nickname = null;
    target.tv_huabei = null;
    target.tv_sales = null;
    target.tv_no_comment = null;

    // Each listener captures target, so removing it ends the view's reference to the activity as
    // well as this binder's reference to the view.
    btnAddCartView.setOnClickListener(null);
    btnAddCartView = null;
    layoutCommentView.setOnClickListener(null);
    layoutCommentView = null;
    btnSelectCouponView.setOnClickListener(null);
    btnSelectCouponView = null;
    layoutCartView.setOnClickListener(null);
    layoutCartView = null;
    btnKefuView.setOnClickListener(null);
    btnKefuView = null;
    btnBuyView.setOnClickListener(null);
    btnBuyView = null;
    layoutSelectColorView.setOnClickListener(null);
    layoutSelectColorView = null;
  }
}
