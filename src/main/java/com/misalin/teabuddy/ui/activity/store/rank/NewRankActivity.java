/*
 * Entry screen for the store rankings. Tapping one of three layouts opens the drink, tea or "泡法"
 * ranking screen, and this screen loads no data itself.
 */
package com.misalin.teabuddy.ui.activity.store.rank;

import android.view.View;

import butterknife.OnClick;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;

public class NewRankActivity extends MyActivity{


    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_rank;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        setStatusBarColor(R.color.green_store_light, true);
        setTitleBarBgColor(getResources().getColor(R.color.green_store_light));
    }

    /**
     * The annotation routes clicks on these three ids here; any other id falls through the switch
     * and does nothing.
     */
    @OnClick({R.id.layout_0, R.id.layout_1, R.id.layout_2})
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_0:
                startActivity(NewDrinkRankActivity.class);
                break;
            case R.id.layout_1:
                startActivity(NewTeaRankActivity.class);
                break;
            case R.id.layout_2:
                startActivity(NewPaofaRankActivity.class);
                break;
        }
    }
}
