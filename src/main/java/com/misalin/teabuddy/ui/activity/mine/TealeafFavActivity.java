/*
 * Hosts a TealeafFavFragment in the container of its layout and sets a white status bar; the other
 * lifecycle hooks are empty.
 */
package com.misalin.teabuddy.ui.activity.mine;

import android.view.View;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.ui.fragment.TealeafFavFragment;

public class TealeafFavActivity extends BaseAPPActivity {
    @Override
    public void setContentLayout() {
        this.setContentView(R.layout.activity_tealeaf_fav);
        // The fragment is only added when the container is empty, so a recreated activity whose
        // fragment manager restored it does not get a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.layout_fragment_container) == null) {
            TealeafFavFragment fragment = new TealeafFavFragment();
            // commitAllowingStateLoss lets the transaction go through even after state has been
            // saved, where commit() would throw.
            getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment_container, fragment, fragment.simpleName()).commitAllowingStateLoss();
        }
    }

    @Override
    public void afterInitView() {
        setStatusBarColor(R.color.white);
    }

    @Override
    public void beforeInitView() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void onClickEvent(View view) {

    }

    @Override
    public boolean isFullScreen() {
        return false;
    }
}
