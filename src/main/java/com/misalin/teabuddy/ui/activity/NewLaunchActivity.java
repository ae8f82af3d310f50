/*
 * Launch screen that gates entry on privacy consent. If preferences already record consent, it
 * goes straight to LaunchActivity. If not, it shows LaunchPrivacyDialog after one second. Agreeing
 * saves consent, runs App's delayed initialisation and moves on. Exiting closes the screen, and
 * the policy link opens a web page.
 */
package com.misalin.teabuddy.ui.activity;

import android.content.Intent;
import android.view.View;

import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.ui.customViews.LaunchPrivacyDialog;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;

/**
 * 启动页
 */

public class NewLaunchActivity extends MyActivity{
    @Override
    protected int getLayoutId() {
        return R.layout.activity_launch;
    }

    @Override
    protected void initView() {
        setStatusBarWhite();
        //首次安装，显示隐私政策
        if(!MySharedPreferences.getInstance(this).getPrivacyAgreed()){
            // The dialog appears 1000 ms after the view is initialised rather than immediately.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPrivacyDialog();
                }
            },1000);
        }else {
            startActivityFinish(LaunchActivity.class);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     *  显示隐私协议弹框
     */
    private void showPrivacyDialog(){
        LaunchPrivacyDialog dialog=new LaunchPrivacyDialog(this);
        dialog.setOnListener(new LaunchPrivacyDialog.OnListener() {
            @Override
            public void onAgreed() {
                // Consent is saved before continuing, so the next launch skips the dialog and
                // takes the direct branch in initView.
                MySharedPreferences.getInstance(getActivity()).savePrivacyAgreed(true);
                // delayInit runs only after the user has agreed here, or on a launch that already
                // has consent.
                App.getInstance().delayInit();
                startActivityFinish(LaunchActivity.class);
            }

            @Override
            public void onExit() {
                finish();
            }

            @Override
            public void onPrivacyClick() {
                //跳转到web页
                if(MyUtils.isFastClick())return;
                // The isFastClick check above returns early on rapid repeat taps, so several web
                // pages do not stack up.
                Intent intent = new Intent(getActivity(), PrivacyWebActivity.class);
                // The page URL is MConfig.test_server_2 with a query selecting
                // networkServiceProtocol, passed under the "Extra_URL" key.
                intent.putExtra("Extra_URL", MConfig.test_server_2 + "?html=networkServiceProtocol");
                startActivity(intent);
            }
        });
        dialog.show();
    }
}
