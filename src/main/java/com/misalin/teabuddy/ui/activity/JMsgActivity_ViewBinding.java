/*
 * Binds JMsgActivity's tv_msg field to the TextView with id tv_msg, looked up in the window's
 * decor view by default, and clears the field again on unbind.
 */
package com.misalin.teabuddy.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class JMsgActivity_ViewBinding implements Unbinder {
  private JMsgActivity target;

  public JMsgActivity_ViewBinding(JMsgActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public JMsgActivity_ViewBinding(JMsgActivity target, View source) {
    this.target = target;

    target.tv_msg = Utils.findRequiredViewAsType(source, R.id.tv_msg, "field 'tv_msg'", TextView.class);
  }

  @Override
  public void unbind() {
    JMsgActivity target = this.target;
    // unbind may be called only once; the target is cleared on the first call, so a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_msg = null;
  }
}
