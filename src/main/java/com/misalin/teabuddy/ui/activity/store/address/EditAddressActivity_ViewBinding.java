/*
 * Connects EditAddressActivity to its layout. It looks up each required view by id, assigns it to
 * the matching activity field, and attaches debounced click listeners on the city label and the
 * delete button that forward to the activity's onClick. It keeps those two views so unbind can
 * detach their listeners. unbind clears every field it set. It may run only once, because target
 * is cleared on the first call and a second call throws.
 */
package com.misalin.teabuddy.ui.activity.store.address;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class EditAddressActivity_ViewBinding implements Unbinder {
  private EditAddressActivity target;

  private View tvCityView;

  private View btnDeleteView;

  /**
   * Binds against the activity window's decor view, so the layout must already be set; otherwise a
   * required lookup fails.
   */
  public EditAddressActivity_ViewBinding(EditAddressActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EditAddressActivity_ViewBinding(final EditAddressActivity target, View source) {
    this.target = target;

    View view;
    target.edit_consignee = Utils.findRequiredViewAsType(source, R.id.edit_consignee, "field 'edit_consignee'", EditText.class);
    target.edit_phone = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'edit_phone'", EditText.class);
    target.edit_address = Utils.findRequiredViewAsType(source, R.id.edit_address, "field 'edit_address'", EditText.class);
    target.check_home = Utils.findRequiredViewAsType(source, R.id.check_home, "field 'check_home'", CheckBox.class);
    target.check_work = Utils.findRequiredViewAsType(source, R.id.check_work, "field 'check_work'", CheckBox.class);
    target.radiogroup_default = Utils.findRequiredViewAsType(source, R.id.radiogroup_default, "field 'radiogroup_default'", RadioGroup.class);
    // tv_city is both a field and a click source, so it is looked up once and then cast. The kept
    // view reference lets unbind detach its listener.
    view = Utils.findRequiredView(source, R.id.tv_city, "field 'tv_city' and method 'onClick'");
    target.tv_city = Utils.castView(view, R.id.tv_city, "field 'tv_city'", TextView.class);
    tvCityView = view;
    // The debounced listener forwards to the activity's onClick, which tells the two views apart
    // by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete, "method 'onClick'");
    btnDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    EditAddressActivity target = this.target;
    // A second unbind throws rather than passing silently, since target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edit_consignee = null;
    target.edit_phone = null;
    target.edit_address = null;
    target.check_home = null;
    target.check_work = null;
    target.radiogroup_default = null;
    target.tv_city = null;

    tvCityView.setOnClickListener(null);
    tvCityView = null;
    btnDeleteView.setOnClickListener(null);
    btnDeleteView = null;
  }
}
