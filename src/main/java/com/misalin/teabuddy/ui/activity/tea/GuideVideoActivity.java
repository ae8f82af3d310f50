/*
 * Hosts the guide video fragment in a single container and keeps a white status bar instead of a
 * colour based on device type.
 */
package com.misalin.teabuddy.ui.activity.tea;

import android.view.View;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.ui.fragment.GuideVideoFragment;

/**
 * 引导视频界面
 */
public class GuideVideoActivity extends BaseAPPActivity {


    @Override
    public void beforeInitView() {

    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_fragment_contain);

        // The fragment is added only when the container is empty, so a restored activity keeps its
        // existing fragment rather than stacking a second one; commitAllowingStateLoss lets the
        // add go ahead even after state has been saved.
        if (getSupportFragmentManager().findFragmentById(R.id.layout_fragment_container) == null) {
            GuideVideoFragment fragment  =  new GuideVideoFragment();
            getSupportFragmentManager().beginTransaction().
                    add(R.id.layout_fragment_container, fragment, fragment.simpleName()).
                    commitAllowingStateLoss();
        }

    }

    @Override
    public void initView() {

    }

    @Override
    public void afterInitView() {
        setStatusBarColor(R.color.white);
    }

    @Override
    public void onClickEvent(View v) {

    }

    @Override
    public boolean isFullScreen() {
        return false;
    }
}
