/*
 * Looks up the three switches of the permission screen by id in a given view and stores them in
 * the activity's fields, failing if any is missing or of the wrong type; unbind nulls those fields
 * and may run only once.
 */
package com.misalin.teabuddy.ui.activity.friends;

import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class FriendPermissionActivity_ViewBinding implements Unbinder {
  private FriendPermissionActivity target;

  public FriendPermissionActivity_ViewBinding(FriendPermissionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FriendPermissionActivity_ViewBinding(FriendPermissionActivity target, View source) {
    this.target = target;

    target.switch_history = Utils.findRequiredViewAsType(source, R.id.switch_history, "field 'switch_history'", Switch.class);
    target.switch_push = Utils.findRequiredViewAsType(source, R.id.switch_push, "field 'switch_push'", Switch.class);
    target.switch_receive = Utils.findRequiredViewAsType(source, R.id.switch_receive, "field 'switch_receive'", Switch.class);
  }

  @Override
  public void unbind() {
    FriendPermissionActivity target = this.target;
    // A second unbind finds the target already cleared and throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.switch_history = null;
    target.switch_push = null;
    target.switch_receive = null;
  }
}
