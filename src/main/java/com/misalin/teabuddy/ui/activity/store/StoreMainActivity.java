/*
 * Hosts the store home page by adding a StoreMainFragment into fl_container, under the fragment's
 * own tag, when the view is set up.
 */
package com.misalin.teabuddy.ui.activity.store;

import android.view.View;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.base.MyFragment;

public class StoreMainActivity extends MyActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_store_main;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        MyFragment<StoreMainActivity> fragment = new StoreMainFragment();
        // commitAllowingStateLoss lets the add proceed even after state has been saved, at the
        // risk of the transaction not being restored.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment, fragment.getFragmentTag()).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {

    }
}
