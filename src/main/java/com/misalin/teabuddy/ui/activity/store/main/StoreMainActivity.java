/*
 * Host activity that places a single StoreMainFragment into layout_fragment_container and opts out
 * of AutoSize screen adaptation through CancelAdapt.
 */
package com.misalin.teabuddy.ui.activity.store.main;

import android.view.View;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;

import me.jessyan.autosize.internal.CancelAdapt;

public class StoreMainActivity extends MyActivity implements CancelAdapt {


    @Override
    protected void initView() {
        // When the container already holds a fragment, as after the system recreates the activity,
        // adding another would stack a duplicate, so setup stops here.
        if (getSupportFragmentManager().findFragmentById(R.id.layout_fragment_container) != null) {
            return;
        }
        StoreMainFragment fragment = new StoreMainFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment_container, fragment, fragment.simpleName()).commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_store_main;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initData() {

    }
}
