/*
 * Shows the brew history as a fixed strip of four tabs over a ViewPager holding four
 * HistoryFragment pages, each given its own type code. initView builds the tabs first, then the
 * pages, and links the two so that tapping a tab moves the pager and swiping the pager moves the
 * tab selection. afterInitView may hide the tab strip based on a stored art grade, and the back
 * area closes the screen.
 */
package com.misalin.teabuddy.ui.activity.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.ui.adapter.ViewPagerFragmentAdapter;
import com.misalin.teabuddy.ui.fragment.HistoryFragment;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Desc: 冲泡历史
 */
public class BrewHistoryActivity extends BaseAPPActivity implements TabLayout.OnTabSelectedListener {

    TabLayout tablayout;
    ViewPager viewpager;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_brew_history);
    }

    @Override
    public void beforeInitView() {

    }

    @Override
    public void initView() {
        // Must run before the page-change listener is attached at the end of initView, because
        // that listener is built around tablayout and would otherwise receive null.
        initTabLayout();
        setStatusBarColor(R.color.white);
        updateNetworkViewBlackStyle();
        ImageView left_title_icon = findViewById(R.id.left_title_icon);
        left_title_icon.setVisibility(View.VISIBLE);
        left_title_icon.setImageDrawable(getResources().getDrawable(R.drawable.topbar_btn_bank));
        findViewById(R.id.left_title_line).setOnClickListener(this);
        ImageView right_title_icon = findViewById(R.id.right_title_icon);
        right_title_icon.setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.brew_history);
        title.setTextColor(getResources().getColor(R.color.black));
        findViewById(R.id.title_line_id).setVisibility(View.GONE);
        viewpager = findViewById(R.id.viewpager);
        List<Fragment> fragments = new ArrayList<>();
        HistoryFragment fragment = new HistoryFragment();
        // Type codes follow page order 0, 1, 3, 2, so the third tab shows type "3" and the fourth
        // tab shows type "2".
        fragment.setType("0");
        HistoryFragment fragment1 = new HistoryFragment();
        fragment1.setType("1");
        HistoryFragment fragment2 = new HistoryFragment();
        fragment2.setType("3");
        HistoryFragment fragment3 = new HistoryFragment();
        fragment3.setType("2");
        fragments.add(fragment);
        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
        // A limit equal to the page count (4) keeps every created page alive while tabs switch,
        // instead of rebuilding it.
        viewpager.setOffscreenPageLimit(fragments.size());
        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragments);
        viewpager.setAdapter(adapter);
        viewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tablayout));
    }

    @Override
    public void afterInitView() {
        String artGrade = MySharedPreferences.getInstance(this).getArtGrade();
        // A missing grade leaves the tabs visible. Only the exact value "0" hides the strip, and
        // the pager with its four pages stays in place.
        if (artGrade != null && artGrade.equals("0")) {
            tablayout.setVisibility(View.GONE);
        }
    }

    private void initTabLayout() {

        tablayout = (TabLayout) findViewById(R.id.tablayout);
        // Tabs are added in this order, so tab index i matches fragment index i in the pager.
        String[] titles = new String[]{getString(R.string.all), getString(R.string.brew_item), getString(R.string.paofa_comment), getString(R.string.tea_comment)};
        for (int i = 0; i < titles.length; i++) {
            tablayout.addTab(tablayout.newTab());
            tablayout.getTabAt(i).setText(titles[i]);
        }
        tablayout.setTabMode(TabLayout.MODE_FIXED);
        tablayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.main_green));//设置选中item下划线颜色
        // Converts 3 dp to pixels so the indicator is equally thick across screen densities.
        tablayout.setSelectedTabIndicatorHeight(MyUtils.dpToPx(this, 3.0F));//设置选项卡下划线的高度
        tablayout.setTabTextColors(getResources().getColor(R.color.text_light_gray), getResources().getColor(R.color.main_green));

        //默认选中第一项
        tablayout.getTabAt(0).select();
        // Attached after the default selection, so that selection is not routed to onTabSelected.
        // That method uses viewpager, which initView has not yet assigned while initTabLayout
        // runs.
        tablayout.addOnTabSelectedListener(this);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.left_title_line:
                // Clicking the back area on the left of the title bar closes this screen.
                finish();
                break;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Sync runs both ways. Tab selection moves the pager, and the pager's page change listener
        // updates the tab when the pager changes.
        int position = tab.getPosition();
        viewpager.setCurrentItem(position);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
