/*
 * Shows a friend's comment history as swipeable CommentHistoryFragment pages, with a tab strip
 * kept in step with the pager. initView reads the friend from the launching intent, builds the
 * tabs, then picks the pages from the friend's art_grade: "0" gives one page with the tabs hidden,
 * any other value or null gives two pages. Selecting a tab moves the pager through onTabSelected,
 * and swiping the pager moves the tab through the page-change listener, so tab index i points at
 * page i.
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

public class FriendsCommentHistoryActivity extends MyActivity implements TabLayout.OnTabSelectedListener {
	@BindView(R.id.tablayout)
	TabLayout tablayout;
	@BindView(R.id.viewpager)
	ViewPager viewpager;
	/**
	 * Filled from the "Extra_FriendDetail" extra in initView; stays null when the extra is absent.
	 */
	public SocialUserDetail friendDetail;

	@Override
	protected void initView()
	{
		setStatusBarWhite();
		friendDetail = (SocialUserDetail) getIntent().getSerializableExtra("Extra_FriendDetail");
		ViseLog.e(friendDetail);
		// Without a friend the screen stops here, leaving the tab strip empty and the pager with
		// no adapter.
		if ( friendDetail == null)
		{
			return;
		}
		initTabLayout();
		List<Fragment> list = new ArrayList<>();
		String art  = friendDetail.art_grade;
		//art_grade "0": a single list of type "0" and no tabs
		boolean is_tea_comment = false;
		// The null check sends a missing art_grade down the two-page branch.
		if (art != null && art.equals("0"))
		{
			tablayout.setVisibility(View.GONE);
			is_tea_comment =true ;
		}
		if (is_tea_comment == false)
		{
			//one page per tab: type "3" and type "2"
			CommentHistoryFragment allFragment = new CommentHistoryFragment();
			allFragment.setType("3");
			CommentHistoryFragment paoFaFragment = new CommentHistoryFragment();
			paoFaFragment.setType("2");
			list.add(allFragment) ;
			list.add(paoFaFragment) ;

		}
		else
		{
			CommentHistoryFragment dancePaoFaFragment = new CommentHistoryFragment();
			dancePaoFaFragment.setType("0");
			list.add(dancePaoFaFragment) ;
		}
		// Keeps every page alive while off screen: two pages give a limit of 2, one page a limit
		// of 1.
		viewpager.setOffscreenPageLimit(list.size());
		viewpager.setAdapter(new ViewPagerFragmentAdapter(getSupportFragmentManager(),list));
		viewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tablayout));
	}
	private void initTabLayout() {
		// Reassigns the field from the same view id the binding class uses.
		tablayout = findViewById(R.id.tablayout);
		// Tab 0 gets the paofa_comment title and tab 1 gets tea_comment; in the two-page case
		// these line up with pages 0 and 1.
		String[] TITLE = new String[]{getString(R.string.paofa_comment), getString(R.string.tea_comment)};
		for (int i = 0; i < TITLE.length; i++) {
			tablayout.addTab(tablayout.newTab());
			tablayout.getTabAt(i).setText(TITLE[i]);
		}
		tablayout.setTabMode(TabLayout.MODE_FIXED);
		tablayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.green_friend));
		tablayout.setSelectedTabIndicatorHeight(MyUtils.dpToPx(this, 3.0F));
		tablayout.setTabTextColors(getResources().getColor(R.color.text_light_gray), getResources().getColor(R.color.green_friend));
		// Selected before the listener is added, so this first selection does not reach
		// onTabSelected.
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
		return R.layout.activity_friend_comment_history;
	}
	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		// Tab position is used directly as the pager index; in the one-page case the tabs are
		// hidden, so only index 0 is reached.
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
