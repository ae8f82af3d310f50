/*
 * Inflates the home layout and overrides every hook with an empty body, so it binds no views,
 * registers no listeners and loads no data.
 */
package com.misalin.teabuddy.ui.fragment;

import android.view.View;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseScreenAdapterFragment;

/**
 * 测试
 */

public class TestFragment extends BaseScreenAdapterFragment {
    @Override
    public int setContentLayout() {
        return R.layout.fragment_home;
    }

    @Override
    public void beforeInitView() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void afterInitView() {

    }

    @Override
    public void onClickEvent(View v) {

    }
}
