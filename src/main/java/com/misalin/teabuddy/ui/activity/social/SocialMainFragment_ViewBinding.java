/*
 * Binds SocialMainFragment's viewpager and tablayout fields to views found under the given root,
 * and clears them in unbind. findRequiredViewAsType fails if an id is missing or has the wrong
 * view type. unbind may run only once: a second call throws because the first one sets target to
 * null.
 */
package com.misalin.teabuddy.ui.activity.social;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.misalin.teabuddy.R;

public class SocialMainFragment_ViewBinding implements Unbinder {
    private SocialMainFragment target;

    public SocialMainFragment_ViewBinding(SocialMainFragment target, View source) {
        this.target = target;

        target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
        target.tablayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tablayout'", TabLayout.class);
    }

    @Override
    public void unbind() {
        SocialMainFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewpager = null;
        target.tablayout = null;

    }
}
