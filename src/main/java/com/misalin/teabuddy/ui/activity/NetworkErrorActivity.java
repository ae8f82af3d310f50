/*
 * Shows a retry screen while the network is unavailable. Tapping retry disables the button for 300
 * ms and then checks connectivity. If a network is found, the screen sets
 * RESULT_CODE_Network_Avaliable and closes with the direct transition animation. Otherwise it
 * stays open with the button enabled again.
 */
package com.misalin.teabuddy.ui.activity;

import android.view.View;
import android.widget.Button;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.utils.MyUtils;

/**
 *  网络错误页面
 */
public class NetworkErrorActivity extends BaseAPPActivity{
    public static final int REQUEST_CODE=1; //请求码
    public static final int RESULT_CODE_Network_Avaliable=1; //结果码,当前网络可用
    Button btn_retry;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_network_error);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void initView() {
        btn_retry=findViewById(R.id.btn_retry);
        // The activity itself is registered as the listener, so the retry tap is handled by this
        // class's click handling.
        btn_retry.setOnClickListener(this);
    }

    @Override
    public void beforeInitView() {

    }

    @Override
    public void afterInitView() {

    }

    @Override
    public void onClickEvent(View v) {
        if(v.getId()==R.id.btn_retry){
            retry();
        }
    }

    /**
     *  重试
     */
    private void retry(){
        // The button stays disabled until the delayed check runs, so taps within the 300 ms window
        // cannot queue several checks.
        btn_retry.setEnabled(false);
        btn_retry.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The button is re-enabled before the check, so retry is possible again even when
                // there is still no network.
                btn_retry.setEnabled(true);
                if(MyUtils.hasNetwork(mContext)){
                    //有网络,关闭此 Activity
                    finishWithAvaliableNetwork();
                }
            }
        },300);//避免连续点击
    }

    @Override
    public void finish() {
        super.finish();
        // Placing the transition here applies it on every path that calls finish(), including
        // finishWithAvaliableNetwork.
        overridePendingTransition(R.anim.enter_in_directly,R.anim.enter_out_directly);
    }

    /**
     * 有网络时关闭本 Activity,并返回相应码
     */
    private void finishWithAvaliableNetwork(){
        // The result must be set before finish() so that the starting activity receives it.
        setResult(RESULT_CODE_Network_Avaliable);
        finish();
    }
}
