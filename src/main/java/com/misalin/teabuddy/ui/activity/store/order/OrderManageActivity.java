/*
 * Hosts five order lists, one per order status, in swipeable tabs, and opens the shopping cart or
 * order search from the header buttons.
 */
package com.misalin.teabuddy.ui.activity.store.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.ui.activity.store.shoppingcart.ShoppingCartActivity;
import com.misalin.teabuddy.ui.adapter.ViewPagerFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class OrderManageActivity extends MyActivity {
    @BindView(R.id.tablayout)
    TabLayout tablayout;
    @BindView(R.id.viewpager)
    ViewPager viewpager;

    /**
     * The layout_cart and btn_search views are bound to this handler, and each opens its own
     * screen.
     */
    @OnClick({R.id.layout_cart, R.id.btn_search})
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.layout_cart:
                startActivity(new Intent(getActivity(), ShoppingCartActivity.class));
                break;
            case R.id.btn_search:
                startActivity(new Intent(getActivity(), OrderSearchActivity.class));
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_manage;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        List<Fragment> fragmentList = new ArrayList<>();
        Bundle bundle_1 = new Bundle();
        Bundle bundle_2 = new Bundle();
        Bundle bundle_3 = new Bundle();
        Bundle bundle_4 = new Bundle();
        Bundle bundle_5 = new Bundle();
        // Each bundle's type becomes one fragment's order_type filter, in tab order 0 to 4.
        bundle_1.putInt("type", 0);
        bundle_2.putInt("type", 1);
        bundle_3.putInt("type", 2);
        bundle_4.putInt("type", 3);
        bundle_5.putInt("type", 4);
        fragmentList.add(OrderListFragment.newInstance(bundle_1));
        fragmentList.add(OrderListFragment.newInstance(bundle_2));
        fragmentList.add(OrderListFragment.newInstance(bundle_3));
        fragmentList.add(OrderListFragment.newInstance(bundle_4));
        fragmentList.add(OrderListFragment.newInstance(bundle_5));

        // Keeps all five fragments in memory, so switching tabs does not rebuild them.
        viewpager.setOffscreenPageLimit(fragmentList.size());
        viewpager.setAdapter(new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragmentList));
        tablayout.setupWithViewPager(viewpager);

        // Titles are set after setupWithViewPager, which creates one tab per adapter page. Tab i
        // labels the fragment built with type i.
        tablayout.getTabAt(0).setText("所有订单");
        tablayout.getTabAt(1).setText("待付款");
        tablayout.getTabAt(2).setText("待收货");
        tablayout.getTabAt(3).setText("已完成");
        tablayout.getTabAt(4).setText("服务中");
    }
}
