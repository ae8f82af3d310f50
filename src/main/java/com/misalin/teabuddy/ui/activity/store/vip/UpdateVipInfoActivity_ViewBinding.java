/*
 * Binds UpdateVipInfoActivity to its layout by filling the three TextView fields and giving four
 * clickable views a DebouncingOnClickListener that forwards to the activity's onClick. unbind
 * reverses both steps and may run only once.
 */
package com.misalin.teabuddy.ui.activity.store.vip;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class UpdateVipInfoActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the binding as cleared.
   */
  private UpdateVipInfoActivity target;

  /**
   * Kept so that unbind can detach the btn_finish listener.
   */
  private View view2131296484;

  private View view2131297118;

  private View view2131297083;

  private View view2131297022;

  public UpdateVipInfoActivity_ViewBinding(UpdateVipInfoActivity target) {
    // Searches the window's decor view, so the activity's layout must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  public UpdateVipInfoActivity_ViewBinding(final UpdateVipInfoActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field in the error raised when the id is missing or the
    // view has another type.
    target.tv_birth = Utils.findRequiredViewAsType(source, R.id.tv_birth, "field 'tv_birth'", TextView.class);
    target.tv_gender = Utils.findRequiredViewAsType(source, R.id.tv_gender, "field 'tv_gender'", TextView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_finish, "method 'onClick'");
    view2131296484 = view;
    // The debouncing listener drops rapid repeated clicks, so a double tap does not open two
    // pickers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_name, "method 'onClick'");
    view2131297118 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_gender, "method 'onClick'");
    view2131297083 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_birth, "method 'onClick'");
    view2131297022 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    UpdateVipInfoActivity target = this.target;
    // A second call to unbind throws instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_birth = null;
    target.tv_gender = null;
    target.tv_name = null;

    // Clearing each listener stops the views from referring to the activity after unbinding.
    view2131296484.setOnClickListener(null);
    view2131296484 = null;
    view2131297118.setOnClickListener(null);
    view2131297118 = null;
    view2131297083.setOnClickListener(null);
    view2131297083 = null;
    view2131297022.setOnClickListener(null);
    view2131297022 = null;
  }
}
