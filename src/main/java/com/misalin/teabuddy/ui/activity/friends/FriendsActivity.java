/*
 * Hosts FriendMainFragment in the layout's fragment container and does nothing else.
 */
package com.misalin.teabuddy.ui.activity.friends;

import android.view.View;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;

public class FriendsActivity extends MyActivity {

    @Override
    protected void initView() {
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only when the container is empty; commitAllowingStateLoss lets the add go ahead
        // even after state was saved.
        if (getSupportFragmentManager().findFragmentById(R.id.layout_fragment_container) == null) {
            FriendMainFragment friendMainFragment = new FriendMainFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment_container, friendMainFragment, friendMainFragment.simpleName()).commitAllowingStateLoss();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friends;
    }

    @Override
    public void onClick(View v) {

    }
}
