/*
 * Hosts NotificationFragment in a single container and adds it only when the container is empty,
 * so a recreated activity keeps its restored fragment instead of stacking a second one.
 */
package com.misalin.teabuddy.ui.activity.tea;

import android.view.View;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.ui.fragment.NotificationFragment;

public class NotificationActivity extends BaseAPPActivity {
    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_notification);
        if (getSupportFragmentManager().findFragmentById(R.id.layout_fragment_container) == null) {
            NotificationFragment fragment = new NotificationFragment();
            // commitAllowingStateLoss lets the add go through even if the activity's state has
            // already been saved.
            getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment_container,fragment,fragment.simpleName()).commitAllowingStateLoss();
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
    public void onClickEvent(View v) {

    }
    @Override
    public boolean isFullScreen() {
        return false;
    }
}
