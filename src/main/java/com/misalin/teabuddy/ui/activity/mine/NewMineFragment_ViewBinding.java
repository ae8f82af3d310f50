/*
 * Wires NewMineFragment to its inflated layout. The constructor finds each view by id, casts and
 * stores the ones the fragment keeps as fields, and gives every clickable view a debouncing
 * listener that forwards to target.onClick. Clickable views are also held in private fields here,
 * including five the fragment has no field for. This lets unbind detach their listeners after
 * nulling the fragment's fields. Each instance covers one bind and unbind cycle.
 */
package com.misalin.teabuddy.ui.activity.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

/**
 * Binds the views and click handlers of NewMineFragment's layout and releases them in unbind.
 * Every id is required; a missing one makes the constructor throw, naming the field or method.
 */
public class NewMineFragment_ViewBinding implements Unbinder {
  /**
   * The fragment that receives the views; unbind sets it to null, and that null also marks the
   * binding as released.
   */
  private NewMineFragment target;

  /**
   * Clickable views held only so unbind can remove their listeners; the constructor gives all
   * thirteen a listener.
   */
  private View ivHeadView;
  private View btnAddTagView;
  private View btnTagExpandView;
  private View tvDrinkingTeaView;
  private View tvDrinkingPfView;
  private View tvCommonTeaView;
  private View tvCommonPfView;
  private View btnLogoutView;
  private View layoutUserView;
  private View layoutCouponView;
  private View layoutPointsView;
  private View layoutInterestView;
  private View layoutFollowerView;

  public NewMineFragment_ViewBinding(final NewMineFragment target, View source) {
    this.target = target;

    // Scratch variable reused for each view that needs a click listener.
    View view;
    // Found first as a plain View and then cast, so one lookup serves both the ImageView field and
    // the listener.
    view = Utils.findRequiredView(source, R.id.iv_head, "field 'iv_head' and method 'onClick'");
    target.iv_head = Utils.castView(view, R.id.iv_head, "field 'iv_head'", ImageView.class);
    ivHeadView = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the main
    // thread, so a fast double tap calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every listener passes on the clicked view, so target.onClick must tell the views apart
        // by id.
        target.onClick(p0);
      }
    });
    // Kept as a plain View, so no cast is done.
    target.layout_text = Utils.findRequiredView(source, R.id.layout_text, "field 'layout_text'");
    target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
    target.image_grade = Utils.findRequiredViewAsType(source, R.id.image_grade, "field 'image_grade'", ImageView.class);
    target.tv_art_grade = Utils.findRequiredViewAsType(source, R.id.tv_art_grade, "field 'tv_art_grade'", TextView.class);
    // The add-tag button follows the same find, cast, keep and listen sequence as iv_head.
    view = Utils.findRequiredView(source, R.id.btn_add_tag, "field 'btn_add_tag' and method 'onClick'");
    target.btn_add_tag = Utils.castView(view, R.id.btn_add_tag, "field 'btn_add_tag'", ImageView.class);
    btnAddTagView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_tag_expand, "field 'btn_tag_expand' and method 'onClick'");
    target.btn_tag_expand = Utils.castView(view, R.id.btn_tag_expand, "field 'btn_tag_expand'", ImageView.class);
    btnTagExpandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views kept only as fields are found and cast in one step; a wrong view type throws here.
    target.recyclerView_tag = Utils.findRequiredViewAsType(source, R.id.recyclerView_tag, "field 'recyclerView_tag'", RecyclerView.class);
    target.recyclerView_func = Utils.findRequiredViewAsType(source, R.id.recyclerView_func, "field 'recyclerView_func'", RecyclerView.class);
    target.tv_interest_num = Utils.findRequiredViewAsType(source, R.id.tv_interest_num, "field 'tv_interest_num'", TextView.class);
    target.tv_follower_num = Utils.findRequiredViewAsType(source, R.id.tv_follower_num, "field 'tv_follower_num'", TextView.class);
    // The three stats rows are plain Views; only the TextView counters below them are cast.
    target.layout_today = Utils.findRequiredView(source, R.id.layout_today, "field 'layout_today'");
    target.layout_week = Utils.findRequiredView(source, R.id.layout_week, "field 'layout_week'");
    target.layout_total = Utils.findRequiredView(source, R.id.layout_total, "field 'layout_total'");
    target.tv_cups_today = Utils.findRequiredViewAsType(source, R.id.tv_cups_today, "field 'tv_cups_today'", TextView.class);
    target.tv_cups_week = Utils.findRequiredViewAsType(source, R.id.tv_cups_week, "field 'tv_cups_week'", TextView.class);
    target.tv_cups_total = Utils.findRequiredViewAsType(source, R.id.tv_cups_total, "field 'tv_cups_total'", TextView.class);
    // The four drinking and common labels are both TextView fields and click targets, and each one
    // is remembered for unbind.
    view = Utils.findRequiredView(source, R.id.tv_drinking_tea, "field 'tv_drinking_tea' and method 'onClick'");
    target.tv_drinking_tea = Utils.castView(view, R.id.tv_drinking_tea, "field 'tv_drinking_tea'", TextView.class);
    tvDrinkingTeaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_drinking_pf, "field 'tv_drinking_pf' and method 'onClick'");
    target.tv_drinking_pf = Utils.castView(view, R.id.tv_drinking_pf, "field 'tv_drinking_pf'", TextView.class);
    tvDrinkingPfView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_common_tea, "field 'tv_common_tea' and method 'onClick'");
    target.tv_common_tea = Utils.castView(view, R.id.tv_common_tea, "field 'tv_common_tea'", TextView.class);
    tvCommonTeaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_common_pf, "field 'tv_common_pf' and method 'onClick'");
    target.tv_common_pf = Utils.castView(view, R.id.tv_common_pf, "field 'tv_common_pf'", TextView.class);
    tvCommonPfView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The coupon and points counters only display values; their clickable rows are bound further
    // down.
    target.tv_coupon_count = Utils.findRequiredViewAsType(source, R.id.tv_coupon_count, "field 'tv_coupon_count'", TextView.class);
    target.tv_points = Utils.findRequiredViewAsType(source, R.id.tv_points, "field 'tv_points'", TextView.class);
    // From here on the views have no fragment field; each is kept here solely so its listener can
    // be cleared.
    view = Utils.findRequiredView(source, R.id.btn_logout, "method 'onClick'");
    btnLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_user, "method 'onClick'");
    layoutUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_coupon, "method 'onClick'");
    layoutCouponView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_points, "method 'onClick'");
    layoutPointsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_interest, "method 'onClick'");
    layoutInterestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This is the last click-only row; after it all thirteen click views have a listener.
    view = Utils.findRequiredView(source, R.id.layout_follower, "method 'onClick'");
    layoutFollowerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    NewMineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing fields means a second call hits the check above and throws.
    this.target = null;

    // Fragment fields are cleared first, so the fragment stops referencing the views.
    target.iv_head = null;
    target.layout_text = null;
    target.tv_nickname = null;
    target.image_grade = null;
    target.tv_art_grade = null;
    target.btn_add_tag = null;
    target.btn_tag_expand = null;
    target.recyclerView_tag = null;
    target.recyclerView_func = null;
    target.tv_interest_num = null;
    target.tv_follower_num = null;
    target.layout_today = null;
    target.layout_week = null;
    target.layout_total = null;
    target.tv_cups_today = null;
    target.tv_cups_week = null;
    target.tv_cups_total = null;
    target.tv_drinking_tea = null;
    target.tv_drinking_pf = null;
    target.tv_common_tea = null;
    target.tv_common_pf = null;
    target.tv_coupon_count = null;
    target.tv_points = null;

    // Removing each listener drops its reference to the fragment from the view; the view reference
    // held here is then cleared.
    ivHeadView.setOnClickListener(null);
    ivHeadView = null;
    btnAddTagView.setOnClickListener(null);
    btnAddTagView = null;
    btnTagExpandView.setOnClickListener(null);
    btnTagExpandView = null;
    tvDrinkingTeaView.setOnClickListener(null);
    tvDrinkingTeaView = null;
    tvDrinkingPfView.setOnClickListener(null);
    tvDrinkingPfView = null;
    tvCommonTeaView.setOnClickListener(null);
    tvCommonTeaView = null;
    tvCommonPfView.setOnClickListener(null);
    tvCommonPfView = null;
    btnLogoutView.setOnClickListener(null);
    btnLogoutView = null;
    layoutUserView.setOnClickListener(null);
    layoutUserView = null;
    layoutCouponView.setOnClickListener(null);
    layoutCouponView = null;
    layoutPointsView.setOnClickListener(null);
    layoutPointsView = null;
    layoutInterestView.setOnClickListener(null);
    layoutInterestView = null;
    // After this the binding holds neither the fragment nor any view.
    layoutFollowerView.setOnClickListener(null);
    layoutFollowerView = null;
  }
}
