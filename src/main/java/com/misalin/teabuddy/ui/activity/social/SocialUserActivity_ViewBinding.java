/*
 * Connects a SocialUserActivity to its views. The constructor looks up each required view by
 * resource id and stores it in the activity's fields. It also attaches debouncing click listeners
 * that all forward to the activity's single onClick. unbind reverses this: it nulls those fields,
 * detaches every listener and drops the views the binding holds, so the activity and its view tree
 * can be released. The binding keeps the target and the clickable views as state between the two
 * calls. Binding must happen after the activity's content is in its window, and unbind can run
 * only once.
 */
package com.misalin.teabuddy.ui.activity.social;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

/**
 * Implementing Unbinder lets callers that hold only that interface release the bindings.
 */
public class SocialUserActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields get filled; unbind sets this to null, which is how a second unbind is
   * detected.
   */
  private SocialUserActivity target;

  /**
   * Clickable views kept only so unbind can clear their listeners; the last five (follower through
   * edit) are never stored on the activity, so these fields are their only reference here.
   */
  private View btnStatusView;
  private View layoutBrewHistoryView;
  private View ivHeadView;
  private View tvDrinkingTeaView;
  private View tvDrinkingPfView;
  private View tvCommonTeaView;
  private View tvCommonPfView;
  private View layoutFollowerView;
  private View layoutIntrestView;
  private View layoutCommentHistoryView;
  private View layoutPermissionView;
  private View layoutEditView;

  public SocialUserActivity_ViewBinding(SocialUserActivity target) {
    // Uses the window's decor view as lookup root, so every id must exist somewhere in the
    // activity's window hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  public SocialUserActivity_ViewBinding(final SocialUserActivity target, View source) {
    this.target = target;

    // Reused holder for views that need both a field and a listener: looked up once, then cast for
    // the activity field and kept in a binding field.
    View view;
    // findRequiredViewAsType throws, naming the field, if the id is missing or the view is not a
    // TextView, so a layout that drops any of these ids fails at bind time.
    target.tv_interest_num = Utils.findRequiredViewAsType(source, R.id.tv_interest_num, "field 'tv_interest_num'", TextView.class);
    target.tv_follower_num = Utils.findRequiredViewAsType(source, R.id.tv_follower_num, "field 'tv_follower_num'", TextView.class);
    // The description text is used only in the exception message when the view is absent.
    view = Utils.findRequiredView(source, R.id.btn_status, "field 'btn_status' and method 'onClick'");
    target.btn_status = Utils.castView(view, R.id.btn_status, "field 'btn_status'", TextView.class);
    btnStatusView = view;
    // DebouncingOnClickListener drops further clicks on this or any other debounced view until the
    // main thread has run its re-enable post, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every clickable view shares this one handler; the activity must tell them apart by the
        // id of p0.
        target.onClick(p0);
      }
    });
    // Fields typed as plain View need no cast, so findRequiredView alone is enough.
    target.layout_drinking_tea = Utils.findRequiredView(source, R.id.layout_drinking_tea, "field 'layout_drinking_tea'");
    target.layout_common_tea = Utils.findRequiredView(source, R.id.layout_common_tea, "field 'layout_common_tea'");
    target.layout_level = Utils.findRequiredView(source, R.id.layout_level, "field 'layout_level'");
    target.layout_text = Utils.findRequiredView(source, R.id.layout_text, "field 'layout_text'");
    target.tv_art_grade = Utils.findRequiredViewAsType(source, R.id.tv_art_grade, "field 'tv_art_grade'", TextView.class);
    target.tv_vip_level = Utils.findRequiredViewAsType(source, R.id.tv_vip_level, "field 'tv_vip_level'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_brew_history, "field 'layout_brew_history' and method 'onClick'");
    target.layout_brew_history = view;
    layoutBrewHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_head, "field 'iv_head' and method 'onClick'");
    target.iv_head = Utils.castView(view, R.id.iv_head, "field 'iv_head'", ImageView.class);
    ivHeadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
    target.image_grade = Utils.findRequiredViewAsType(source, R.id.image_grade, "field 'image_grade'", ImageView.class);
    target.tv_from = Utils.findRequiredViewAsType(source, R.id.tv_from, "field 'tv_from'", TextView.class);
    target.tv_signature = Utils.findRequiredViewAsType(source, R.id.tv_signature, "field 'tv_signature'", TextView.class);
    target.tv_nickname2 = Utils.findRequiredViewAsType(source, R.id.tv_nickname2, "field 'tv_nickname2'", TextView.class);
    target.layout_nickname2 = Utils.findRequiredView(source, R.id.layout_nickname2, "field 'layout_nickname2'");
    target.tv_cups_today = Utils.findRequiredViewAsType(source, R.id.tv_cups_today, "field 'tv_cups_today'", TextView.class);
    target.tv_cups_week = Utils.findRequiredViewAsType(source, R.id.tv_cups_week, "field 'tv_cups_week'", TextView.class);
    target.tv_cups_total = Utils.findRequiredViewAsType(source, R.id.tv_cups_total, "field 'tv_cups_total'", TextView.class);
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
    // These five layouts only get a click handler; no activity field receives them.
    view = Utils.findRequiredView(source, R.id.layout_follower, "method 'onClick'");
    layoutFollowerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_intrest, "method 'onClick'");
    layoutIntrestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_comment_history, "method 'onClick'");
    layoutCommentHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_permission, "method 'onClick'");
    layoutPermissionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_edit, "method 'onClick'");
    layoutEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SocialUserActivity target = this.target;
    // A second call throws, because target is cleared right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields stops it from keeping the view tree alive after unbinding.
    target.tv_interest_num = null;
    target.tv_follower_num = null;
    target.btn_status = null;
    target.layout_drinking_tea = null;
    target.layout_common_tea = null;
    target.layout_level = null;
    target.layout_text = null;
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

    // Listeners are detached before the references are dropped because each anonymous listener
    // captures target, and would otherwise keep the activity reachable from the views.
    btnStatusView.setOnClickListener(null);
    btnStatusView = null;
    layoutBrewHistoryView.setOnClickListener(null);
    layoutBrewHistoryView = null;
    ivHeadView.setOnClickListener(null);
    ivHeadView = null;
    tvDrinkingTeaView.setOnClickListener(null);
    tvDrinkingTeaView = null;
    tvDrinkingPfView.setOnClickListener(null);
    tvDrinkingPfView = null;
    tvCommonTeaView.setOnClickListener(null);
    tvCommonTeaView = null;
    tvCommonPfView.setOnClickListener(null);
    tvCommonPfView = null;
    layoutFollowerView.setOnClickListener(null);
    layoutFollowerView = null;
    layoutIntrestView.setOnClickListener(null);
    layoutIntrestView = null;
    layoutCommentHistoryView.setOnClickListener(null);
    layoutCommentHistoryView = null;
    layoutPermissionView.setOnClickListener(null);
    layoutPermissionView = null;
    layoutEditView.setOnClickListener(null);
    layoutEditView = null;
  }
}
