/*
 * Binds GoodDetailActivity's banner, colour RecyclerView and title TextView by id. It also
 * attaches debouncing click listeners to btn_add_to_cart and btn_buy_now, and both forward to
 * target.onClick, which tells the buttons apart by id. The two button views are stored only here,
 * not on the activity, so unbind can remove their listeners. unbind nulls the activity's fields,
 * then detaches the listeners, and throws IllegalStateException if called a second time.
 */
package com.misalin.teabuddy.ui.activity.store;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.misalin.teabuddy.R;

public class GoodDetailActivity_ViewBinding implements Unbinder {
  private GoodDetailActivity target;

  private View addToCartView;

  private View buyNowView;

  public GoodDetailActivity_ViewBinding(final GoodDetailActivity target, View source) {
    this.target = target;

    View view;
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", BGABanner.class);
    target.recyclerView_color = Utils.findRequiredViewAsType(source, R.id.recyclerView_color, "field 'recyclerView_color'", RecyclerView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // The local view variable is reused, so each button must be saved to its field before the next
    // lookup overwrites it.
    view = Utils.findRequiredView(source, R.id.btn_add_to_cart, "method 'onClick'");
    addToCartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_buy_now, "method 'onClick'");
    buyNowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    GoodDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.banner = null;
    target.recyclerView_color = null;
    target.tv_title = null;

    addToCartView.setOnClickListener(null);
    addToCartView = null;
    buyNowView.setOnClickListener(null);
    buyNowView = null;
  }
}
