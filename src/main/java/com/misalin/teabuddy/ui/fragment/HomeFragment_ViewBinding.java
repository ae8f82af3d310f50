/*
 * Binds HomeFragment's layout_no_device to the required view with that id in source. unbind clears
 * the field once and throws IllegalStateException if it is called again.
 */
package com.misalin.teabuddy.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class HomeFragment_ViewBinding implements Unbinder {
    private HomeFragment target;

    public HomeFragment_ViewBinding(HomeFragment target, View source) {
        this.target = target;

        target.layout_no_device = Utils.findRequiredView(source, R.id.layout_no_device, "field 'layout_no_device'");
    }

    @Override
    public void unbind() {
        HomeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layout_no_device = null;
    }
}
