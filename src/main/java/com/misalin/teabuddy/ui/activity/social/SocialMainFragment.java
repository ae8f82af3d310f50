/*
 * Shows a two-page social screen: a ViewPager holding InterestFragment and FollowersFragment, tied
 * to a TabLayout in which the selected tab's title is bold and the other is normal. initView
 * builds the pages, installs the tab-style listener, links the tabs to the pager and then sets
 * both titles. It bolds the first title by hand, because setting a plain string resource replaces
 * any span the listener had applied. The title bar's left action closes the host activity and its
 * right action opens SocialSuggestActivity. Each time the fragment becomes visible it sets App's
 * homeVisible flag to false and sets the status bar to white.
 */
package com.misalin.teabuddy.ui.activity.social;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyFragment;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.adapter.ViewPagerFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class SocialMainFragment extends MyFragment<MainActivity> implements ViewPager.OnPageChangeListener {

    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.tablayout)
    TabLayout tablayout;

    @Override
    public void onVisible() {
        super.onVisible();
        App.getInstance().homeVisible = false;
        setStatusBarColor(R.color.white, true);
    }

    @Override
    public void onLeftClick(View view) {
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    @Override
    public void onRightClick(View view) {
        startActivity(new Intent(getActivity(), SocialSuggestActivity.class));
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.color.white, true);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new InterestFragment());
        fragments.add(new FollowersFragment());
        // An offscreen limit equal to the page count (2) keeps both pages alive, so switching tabs
        // does not destroy and rebuild either page fragment.
        viewpager.setOffscreenPageLimit(fragments.size());

        // This fragment is registered as the page listener, but its three page callbacks are
        // empty.
        viewpager.addOnPageChangeListener(this);
        // The child fragment manager is used because the pages are nested inside this fragment.
        viewpager.setAdapter(new ViewPagerFragmentAdapter(getChildFragmentManager(), fragments));

        // Selected tab text is bold, unselected tabs are normal
        tablayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs without text are left alone. Otherwise the text is trimmed and wrapped in a
                // SpannableString with one bold span over its full length; a four-character title,
                // for example, gets a span over [0, 4).
                if (tab != null && tab.getText() != null) {
                    String text = tab.getText().toString().trim();
                    SpannableString spannableString = new SpannableString(text);
                    StyleSpan styleSpanBold = new StyleSpan(Typeface.BOLD);
                    spannableString.setSpan(styleSpanBold, 0, text.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    tab.setText(spannableString);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Mirrors onTabSelected. Because toString() returns plain text, the earlier bold
                // span is dropped rather than stacked under the NORMAL span.
                if (tab != null && tab.getText() != null) {
                    String text = tab.getText().toString().trim();
                    SpannableString spannableString = new SpannableString(text);
                    StyleSpan styleSpanNormal = new StyleSpan(Typeface.NORMAL);
                    spannableString.setSpan(styleSpanNormal, 0, text.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    tab.setText(spannableString);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // setupWithViewPager rebuilds the tabs from the adapter, so titles must be set after this
        // call. getTabAt(0) and getTabAt(1) rely on the two pages added above.
        tablayout.setupWithViewPager(viewpager);
        TabLayout.Tab firstTab = tablayout.getTabAt(0);
        // Setting the plain resource text discards any bold style the selection listener gave this
        // tab, so the bold span is reapplied just below.
        firstTab.setText(R.string.interest_person);
        String firstTabText = firstTab.getText().toString().trim();
        SpannableString spannableString = new SpannableString(firstTabText);
        StyleSpan styleSpanBold = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(styleSpanBold, 0, firstTabText.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        firstTab.setText(spannableString);
        // The second tab starts unselected, so its plain title needs no span.
        tablayout.getTabAt(1).setText(R.string.followers);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_social_main;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
