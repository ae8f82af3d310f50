/*
 * Writes straight into CommentHistoryFragment's recyclerView field, so that field must be visible
 * within the package; one instance allows a single unbind.
 */
package com.misalin.teabuddy.ui.activity.friends;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

/**
 * Binds the comment history list of CommentHistoryFragment's layout and releases it in unbind.
 */
public class CommentHistoryFragment_ViewBinding implements Unbinder {
  private CommentHistoryFragment target;

  public CommentHistoryFragment_ViewBinding(final CommentHistoryFragment target, View source) {
    this.target = target;

    // Throws when the id is missing or the view is not a RecyclerView, naming the field.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CommentHistoryFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
