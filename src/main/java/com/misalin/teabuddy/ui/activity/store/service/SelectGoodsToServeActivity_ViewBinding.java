/*
 * ButterKnife binding that fills SelectGoodsToServeActivity's recyclerView from the view tree and
 * clears it again on unbind.
 */
package com.misalin.teabuddy.ui.activity.store.service;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class SelectGoodsToServeActivity_ViewBinding implements Unbinder {
  private SelectGoodsToServeActivity target;

  public SelectGoodsToServeActivity_ViewBinding(SelectGoodsToServeActivity target) {
    // Binds against the window's decor view, so the content view must be set before this
    // constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public SelectGoodsToServeActivity_ViewBinding(SelectGoodsToServeActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SelectGoodsToServeActivity target = this.target;
    // unbind may be called once, and a second call throws because target was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
