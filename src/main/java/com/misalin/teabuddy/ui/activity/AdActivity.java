/*
 * Shows one ad passed as a serialized AdInfo extra: its picture is loaded with Glide, More opens
 * the ad URL in WebViewActivity and Skip closes the screen. A countdown starts 500 ms after setup
 * and shows 3s, 2s, 1s, 0s one second apart before finishing. finish adds a custom transition, and
 * onDestroy removes any pending countdown step.
 */
package com.misalin.teabuddy.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimenix.okble.common.LogUtils;
import com.bumptech.glide.Glide;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseScreenAdapterActivity;
import com.misalin.teabuddy.object.AdInfo;
import com.misalin.teabuddy.utils.MyUtils;

public class AdActivity extends BaseScreenAdapterActivity {
    public static String Extra_AdInfo=AdActivity.class.getName()+".Extra_AdInfo";
    private AdInfo  adInfo;
    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_ad);
    }

    @Override
    public void beforeInitView() {
        // Read before initView, which uses adInfo immediately; the starting intent must carry it.
        adInfo= (AdInfo) getIntent().getSerializableExtra(Extra_AdInfo);
    }
    TextView tv_time;
    /**
     * Shown first and then decremented, so the values 3 down to 0 appear before the screen closes.
     */
    int countDownTime=3;
    @Override
    public void initView() {
        tv_time=findViewById(R.id.tv_time);
        findViewById(R.id.btn_skip).setOnClickListener(this);
        TextView tv_more=findViewById(R.id.btn_more);
        tv_more.setOnClickListener(this);
        imageview=findViewById(R.id.imageview);
        LogUtils.e("adInfo url:"+adInfo.url);
        Glide.with(this).load(adInfo.pic).into(imageview);
        // Without a valid URL the More button is hidden but still takes its place in the layout.
        if (!MyUtils.isValidString(adInfo.url))
           tv_more.setVisibility(View.INVISIBLE);
       imageview.postDelayed(runnable,500);
    }
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            tv_time.setText(countDownTime+"s");
            countDownTime--;
            // After 0 is shown the counter becomes -1 and the activity closes, about 500 + 3 ×
            // 1000 = 3500 ms after setup.
            if (countDownTime<0){
                finish();
            }else  imageview.postDelayed(this,1000);
        }
    };
    ImageView imageview;
    @Override
    public void afterInitView() {

    }
    @Override
    public void onClickEvent(View v) {
        switch (v.getId()){
            case R.id.btn_more:
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("url", adInfo.url);
                startActivity(intent);
                break;
            case R.id.btn_skip:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.popshow_anim,R.anim.pophidden_anim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending countdown step so it does not run after the activity is destroyed.
        imageview.removeCallbacks(runnable);
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }
}
