/*
 * Shows activity_fragment_contain with a TealeafRankFragment in its container. Only afterInitView
 * does anything among the base hooks, colouring the status bar, and the screen is not full screen.
 */
package com.misalin.teabuddy.ui.activity.tea;

import android.view.View;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.ui.fragment.TealeafRankFragment;

/**
 * 茶叶排行: hosts TealeafRankFragment, which does all the work.
 */
public class TealeafRankActivity extends BaseAPPActivity {
    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_fragment_contain);
        // The container already holds the restored fragment when the activity is recreated, so one
        // is created only if none is found; adding unconditionally would stack duplicates.
        if (getSupportFragmentManager().findFragmentById(R.id.layout_fragment_container) == null) {
            TealeafRankFragment fragment = new TealeafRankFragment();
            // The add is committed even if state was already saved; in that case it can be lost on
            // restore, and the container check adds it again.
            getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment_container, fragment, fragment.simpleName()).commitAllowingStateLoss();
        }
    }

    @Override
    public void beforeInitView() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void afterInitView() {
        setStatusBarColorByDeviceType();
    }

    @Override
    public void onClickEvent(View view) {

    }

    @Override
    public boolean isFullScreen() {
        return false;
    }
}
