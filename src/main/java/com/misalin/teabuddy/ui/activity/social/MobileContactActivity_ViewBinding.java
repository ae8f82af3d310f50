/*
 * Looks up the recyclerView and edit_search views of MobileContactActivity by id and stores them
 * in its fields, then clears them on unbind. The one-argument constructor uses the window's decor
 * view as the root. Utils.findRequiredViewAsType throws when a view is missing or has another
 * type.
 */
package com.misalin.teabuddy.ui.activity.social;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;
import com.xiaogetun.widget.view.ClearEditText;

public class MobileContactActivity_ViewBinding implements Unbinder {
  private MobileContactActivity target;

  public MobileContactActivity_ViewBinding(MobileContactActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MobileContactActivity_ViewBinding(MobileContactActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.edit_search = Utils.findRequiredViewAsType(source, R.id.edit_search, "field 'edit_search'", ClearEditText.class);
  }

  @Override
  public void unbind() {
    MobileContactActivity target = this.target;
    // unbind works only once. A second call throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.edit_search = null;
  }
}
