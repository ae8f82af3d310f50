/*
 * Draws a two-step tutorial overlay on top of a background bitmap held by App. initView reads the
 * status bar height and the "location" int array extra to place layout_all, then shows step one.
 * Tapping btn_known moves step from 1 to 2, and a second tap finishes the activity. initData
 * records in preferences that the guide has been shown, as soon as it runs.
 */
package com.misalin.teabuddy.ui.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;

/**
 *    全新的引导页
 */
public class NewGuideActivity extends MyActivity {
    @BindView(R.id.iv_bg) ImageView iv_bg;
    @BindView(R.id.layout_brew_again) View layout_brew_again;
    @BindView(R.id.layout_select_tea) View layout_select_tea;
    @BindView(R.id.layout_all) View layout_all;
    @BindView(R.id.tv_tip) TextView tv_tip;
    @BindView(R.id.iv_arrow) ImageView iv_arrow;

    /**
     * Holds 1 or 2, and onClick reads it to choose between advancing and finishing.
     */
    int step=1;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_in_directly,R.anim.enter_out_directly);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_guide;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();
        //获取 statusBar 高度
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the system dimension does not exist, and in that case
        // statusBarHeight stays 0.
        int resourceId = getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getApplicationContext().getResources().getDimensionPixelSize(resourceId);
        }

        //设置背景
        Bitmap bitmap = App.getInstance().guideBgImage;
        // When no bitmap has been stored, the layout's own background is left in place.
        if(bitmap!=null){
            iv_bg.setImageBitmap(bitmap);
        }
        //  计算 Brew Again Item 的位置，设置 layout_all 容器的边距,在容器中计算自己的位置
        int[] location = getIntent().getIntArrayExtra("location");
        float dp = getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_all.getLayoutParams();
        // Places the container 78dp below the status bar. For example, with density 3 and a 72px
        // status bar, topMargin = 3*78+72 = 306px.
        layoutParams.topMargin = (int) (dp * 78 + statusBarHeight);
        // The launching intent must supply a non-null "location" array with at least one element.
        // Element 0 is used directly as the left margin in pixels.
        layoutParams.leftMargin = location[0];
        layout_all.setLayoutParams(layoutParams);
        stepOne();
    }

    @Override
    protected void initData() {
        MySharedPreferences.getInstance(this).saveNewGuideShown(true);
    }

    @OnClick(R.id.btn_known)
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_known){
            // Any step value other than 1 or 2 makes the tap do nothing.
            if(step==1){
                stepTwo();
            }else if(step==2){
                finish();
            }
        }
    }


    /**
     *  第一个引导，重新泡一次的引导
     */
    private void stepOne(){
        step=1;
        // INVISIBLE rather than GONE keeps each item's space, so the container's layout does not
        // shift between steps.
        layout_select_tea.setVisibility(View.INVISIBLE);
        layout_brew_again.setVisibility(View.VISIBLE);
        tv_tip.setText("如果沿用上次的茶种和泡法请点此处");
    }

    /**
     *  第二个引导，新泡一次的引导
     */
    private void stepTwo(){
        step=2;
        layout_select_tea.setVisibility(View.VISIBLE);
        layout_brew_again.setVisibility(View.INVISIBLE);
        tv_tip.setText("如果要用新的茶种和泡法请点此处");
        //设置 箭头图片和位置
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_arrow.getLayoutParams();
        // Moves the arrow 30dp from the left edge so it points at the tea-selection item instead
        // of the brew-again item.
        layoutParams.leftMargin= MyUtils.dpToPx(this,30);
        iv_arrow.setLayoutParams(layoutParams);
        iv_arrow.setImageResource(R.drawable.img_arrow_tip_2);
    }
}
