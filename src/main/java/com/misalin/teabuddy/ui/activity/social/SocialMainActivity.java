/*
 * Hosts one SocialMainFragment in layout_fragment_container. initView adds the fragment only when
 * the container is empty, so a fragment restored after the activity is recreated is kept rather
 * than covered by a second copy.
 */
package com.misalin.teabuddy.ui.activity.social;

import android.view.View;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;

import me.jessyan.autosize.internal.CancelAdapt;

public class SocialMainActivity extends MyActivity implements CancelAdapt {

    @Override
    protected void initView() {
        if (getSupportFragmentManager().findFragmentById(R.id.layout_fragment_container) == null) {
            SocialMainFragment fragment = new SocialMainFragment();
            // commitAllowingStateLoss lets the add go through even after the activity's state has
            // been saved, and the fragment is tagged with its simpleName().
            getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment_container, fragment, fragment.simpleName()).commitAllowingStateLoss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_store_main;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }

}
