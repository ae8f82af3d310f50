/*
 * Builds the settings screen: a header with its back area, about and feedback rows that open their
 * activities, a version label, and a switch stored in shared preferences. Turning the switch on
 * asks the main service, if one exists, to check whether the assistant should start; turning it
 * off stops a running assistant.
 */
package com.misalin.teabuddy.ui.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.utils.MyUtils;

/**
 * 应用设置: the voice assistant switch, about us, feedback and the app version.
 */
public class AppSettingActivity extends BaseAPPActivity {

    Switch switch_ai;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_app_setting);
    }

    @Override
    public void beforeInitView() {

    }

    @Override
    public void initView() {
        setHeadVisibility(View.VISIBLE);
        setTitle(getString(R.string.setting));
        // The header's left area and both rows route to onClickEvent.
        layout_left.setOnClickListener(this);
        findViewById(R.id.layout_setting_about).setOnClickListener(this);
        findViewById(R.id.layout_setting_feedback).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_setting_version)).setText("V" + MyUtils.getAppVersionName(this));

        switch_ai = findViewById(R.id.switch_setting_ai);
        // The stored state is applied before the listener is attached, so this first setChecked
        // neither saves nor starts anything.
        switch_ai.setChecked(mySharedPreferences.getAIFuncON());
        switch_ai.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state is saved first, whichever way the switch moved.
                mySharedPreferences.saveAIFuncON(isChecked);
                if (isChecked) {
                    // Starts the assistant if it has been activated before
                    if (application.mainService != null) {
                        // When mainService is null, only the preference changes.
                        application.mainService.checkNeedAIStart();
                    }
                } else if (application.alphaTea != null && application.alphaTea.isStarted()) {
                    // Stops the assistant only when it exists and has started; otherwise switching
                    // off just saves the preference.
                    application.alphaTea.stop();
                }
            }
        });
    }

    @Override
    public void afterInitView() {
        setStatusBarColor(R.color.white);
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.layout_left:
                // layout_left acts as the back button.
                finish();
                break;
            case R.id.layout_setting_about:
                startActivity(new Intent(mContext, AboutUsActivity.class));
                break;
            case R.id.layout_setting_feedback:
                startActivity(new Intent(mContext, FeedBackActivity.class));
                break;
        }
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }
}
