/*
 * Binds the comment-picking screen's RecyclerView from its layout into the activity's field and
 * clears it again on unbind. One instance serves one activity and can be unbound only once.
 */
package com.misalin.teabuddy.ui.activity.store.comment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class SelectGoodsToCommentActivity_ViewBinding implements Unbinder {
  private SelectGoodsToCommentActivity target;

  public SelectGoodsToCommentActivity_ViewBinding(SelectGoodsToCommentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SelectGoodsToCommentActivity_ViewBinding(SelectGoodsToCommentActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SelectGoodsToCommentActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding must be unbound
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
