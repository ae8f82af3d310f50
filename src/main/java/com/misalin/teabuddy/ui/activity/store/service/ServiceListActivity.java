/*
 * Two-tab screen of after-sales cases in which both tabs are ServiceListFragment: type 1 for the
 * in-progress tab and type 0 for the application history tab. A search button opens
 * ServiceSearchActivity.
 */
package com.misalin.teabuddy.ui.activity.store.service;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.ui.adapter.ViewPagerFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class ServiceListActivity extends MyActivity {

    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.tablayout)
    TabLayout tablayout;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_service_list;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();
        List<Fragment> fragmentList = new ArrayList<>();
        Bundle inProgressArgs = new Bundle();
        Bundle historyArgs = new Bundle();
        inProgressArgs.putInt("type", 1);
        historyArgs.putInt("type", 0);
        // The order of adding sets the tab order, with index 0 in progress and index 1 history.
        fragmentList.add(ServiceListFragment.newInstance(inProgressArgs));
        fragmentList.add(ServiceListFragment.newInstance(historyArgs));
        // A limit equal to the page count keeps both pages alive offscreen, so switching tabs does
        // not recreate them.
        viewpager.setOffscreenPageLimit(fragmentList.size());
        viewpager.setAdapter(new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragmentList));
        // setupWithViewPager creates the tabs from the pager adapter, so the titles are set
        // afterwards. The padding spaces widen each label.
        tablayout.setupWithViewPager(viewpager);
        tablayout.getTabAt(0).setText("    处理中    ");
        tablayout.getTabAt(1).setText("    申请记录    ");
    }

    @Override
    protected void initData() {
    }

    @OnClick({R.id.btn_search})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                startActivity(ServiceSearchActivity.class);
                break;
        }
    }
}
