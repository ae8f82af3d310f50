/*
 * Binds TagManagerActivity's recyclerView field under a root view and clears it in unbind.
 */
package com.misalin.teabuddy.ui.activity.friends;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class TagManagerActivity_ViewBinding implements Unbinder {
  private TagManagerActivity target;

  public TagManagerActivity_ViewBinding(TagManagerActivity target) {
    // Uses the window's decor view as the root for the lookup.
    this(target, target.getWindow().getDecorView());
  }

  public TagManagerActivity_ViewBinding(TagManagerActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TagManagerActivity target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
