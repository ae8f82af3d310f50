/*
 * Butter Knife binding that finds the edit_search field of ServiceSearchActivity under a root view
 * and sets it back to null on unbind.
 */
package com.misalin.teabuddy.ui.activity.store.service;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class ServiceSearchActivity_ViewBinding implements Unbinder {
  private ServiceSearchActivity target;

  public ServiceSearchActivity_ViewBinding(ServiceSearchActivity target) {
    // The lookup root is the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ServiceSearchActivity_ViewBinding(ServiceSearchActivity target, View source) {
    this.target = target;

    // Fails if edit_search is missing from the layout or is not an EditText.
    target.edit_search = Utils.findRequiredViewAsType(source, R.id.edit_search, "field 'edit_search'", EditText.class);
  }

  @Override
  public void unbind() {
    ServiceSearchActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edit_search = null;
  }
}
