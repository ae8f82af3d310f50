/*
 * Shows the payment-method layout and registers its two pay buttons, one per payment service, with
 * the activity as click listener.
 */
package com.misalin.teabuddy.ui.activity.store;

import android.view.View;
import android.widget.Button;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;

public class SelectPayActivity extends BaseAPPActivity {


    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_select_pay);
    }

    @Override
    public void initView() {
        Button wxButton = findViewById(R.id.wx_pay_button);
        Button aliButtom = findViewById(R.id.ali_pay_button);
        // As in the other activities, passing this routes taps to onClickEvent, whose switch
        // matches button ids.
        wxButton.setOnClickListener(this);
        aliButtom.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initWindow() {

    }

    @Override
    public boolean isDarkStatusBar() {
        return false;
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()){

        }
    }
}
