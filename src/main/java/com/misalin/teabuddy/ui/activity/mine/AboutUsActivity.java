/*
 * Shows the about screen. It has a title bar, a phone entry that opens the dialer and a web entry
 * that opens an in-app web view. Every click goes through onClickEvent, which passes the tapped
 * view to the matching action method.
 */
package com.misalin.teabuddy.ui.activity.mine;

import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.ui.activity.WebViewActivity;
import com.misalin.teabuddy.utils.MyUtils;

public class AboutUsActivity extends BaseAPPActivity {
    @Override
    public void setContentLayout() {
        setContentView(R.layout.cm_aboutus);
    }

    @Override
    public void beforeInitView() {

    }

    @Override
    public void initView() {
        findViewById(R.id.left_title_line).setOnClickListener(this);
        initUi();
        findViewById(R.id.phoneClickAction_id).setOnClickListener(this);
        findViewById(R.id.webClickAction_id).setOnClickListener(this);
        TextView tv_content = findViewById(R.id.tv_content);
        // Outside Chinese locales the content text is set to 12dp; in Chinese the layout size is
        // kept.
        if (!MyUtils.isChineseLanguage(this))
        {
            tv_content.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        }


    }

    @Override
    public void afterInitView() {
        // The status bar takes main_new_cup, while initUi draws the title text in white.
        setStatusBarColor(R.color.main_new_cup);
    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()){
            case R.id.left_title_line:{
                finish();
                break;
            }
            case R.id.phoneClickAction_id:{
                phoneClickAction(view);
                break;
            }

            case R.id.webClickAction_id:{
                webClickAction(view);
                break;
            }
        }

    }

    public void phoneClickAction(View view){
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + "000-00000000");
        intent.setData(data);
        startActivity(intent);
    }
    public void webClickAction(View view){
        Intent intent = new Intent(mContext,WebViewActivity.class);
        // The address is passed to WebViewActivity under the "url" extra key.
        intent.putExtra("url","http://www.vendor-site.example");
        startActivity(intent);
    }
    public void initUi()
    {



        // Only the icon is made visible here; its click handler is set on left_title_line in
        // initView.
        ImageView img_left_icon = findViewById(R.id.left_title_icon);
        img_left_icon.setVisibility(View.VISIBLE);

        ImageView img_right_icon = findViewById(R.id.right_title_icon);
        img_right_icon.setVisibility(View.GONE);
        TextView texView =  findViewById(R.id.title);
        texView.setVisibility(View.VISIBLE);
        texView.setText(getString(R.string.about_us));
        texView.setTextColor(getResources().getColor(R.color.white));
        findViewById(R.id.title_line_id).setVisibility(View.GONE);

    }

    @Override
    public boolean isFullScreen() {
        return false;
    }
}
