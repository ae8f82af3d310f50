/*
 * Connects ResetPwdActivity to its layout. It assigns six view fields and routes clicks on the
 * country code and code buttons to target.onClick. The one-argument constructor uses the window's
 * decor view as the source. The two clickable views are kept in fields so unbind can detach their
 * listeners. unbind clears the target first, so a second call throws.
 */
package com.misalin.teabuddy.ui.activity.new_login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.ui.customViews.AuthButtonNew;

public class ResetPwdActivity_ViewBinding implements Unbinder {
  private ResetPwdActivity target;

  private View view2131296469;

  private View view2131296442;

  public ResetPwdActivity_ViewBinding(ResetPwdActivity target) {
    // Delegates to the two-argument constructor, using the whole window as the place to look up
    // ids.
    this(target, target.getWindow().getDecorView());
  }

  public ResetPwdActivity_ViewBinding(final ResetPwdActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the source or the view has another
    // type. A layout without any of these ids therefore fails when binding, not on later use.
    target.edit_pwd = Utils.findRequiredViewAsType(source, R.id.edit_pwd, "field 'edit_pwd'", EditText.class);
    target.edit_pwd2 = Utils.findRequiredViewAsType(source, R.id.edit_pwd2, "field 'edit_pwd2'", EditText.class);
    // Looks the view up once, then uses it both as the field value and as the click source.
    view = Utils.findRequiredView(source, R.id.btn_country_code, "field 'btn_country_code' and method 'onClick'");
    target.btn_country_code = Utils.castView(view, R.id.btn_country_code, "field 'btn_country_code'", TextView.class);
    view2131296469 = view;
    // The debouncing listener filters rapid repeat clicks before forwarding the view to
    // target.onClick, which branches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
    target.edit_checkcode = Utils.findRequiredViewAsType(source, R.id.edit_checkcode, "field 'edit_checkcode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_auth_code, "field 'btn_auth_code' and method 'onClick'");
    target.btn_auth_code = Utils.castView(view, R.id.btn_auth_code, "field 'btn_auth_code'", AuthButtonNew.class);
    view2131296442 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ResetPwdActivity target = this.target;
    // unbind may be called only once, and the null target marks bindings that were already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edit_pwd = null;
    target.edit_pwd2 = null;
    target.btn_country_code = null;
    target.tv_phone = null;
    target.edit_checkcode = null;
    target.btn_auth_code = null;

    // Removing the listeners drops their references to the activity along with the stored views.
    view2131296469.setOnClickListener(null);
    view2131296469 = null;
    view2131296442.setOnClickListener(null);
    view2131296442 = null;
  }
}
