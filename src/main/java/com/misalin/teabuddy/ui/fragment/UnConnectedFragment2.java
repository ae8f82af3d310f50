/*
 * Displays the fragment_unconnected_2 layout as a fixed screen: apart from returning the layout,
 * it only applies the background colour in afterInitView and does not act on any click.
 */
package com.misalin.teabuddy.ui.fragment;

import android.view.View;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseFragment;

public class UnConnectedFragment2  extends BaseFragment {
    @Override
    public void beforeInitView() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void afterInitView() {
        setBackgroundColorByDeviceId();
    }

    @Override
    public int setContentLayout() {
        return R.layout.fragment_unconnected_2;
    }

    @Override
    public void onClickEvent(View v) {
        v.getId();
    }
}
