package com.misalin.teabuddy.ui.activity.tea;

import android.view.View;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.ui.fragment.FindDeviceQRCodeFragment;

/**
 * 找码界面
 */
public class FindQrCodeActivity extends BaseAPPActivity {


    @Override
    public void beforeInitView() {

    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_fragment_contain);

        // The fragment is added as soon as the container layout exists, unless one was restored. commitAllowingStateLoss
        // avoids an exception if state is already saved, but the add may then be lost on restore.
        if (getSupportFragmentManager().findFragmentById(R.id.layout_fragment_container) == null) {
            FindDeviceQRCodeFragment fragment  =  new FindDeviceQRCodeFragment();
            getSupportFragmentManager().beginTransaction().
                    add(R.id.layout_fragment_container, fragment,fragment.simpleName()).
                    commitAllowingStateLoss();
        }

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
