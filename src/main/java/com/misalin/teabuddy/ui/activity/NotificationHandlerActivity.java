/*
 * Activity opened from a notification. It sets a transparent status bar, and after its views are
 * initialised it reads the Extra_ActionType integer from the intent and logs it.
 */
package com.misalin.teabuddy.ui.activity;

import android.view.View;

import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;

/**
 * 点击通知栏的Activity
 */

public class NotificationHandlerActivity extends BaseAPPActivity{
    public static final int ActionType_PaoCha=1; //泡茶相关的 Action
    /**
     * Prefixing the key with the class name keeps it from colliding with extras that other
     * components put in the same intent.
     */
    public static final String Extra_ActionType = NotificationHandlerActivity.class.getName() + ".Extra_ActionType";

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_notification_handler);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void initView() {
        //设置透明状态栏
        setStatusBarColor(R.color.transparent);
    }

    @Override
    public void beforeInitView() {

    }

    @Override
    public void afterInitView() {
        // Yields -1 when the extra is absent, a value distinct from ActionType_PaoCha.
        int actionType = getIntent().getIntExtra(Extra_ActionType, -1);
        LogUtils.e(" --- actionType:"+actionType);
    }

    @Override
    public void onClickEvent(View v) {

    }
}
