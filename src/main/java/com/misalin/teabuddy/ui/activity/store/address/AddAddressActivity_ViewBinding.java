/*
 * Binds AddAddressActivity's annotated fields with Butter Knife. The constructor finds each view
 * by id in the given root, or in the activity's decor view, and assigns it to the activity. It
 * also sends tv_city clicks to target.onClick through a debouncing listener. unbind clears the
 * fields and the click listener. A second unbind throws IllegalStateException.
 */
package com.misalin.teabuddy.ui.activity.store.address;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class AddAddressActivity_ViewBinding implements Unbinder {
  private AddAddressActivity target;

  /**
   * Keeps the tv_city view so unbind can remove the click listener it set.
   */
  private View view7f09062e;

  @UiThread
  public AddAddressActivity_ViewBinding(AddAddressActivity target) {
    // Uses the window's decor view as the root, so ids are looked up across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddAddressActivity_ViewBinding(final AddAddressActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with an exception that names the field when the id is absent or the
    // view has the wrong type.
    target.edit_consignee = Utils.findRequiredViewAsType(source, R.id.edit_consignee, "field 'edit_consignee'", EditText.class);
    target.edit_phone = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'edit_phone'", EditText.class);
    target.edit_address = Utils.findRequiredViewAsType(source, R.id.edit_address, "field 'edit_address'", EditText.class);
    target.check_home = Utils.findRequiredViewAsType(source, R.id.check_home, "field 'check_home'", CheckBox.class);
    target.check_work = Utils.findRequiredViewAsType(source, R.id.check_work, "field 'check_work'", CheckBox.class);
    target.radiogroup_default = Utils.findRequiredViewAsType(source, R.id.radiogroup_default, "field 'radiogroup_default'", RadioGroup.class);
    // tv_city is looked up once and serves both as the bound field and as the click source.
    view = Utils.findRequiredView(source, R.id.tv_city, "field 'tv_city' and method 'onClick'");
    target.tv_city = Utils.castView(view, R.id.tv_city, "field 'tv_city'", TextView.class);
    view7f09062e = view;
    // Butter Knife's debouncing listener ignores repeat clicks that arrive in quick succession, so
    // one tap opens one region popup.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddAddressActivity target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so any later unbind call hits the guard above.
    this.target = null;

    target.edit_consignee = null;
    target.edit_phone = null;
    target.edit_address = null;
    target.check_home = null;
    target.check_work = null;
    target.radiogroup_default = null;
    target.tv_city = null;

    // Removing the listener stops the view from keeping a reference to the activity after
    // unbinding.
    view7f09062e.setOnClickListener(null);
    view7f09062e = null;
  }
}
