/*
 * Injects InviteCodeActivityNew's four view fields from a root view and routes btn_skip clicks to
 * its onClick; unbind undoes both. The one-argument constructor uses the window's decor view as
 * the root. unbind works only once, because it clears the target and throws on a repeat call.
 */
package com.misalin.teabuddy.ui.activity.mine;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class InviteCodeActivityNew_ViewBinding implements Unbinder {
  private InviteCodeActivityNew target;

  /**
   * Kept so that unbind can remove the click listener installed on it.
   */
  private View viewBtnSkip;

  public InviteCodeActivityNew_ViewBinding(InviteCodeActivityNew target) {
    this(target, target.getWindow().getDecorView());
  }

  public InviteCodeActivityNew_ViewBinding(final InviteCodeActivityNew target, View source) {
    this.target = target;

    View view;
    // Each lookup throws, naming the quoted field, if the id is absent or the view is not of the
    // expected type.
    target.edit_code = Utils.findRequiredViewAsType(source, R.id.edit_code, "field 'edit_code'", EditText.class);
    target.iv_right = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'iv_right'", ImageView.class);
    target.iv_error = Utils.findRequiredViewAsType(source, R.id.iv_error, "field 'iv_error'", ImageView.class);
    target.tv_error = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tv_error'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_skip, "method 'onClick'");
    viewBtnSkip = view;
    // DebouncingOnClickListener ignores repeated clicks that arrive before it resets, so a quick
    // double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    InviteCodeActivityNew target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edit_code = null;
    target.iv_right = null;
    target.iv_error = null;
    target.tv_error = null;

    // The listener is detached so the button no longer holds a reference to the activity.
    viewBtnSkip.setOnClickListener(null);
    viewBtnSkip = null;
  }
}
