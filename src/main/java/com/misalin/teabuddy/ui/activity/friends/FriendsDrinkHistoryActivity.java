/*
 * Shows a friend's drink history in a pager that holds a single DrinkHistoryFragment of type "0".
 * initView reads the friend from the launching intent, builds a four-tab strip and then hides it,
 * so the one page is shown without tabs. Tab selection is still wired to the pager through
 * onTabSelected, but no page-change listener feeds pager moves back to the tabs.
 */
package com.misalin.teabuddy.ui.activity.friends;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.social.SocialUserDetail;
import com.misalin.teabuddy.ui.adapter.ViewPagerFragmentAdapter;
import com.misalin.teabuddy.utils.MyUtils;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.List;

public class FriendsDrinkHistoryActivity extends MyActivity implements TabLayout.OnTabSelectedListener {
	@BindView(R.id.tablayout)
	TabLayout tablayout;
	@BindView(R.id.viewpager)
	ViewPager viewpager;
	/**
	 * Set from "Extra_FriendDetail"; a null value stops initView before the tabs and pager are set
	 * up.
	 */
	public SocialUserDetail friendDetail;

	@Override
	protected void initView()
	{
		setStatusBarWhite();
		friendDetail = (SocialUserDetail) getIntent().getSerializableExtra("Extra_FriendDetail");
		ViseLog.e(friendDetail);
		if ( friendDetail == null)
		{
			return;
		}
		initTabLayout();
		// The tabs are built and then hidden, because the pager holds only one page.
		tablayout.setVisibility(View.GONE);
		List<Fragment> list = new ArrayList<>();
		DrinkHistoryFragment allFragment = new DrinkHistoryFragment();
		allFragment.setType("0");
		list.add(allFragment) ;
		// With one page this gives a limit of 1.
		viewpager.setOffscreenPageLimit(list.size());
		viewpager.setAdapter(new ViewPagerFragmentAdapter(getSupportFragmentManager(),list));
	}
	private void initTabLayout() {
		tablayout = findViewById(R.id.tablayout);
		// Four titles but only one page, so only tab 0 has a matching page.
		String[] TITLE = new String[]{getString(R.string.all), getString(R.string.brew_item),getString(R.string.paofa_comment), getString(R.string.tea_comment)};
		for (int i = 0; i < TITLE.length; i++) {
			tablayout.addTab(tablayout.newTab());
			tablayout.getTabAt(i).setText(TITLE[i]);
		}
		tablayout.setTabMode(TabLayout.MODE_FIXED);
		tablayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.green_friend));
		tablayout.setSelectedTabIndicatorHeight(MyUtils.dpToPx(this, 3.0F));
		tablayout.setTabTextColors(getResources().getColor(R.color.text_light_gray), getResources().getColor(R.color.green_friend));
		// Selected before the listener is added, so this does not reach onTabSelected.
		tablayout.getTabAt(0).select();
		tablayout.addOnTabSelectedListener(this);

	}

	@Override
	public void onClick(View view)
	{

	}

	@Override
	protected void initData()
	{

	}
	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_friend_drink_history;
	}
	@Override
	public void onTabSelected(TabLayout.Tab tab) {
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
