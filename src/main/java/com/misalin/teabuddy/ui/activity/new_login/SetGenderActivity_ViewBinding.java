/*
 * Attaches debounced click listeners to the two gender image views, and each one forwards to
 * target.onClick. No view fields are assigned on the activity. Both views are kept in fields so
 * unbind can remove the listeners. unbind throws if the bindings were already cleared.
 */
package com.misalin.teabuddy.ui.activity.new_login;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class SetGenderActivity_ViewBinding implements Unbinder {
  private SetGenderActivity target;

  private View view2131296959;

  private View view2131296960;

  public SetGenderActivity_ViewBinding(SetGenderActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SetGenderActivity_ViewBinding(final SetGenderActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id, so binding fails immediately instead of
    // on a later click.
    view = Utils.findRequiredView(source, R.id.iv_gender_0, "method 'onClick'");
    view2131296959 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_gender_1, "method 'onClick'");
    view2131296960 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The null target shows that unbind has already run, so a second call is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296959.setOnClickListener(null);
    view2131296959 = null;
    view2131296960.setOnClickListener(null);
    view2131296960 = null;
  }
}
