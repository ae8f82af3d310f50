/*
 * Hosts a single VoiceFragment on a screen with a transparent status bar. The activity has no data
 * loading or click handling of its own.
 */
package com.misalin.teabuddy.ui.activity;

import android.view.View;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.ui.fragment.VoiceFragment;

public class RecordActivity extends MyActivity {

    @Override
    protected void initView() {
        setStatusBarTransparent();
        // The fragment is added only when the container is empty, so after recreation the restored
        // fragment is reused instead of a duplicate being stacked. commitAllowingStateLoss lets
        // the add go through even after state has been saved.
        if (getSupportFragmentManager().findFragmentById(R.id.layout_fragment_container) == null) {
            VoiceFragment voiceFragment = new VoiceFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment_container, voiceFragment, voiceFragment.simpleName()).commitAllowingStateLoss();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record;
    }

    @Override
    public void onClick(View v) {

    }


}
