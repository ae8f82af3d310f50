/*
 * Connects CalibrateActivity's annotated fields to views: the constructor looks each id up in
 * source, which is the window's decor view by default, and routes btn_next clicks to onClick.
 * unbind reverses this and must be called only once.
 */
package com.misalin.teabuddy.ui.activity.mine;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class CalibrateActivity_ViewBinding implements Unbinder {
  private CalibrateActivity target;

  private View btnNextView;

  public CalibrateActivity_ViewBinding(CalibrateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CalibrateActivity_ViewBinding(final CalibrateActivity target, View source) {
    this.target = target;

    target.tv_step = Utils.findRequiredViewAsType(source, R.id.tv_step, "field 'tv_step'", TextView.class);
    target.tv_tip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tv_tip'", TextView.class);
    target.iv_step = Utils.findRequiredViewAsType(source, R.id.iv_step, "field 'iv_step'", ImageView.class);
    View view;
    // The description string names the field and method in the error raised when the view is
    // missing from the layout.
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btn_next' and method 'onClick'");
    target.btn_next = Utils.castView(view, R.id.btn_next, "field 'btn_next'", Button.class);
    btnNextView = view;
    // The debouncing listener drops rapid repeat clicks, so one tap cannot start the step command
    // sequence twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onClick(clickView);
      }
    });
  }

  @Override
  public void unbind() {
    CalibrateActivity target = this.target;
    // A second unbind throws, because target is nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_step = null;
    target.tv_tip = null;
    target.iv_step = null;
    target.btn_next = null;

    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
