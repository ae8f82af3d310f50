/*
 * Shows a tip screen about swapping devices over a dark translucent status bar; its known button
 * stores in shared preferences that the tip has been shown, then closes the screen.
 */
package com.misalin.teabuddy.ui.activity.device;

import android.view.View;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseScreenAdapterActivity;

public class DeviceSwapTipActivity extends BaseScreenAdapterActivity {

    @Override
    public void setContentLayout() {
        setContentView(R.layout.layout_device_swap_tip_dialog);
    }

    @Override
    public void beforeInitView() {

    }

    @Override
    public void initView() {
        findViewById(R.id.btn_known).setOnClickListener(this);
    }

    @Override
    public void afterInitView() {
        setStatusBarColor(R.color.black_alpha80);
    }

    @Override
    public void onClickEvent(View v) {
        if (v.getId() == R.id.btn_known) {
            mySharedPreferences.saveDeviceSwapTipHasShown(true);
            finish();
            overridePendingTransition(R.anim.enter_in_directly, R.anim.enter_out_directly);
        }
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }


    /**
     * With an empty body the back key does nothing, so the screen only closes through the known
     * button, after the flag is saved.
     */
    @Override
    public void onBackPressed() {

    }
}
