/*
 * Connects the success activity's four address views to its fields and sends finish-button clicks
 * to its onClick; unbind nulls the fields and removes the listener, and a second call throws.
 */
package com.misalin.teabuddy.ui.activity.store.vip;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class ActivateVipSuccessActivity_ViewBinding implements Unbinder {
  private ActivateVipSuccessActivity target;

  /**
   * Kept only so unbind can remove its listener.
   */
  private View btnFinishView;

  public ActivateVipSuccessActivity_ViewBinding(ActivateVipSuccessActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivateVipSuccessActivity_ViewBinding(final ActivateVipSuccessActivity target,
      View source) {
    this.target = target;

    View view;
    target.tv_receiver_name = Utils.findRequiredViewAsType(source, R.id.tv_receiver_name, "field 'tv_receiver_name'", TextView.class);
    target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
    target.tv_tag = Utils.findRequiredViewAsType(source, R.id.tv_tag, "field 'tv_tag'", TextView.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    // The finish button is a click target only, so no field receives it.
    view = Utils.findRequiredView(source, R.id.btn_finish, "method 'onClick'");
    btnFinishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ActivateVipSuccessActivity target = this.target;
    // A binding can be cleared only once; a repeat call throws instead of touching fields that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_receiver_name = null;
    target.tv_phone = null;
    target.tv_tag = null;
    target.tv_address = null;

    btnFinishView.setOnClickListener(null);
    btnFinishView = null;
  }
}
