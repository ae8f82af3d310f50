/*
 * Binds RequestFriendActivity's view fields to views looked up by id under a root view, and sends
 * clicks on four views to the activity's single onClick, which has to tell them apart by the
 * clicked view's id. The constructor does every lookup at once and fails if any required id is
 * absent or has the wrong type. unbind reverses this by nulling the activity's fields and
 * detaching the four click listeners. Because target is cleared on the first unbind, each binding
 * instance can be unbound only once.
 */
package com.misalin.teabuddy.ui.activity.friends;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class RequestFriendActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled in; unbind sets it to null, which also marks the binding
   * as already released.
   */
  private RequestFriendActivity target;

  /**
   * The four clickable views are kept only so that unbind can remove their listeners.
   */
  private View layoutPermissionView;

  private View layoutMarkTagView;

  private View btnRequestView;

  private View layoutCommentHistoryView;

  public RequestFriendActivity_ViewBinding(RequestFriendActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public RequestFriendActivity_ViewBinding(final RequestFriendActivity target, View source) {
    this.target = target;

    // Reused holder for each clickable view found below.
    View view;
    target.iv_head = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'iv_head'", ImageView.class);
    target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
    target.edit_request = Utils.findRequiredViewAsType(source, R.id.edit_request, "field 'edit_request'", EditText.class);
    target.tv_drinking_state = Utils.findRequiredViewAsType(source, R.id.tv_drinking_state, "field 'tv_drinking_state'", TextView.class);
    target.tv_art_grade = Utils.findRequiredViewAsType(source, R.id.tv_art_grade, "field 'tv_art_grade'", TextView.class);
    target.tv_vip_level = Utils.findRequiredViewAsType(source, R.id.tv_vip_level, "field 'tv_vip_level'", TextView.class);
    target.image_grade = Utils.findRequiredViewAsType(source, R.id.image_grade, "field 'image_grade'", ImageView.class);
    target.tv_signature = Utils.findRequiredViewAsType(source, R.id.tv_signature, "field 'tv_signature'", TextView.class);
    target.tv_nickname2 = Utils.findRequiredViewAsType(source, R.id.tv_nickname2, "field 'tv_nickname2'", TextView.class);
    // Looked up as a plain View with no type check, unlike the fields around it.
    target.layout_nickname2 = Utils.findRequiredView(source, R.id.layout_nickname2, "field 'layout_nickname2'");
    target.tv_cups_today = Utils.findRequiredViewAsType(source, R.id.tv_cups_today, "field 'tv_cups_today'", TextView.class);
    target.tv_cups_week = Utils.findRequiredViewAsType(source, R.id.tv_cups_week, "field 'tv_cups_week'", TextView.class);
    target.tv_cups_total = Utils.findRequiredViewAsType(source, R.id.tv_cups_total, "field 'tv_cups_total'", TextView.class);
    // The description string names the handler method and only appears in the error raised when
    // the id is missing.
    view = Utils.findRequiredView(source, R.id.layout_permission, "method 'onClick'");
    layoutPermissionView = view;
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so a fast double tap on one of these views calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_mark_tag, "method 'onClick'");
    layoutMarkTagView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_request, "method 'onClick'");
    btnRequestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_comment_history, "method 'onClick'");
    layoutCommentHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // Copied into a local before the field is cleared, so the fields below can still be reached.
    RequestFriendActivity target = this.target;
    // A second call fails loudly instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_head = null;
    target.tv_nickname = null;
    target.edit_request = null;
    target.tv_drinking_state = null;
    target.tv_art_grade = null;
    target.tv_vip_level = null;
    target.image_grade = null;
    target.tv_signature = null;
    target.tv_nickname2 = null;
    target.layout_nickname2 = null;
    target.tv_cups_today = null;
    target.tv_cups_week = null;
    target.tv_cups_total = null;

    // Removing the listeners drops the anonymous classes' reference to the activity, so these
    // views no longer keep it reachable.
    layoutPermissionView.setOnClickListener(null);
    layoutPermissionView = null;
    layoutMarkTagView.setOnClickListener(null);
    layoutMarkTagView = null;
    btnRequestView.setOnClickListener(null);
    btnRequestView = null;
    layoutCommentHistoryView.setOnClickListener(null);
    layoutCommentHistoryView = null;
  }
}
