/*
 * Connects the VIP activation activity's views to its fields and sends clicks on the add-address
 * button, the submit button and the address row to its onClick. The one-argument constructor binds
 * against the activity window's decor view. unbind nulls every field, removes the three click
 * listeners, and throws if the binding was already cleared.
 */
package com.misalin.teabuddy.ui.activity.store.vip;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class ActivateVipActivity_ViewBinding implements Unbinder {
  /**
   * Held so unbind can null the activity's fields; setting it to null marks the binding as
   * cleared.
   */
  private ActivateVipActivity target;

  /**
   * Click-target views are kept so unbind can remove their listeners.
   */
  private View btnAddAddressView;

  private View btnSubmitView;

  private View layoutAddressView;

  public ActivateVipActivity_ViewBinding(ActivateVipActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivateVipActivity_ViewBinding(final ActivateVipActivity target, View source) {
    this.target = target;

    View view;
    // ButterKnife's required lookup throws if the id is missing from the layout or has another
    // type; the quoted text names the field in that error.
    target.tv_code = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tv_code'", TextView.class);
    target.edit_pwd = Utils.findRequiredViewAsType(source, R.id.edit_pwd, "field 'edit_pwd'", EditText.class);
    target.tv_error_tip = Utils.findRequiredViewAsType(source, R.id.tv_error_tip, "field 'tv_error_tip'", TextView.class);
    // This view is both a bound field and a click target, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.btn_add_address, "field 'btn_add_address' and method 'onClick'");
    target.btn_add_address = Utils.castView(view, R.id.btn_add_address, "field 'btn_add_address'", TextView.class);
    btnAddAddressView = view;
    // ButterKnife's debouncing listener ignores a click that arrives before the previous one has
    // finished, in addition to the activity's own isFastClick check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_receiver_name = Utils.findRequiredViewAsType(source, R.id.tv_receiver_name, "field 'tv_receiver_name'", TextView.class);
    target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
    target.tv_tag = Utils.findRequiredViewAsType(source, R.id.tv_tag, "field 'tv_tag'", TextView.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    // Submit and the address row are click targets only and are not assigned to any field.
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onClick'");
    btnSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_address, "method 'onClick'");
    layoutAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ActivateVipActivity target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_code = null;
    target.edit_pwd = null;
    target.tv_error_tip = null;
    target.btn_add_address = null;
    target.tv_receiver_name = null;
    target.tv_phone = null;
    target.tv_tag = null;
    target.tv_address = null;

    btnAddAddressView.setOnClickListener(null);
    btnAddAddressView = null;
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
    layoutAddressView.setOnClickListener(null);
    layoutAddressView = null;
  }
}
