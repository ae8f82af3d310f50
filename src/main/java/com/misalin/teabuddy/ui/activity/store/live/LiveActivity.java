/*
 * Screen that tints the status bar, binds a recycler view from activity_live, and during data
 * setup opens LiveViewAvtivity; its click handler does nothing.
 */
package com.misalin.teabuddy.ui.activity.store.live;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;

/**
 * 直播
 */
public class LiveActivity extends MyActivity {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;


    @Override
    protected void initView() {
        setStatusBarColor(R.color.green_store_light,true);
    }

    @Override
    protected void initData() {
        // Because this runs in initData, every launch of this screen pushes LiveViewAvtivity on
        // top of it.
        startActivity(LiveViewAvtivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live;
    }

    @Override
    public void onClick(View v) {

    }
}
