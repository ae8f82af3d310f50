/*
 * Binds SocialPermissionActivity's two permission switches and sets them to null in unbind. When
 * no root view is given, the views are looked up in the window's decor view. A missing or wrongly
 * typed view makes findRequiredViewAsType fail during construction. Calling unbind a second time
 * throws IllegalStateException because the first call clears target.
 */
package com.misalin.teabuddy.ui.activity.social;

import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class SocialPermissionActivity_ViewBinding implements Unbinder {
    private SocialPermissionActivity target;

    public SocialPermissionActivity_ViewBinding(SocialPermissionActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SocialPermissionActivity_ViewBinding(SocialPermissionActivity target, View source) {
        this.target = target;

        target.switch_history = Utils.findRequiredViewAsType(source, R.id.switch_history, "field 'switch_history'", Switch.class);
        target.switch_push = Utils.findRequiredViewAsType(source, R.id.switch_push, "field 'switch_push'", Switch.class);
    }

    @Override
    public void unbind() {
        SocialPermissionActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.switch_history = null;
        target.switch_push = null;

    }
}
