/*
 * Looks up SetTagActivity's three bound view fields (the flexbox row, the tag field and the
 * recycler) under a root view, and clears them again in unbind.
 */
package com.misalin.teabuddy.ui.activity.friends;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.misalin.teabuddy.R;

public class SetTagActivity_ViewBinding implements Unbinder {
  private SetTagActivity target;

  public SetTagActivity_ViewBinding(SetTagActivity target) {
    // Uses the window's decor view as the search root for all three lookups.
    this(target, target.getWindow().getDecorView());
  }

  public SetTagActivity_ViewBinding(SetTagActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, so the
    // layout must contain all three ids.
    target.flexboxlayout = Utils.findRequiredViewAsType(source, R.id.flexboxlayout, "field 'flexboxlayout'", FlexboxLayout.class);
    target.edit_tag = Utils.findRequiredViewAsType(source, R.id.edit_tag, "field 'edit_tag'", EditText.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SetTagActivity target = this.target;
    // Unbinding is one-shot; target is cleared here, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flexboxlayout = null;
    target.edit_tag = null;
    target.recyclerView = null;
  }
}
