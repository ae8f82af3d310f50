/*
 * Full-screen live video screen: it supplies activity_live_view as its layout, makes the status
 * bar transparent in initView, and ignores clicks.
 */
package com.misalin.teabuddy.ui.activity.store.live;

import android.view.View;

import butterknife.BindView;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.pili.pldroid.player.widget.PLVideoView;

/**
 * 直播: the full-screen live video view.
 */
public class LiveViewAvtivity extends MyActivity {

    /**
     * ButterKnife assigns this from the videoview id when the layout is bound.
     */
    @BindView(R.id.videoview)
    PLVideoView mVideoView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_view;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();
    }

    @Override
    public void onClick(View v) {

    }
}
