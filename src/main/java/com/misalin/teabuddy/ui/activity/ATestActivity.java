/*
 * Test screen that shows the home layout, looks up the tea name view, and after setup shows a
 * MyCommonDialog built from layout_paofa_comment.
 */
package com.misalin.teabuddy.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.ui.customViews.MyCommonDialog;

public class ATestActivity extends BaseAPPActivity {
    @Override
    public void setContentLayout() {
        // Reuses the home fragment's layout as this activity's content.
        setContentView(R.layout.fragment_home);

    }

    @Override
    public void beforeInitView() {

    }
    TextView tv_tea_name;
    @Override
    public void initView() {
        tv_tea_name=findViewById(R.id.tv_tea_name);

    }

    @Override
    public void afterInitView() {
        MyCommonDialog dialog=new MyCommonDialog(this,R.layout.layout_paofa_comment,true);
        dialog.show();

    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void onClickEvent(View v) {

    }
}
