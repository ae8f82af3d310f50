/*
 * Connects FriendInfoActivity's annotated fields and its onClick method to the views of its
 * layout. The constructor looks up each view by id under a root view, casts it to the field's type
 * and stores it on the activity. Eight views also get a debounced listener that forwards taps to
 * target.onClick, and are kept in this object's own fields so unbind can detach those listeners
 * later. unbind clears every activity field and listener and may run only once.
 */
package com.misalin.teabuddy.ui.activity.friends;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class FriendInfoActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; unbind sets it to null, which is how a second unbind is detected.
   */
  private FriendInfoActivity target;

  /**
   * This and the seven View fields below each hold one clickable view set in the constructor, kept
   * only so unbind can remove its listener.
   */
  private View view7f090303;

  private View view7f090668;

  private View view7f090666;

  private View view7f090637;

  private View view7f090636;

  private View view7f09036e;

  private View view7f090355;

  private View view7f09030c;

  /**
   * Uses the window's decor view as the root, so lookups search the whole activity layout.
   */
  public FriendInfoActivity_ViewBinding(FriendInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * findRequiredView and findRequiredViewAsType fail rather than return null when an id is missing
   * or has the wrong type, so a layout lacking any of these ids breaks binding here.
   */
  public FriendInfoActivity_ViewBinding(final FriendInfoActivity target, View source) {
    this.target = target;

    View view;
    target.tv_drinking_state = Utils.findRequiredViewAsType(source, R.id.tv_drinking_state, "field 'tv_drinking_state'", TextView.class);
    target.tv_art_grade = Utils.findRequiredViewAsType(source, R.id.tv_art_grade, "field 'tv_art_grade'", TextView.class);
    target.tv_vip_level = Utils.findRequiredViewAsType(source, R.id.tv_vip_level, "field 'tv_vip_level'", TextView.class);
    // layout_brew_history is both a field and a click target, so the same view is stored on the
    // activity, kept here and given a listener.
    view = Utils.findRequiredView(source, R.id.layout_brew_history, "field 'layout_brew_history' and method 'onClick'");
    target.layout_brew_history = view;
    view7f090303 = view;
    // DebouncingOnClickListener drops taps that arrive in quick succession, so a fast double tap
    // does not start the same screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_head = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'iv_head'", ImageView.class);
    target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
    target.image_grade = Utils.findRequiredViewAsType(source, R.id.image_grade, "field 'image_grade'", ImageView.class);
    target.tv_from = Utils.findRequiredViewAsType(source, R.id.tv_from, "field 'tv_from'", TextView.class);
    target.tv_signature = Utils.findRequiredViewAsType(source, R.id.tv_signature, "field 'tv_signature'", TextView.class);
    target.tv_nickname2 = Utils.findRequiredViewAsType(source, R.id.tv_nickname2, "field 'tv_nickname2'", TextView.class);
    target.layout_nickname2 = Utils.findRequiredView(source, R.id.layout_nickname2, "field 'layout_nickname2'");
    target.tv_cups_today = Utils.findRequiredViewAsType(source, R.id.tv_cups_today, "field 'tv_cups_today'", TextView.class);
    target.tv_cups_week = Utils.findRequiredViewAsType(source, R.id.tv_cups_week, "field 'tv_cups_week'", TextView.class);
    target.tv_cups_total = Utils.findRequiredViewAsType(source, R.id.tv_cups_total, "field 'tv_cups_total'", TextView.class);
    // For views that are both fields and click targets, the view is found once and then cast for
    // the field; the uncast reference is the one that gets the listener.
    view = Utils.findRequiredView(source, R.id.tv_drinking_tea, "field 'tv_drinking_tea' and method 'onClick'");
    target.tv_drinking_tea = Utils.castView(view, R.id.tv_drinking_tea, "field 'tv_drinking_tea'", TextView.class);
    view7f090668 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_drinking_pf, "field 'tv_drinking_pf' and method 'onClick'");
    target.tv_drinking_pf = Utils.castView(view, R.id.tv_drinking_pf, "field 'tv_drinking_pf'", TextView.class);
    view7f090666 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_common_tea, "field 'tv_common_tea' and method 'onClick'");
    target.tv_common_tea = Utils.castView(view, R.id.tv_common_tea, "field 'tv_common_tea'", TextView.class);
    view7f090637 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_common_pf, "field 'tv_common_pf' and method 'onClick'");
    target.tv_common_pf = Utils.castView(view, R.id.tv_common_pf, "field 'tv_common_pf'", TextView.class);
    view7f090636 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These three rows have click handling only, with no matching field on the activity.
    view = Utils.findRequiredView(source, R.id.layout_permission, "method 'onClick'");
    view7f09036e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_mark_tag, "method 'onClick'");
    view7f090355 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_comment_history, "method 'onClick'");
    view7f09030c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FriendInfoActivity target = this.target;
    // A second unbind throws IllegalStateException instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields drops the activity's references to its views.
    target.tv_drinking_state = null;
    target.tv_art_grade = null;
    target.tv_vip_level = null;
    target.layout_brew_history = null;
    target.iv_head = null;
    target.tv_nickname = null;
    target.image_grade = null;
    target.tv_from = null;
    target.tv_signature = null;
    target.tv_nickname2 = null;
    target.layout_nickname2 = null;
    target.tv_cups_today = null;
    target.tv_cups_week = null;
    target.tv_cups_total = null;
    target.tv_drinking_tea = null;
    target.tv_drinking_pf = null;
    target.tv_common_tea = null;
    target.tv_common_pf = null;

    // Removing the listeners stops taps on these views from reaching the activity after unbind.
    view7f090303.setOnClickListener(null);
    view7f090303 = null;
    view7f090668.setOnClickListener(null);
    view7f090668 = null;
    view7f090666.setOnClickListener(null);
    view7f090666 = null;
    view7f090637.setOnClickListener(null);
    view7f090637 = null;
    view7f090636.setOnClickListener(null);
    view7f090636 = null;
    view7f09036e.setOnClickListener(null);
    view7f09036e = null;
    view7f090355.setOnClickListener(null);
    view7f090355 = null;
    view7f09030c.setOnClickListener(null);
    view7f09030c = null;
  }
}
