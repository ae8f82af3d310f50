/*
 * Binds NewGuideActivity's view fields by id under a root view. A missing view fails with an error
 * naming the field. It also routes btn_known taps to onClick through a debouncing listener. unbind
 * nulls the fields and detaches the click listener.
 */
package com.misalin.teabuddy.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class NewGuideActivity_ViewBinding implements Unbinder {
  private NewGuideActivity target;

  private View viewBtnKnown;

  public NewGuideActivity_ViewBinding(NewGuideActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set when this
    // constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public NewGuideActivity_ViewBinding(final NewGuideActivity target, View source) {
    this.target = target;

    target.iv_bg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'iv_bg'", ImageView.class);
    target.layout_brew_again = Utils.findRequiredView(source, R.id.layout_brew_again, "field 'layout_brew_again'");
    target.layout_select_tea = Utils.findRequiredView(source, R.id.layout_select_tea, "field 'layout_select_tea'");
    target.layout_all = Utils.findRequiredView(source, R.id.layout_all, "field 'layout_all'");
    target.tv_tip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tv_tip'", TextView.class);
    target.iv_arrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'iv_arrow'", ImageView.class);
    viewBtnKnown = Utils.findRequiredView(source, R.id.btn_known, "method 'onClick'");
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // double tap cannot skip step two.
    viewBtnKnown.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    NewGuideActivity target = this.target;
    // Calling unbind a second time throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_bg = null;
    target.layout_brew_again = null;
    target.layout_select_tea = null;
    target.layout_all = null;
    target.tv_tip = null;
    target.iv_arrow = null;

    // Detaching the listener drops the anonymous class's reference to the activity held by the
    // button.
    viewBtnKnown.setOnClickListener(null);
    viewBtnKnown = null;
  }
}
