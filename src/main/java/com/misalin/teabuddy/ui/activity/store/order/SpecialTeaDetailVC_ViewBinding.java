/*
 * Finds fourteen views of the special tea detail screen by id and stores them in the activity's
 * fields. It also routes clicks on the delivery row to the activity's onClick through a debouncing
 * listener. Every lookup is required and throws when an id is missing or has the wrong type.
 * unbind clears these fields and removes the listener, and it throws if called twice.
 */
package com.misalin.teabuddy.ui.activity.store.order;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class SpecialTeaDetailVC_ViewBinding implements Unbinder {
  private SpecialTeaDetailVC target;

  /**
   * Kept only so unbind can remove the delivery row's listener; the activity has no field for this
   * view.
   */
  private View layoutDeliverView;

  /**
   * Uses the window's decor view as the search root, so the content view must already be set.
   */
  public SpecialTeaDetailVC_ViewBinding(SpecialTeaDetailVC target) {
    this(target, target.getWindow().getDecorView());
  }

  public SpecialTeaDetailVC_ViewBinding(final SpecialTeaDetailVC target, View source) {
    this.target = target;

    View view;
    target.iv_tea = Utils.findRequiredViewAsType(source, R.id.iv_tea, "field 'iv_tea'", ImageView.class);
    target.tv_receiver_name = Utils.findRequiredViewAsType(source, R.id.tv_receiver_name, "field 'tv_receiver_name'", TextView.class);
    target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
    target.tv_tag = Utils.findRequiredViewAsType(source, R.id.tv_tag, "field 'tv_tag'", TextView.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    target.tv_deliver_time = Utils.findRequiredViewAsType(source, R.id.tv_deliver_time, "field 'tv_deliver_time'", TextView.class);
    target.tv_deliver_info = Utils.findRequiredViewAsType(source, R.id.tv_deliver_info, "field 'tv_deliver_info'", TextView.class);
    target.tv_tea_name = Utils.findRequiredViewAsType(source, R.id.tv_tea_name, "field 'tv_tea_name'", TextView.class);
    target.tv_tcl = Utils.findRequiredViewAsType(source, R.id.tv_tcl, "field 'tv_tcl'", TextView.class);
    target.tv_temperature = Utils.findRequiredViewAsType(source, R.id.tv_temperature, "field 'tv_temperature'", TextView.class);
    target.tv_xicha = Utils.findRequiredViewAsType(source, R.id.tv_xicha, "field 'tv_xicha'", TextView.class);
    target.tv_tea_type = Utils.findRequiredViewAsType(source, R.id.tv_tea_type, "field 'tv_tea_type'", TextView.class);
    target.tv_info = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tv_info'", TextView.class);
    target.tv_gongxiao = Utils.findRequiredViewAsType(source, R.id.tv_gongxiao, "field 'tv_gongxiao'", TextView.class);
    // layout_deliver is only a click target, so the error description names the method and no
    // field.
    view = Utils.findRequiredView(source, R.id.layout_deliver, "method 'onClick'");
    layoutDeliverView = view;
    // The debouncing listener drops a repeat click that arrives before the first is handled, which
    // keeps a double tap from opening the tracking screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SpecialTeaDetailVC target = this.target;
    // The target doubles as the bound flag: once it is null, any further unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the bound fields drops the activity's references to the views so they are not held
    // through these fields.
    target.iv_tea = null;
    target.tv_receiver_name = null;
    target.tv_phone = null;
    target.tv_tag = null;
    target.tv_address = null;
    target.tv_deliver_time = null;
    target.tv_deliver_info = null;
    target.tv_tea_name = null;
    target.tv_tcl = null;
    target.tv_temperature = null;
    target.tv_xicha = null;
    target.tv_tea_type = null;
    target.tv_info = null;
    target.tv_gongxiao = null;

    // The listener captures the target, so it is detached to stop the delivery row from calling
    // back into the activity after unbinding.
    layoutDeliverView.setOnClickListener(null);
    layoutDeliverView = null;
  }
}
