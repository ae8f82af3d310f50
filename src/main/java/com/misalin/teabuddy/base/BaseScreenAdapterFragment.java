/*
 * Fragment base that mirrors the activity base: onCreateView calls beforeInitView, inflates the
 * layout id returned by setContentLayout, then calls initView and afterInitView, and findViewById
 * here searches that inflated root. onAttach caches the host as mContext together with the shared
 * preferences and the App instance. Progress dialogs and activity launches are forwarded to that
 * host, so the dialog calls need a BaseActivity host. Clicks pass a fast-click filter before
 * reaching onClickEvent, and the network-error panel helpers match the activity's, with the panel
 * lookup cached until the view is destroyed.
 */
package com.misalin.teabuddy.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.vise.log.ViseLog;

public abstract class BaseScreenAdapterFragment extends Fragment implements
        OnClickListener {
    public abstract int setContentLayout();
    public abstract void onClickEvent(View view);
    public abstract void beforeInitView();
    public abstract void initView();
    public abstract void afterInitView();
    public void reloadClick(){

    }
    public String simpleName(){
        return getClass().getSimpleName();
    }

    public MySharedPreferences mySharedPreferences;

    protected Activity mContext;

    public boolean dataSuccess;

    public App application;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires an Activity host; mContext is set here and never cleared in this
        // class, so the null checks on it only skip calls made before attach.
        mContext= (Activity) context;
        this.mySharedPreferences = MySharedPreferences.getInstance(mContext);
        this.application = (App) mContext.getApplication();

        ViseLog.e(" onAttach:"+simpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViseLog.e(" onCreate:"+simpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        ViseLog.e(" onResume:"+simpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        ViseLog.e(" onPause:"+simpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the cached panel so a recreated view looks up its own panel instead of keeping
        // the old one.
        layout_network_error = null;
        ViseLog.e(" onDestroyView:"+simpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ViseLog.e(" onDestroy:"+simpleName());
        // The root view reference lives until onDestroy, so between onDestroyView and a new
        // onCreateView, findViewById still searches the old view.
        view = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViseLog.e(" onCreateView:"+simpleName());
        // Runs before inflation, so it cannot reach the new layout through findViewById; on the
        // first creation view is still null.
        beforeInitView();
        view = inflater.inflate(setContentLayout(), container, false);
        // A clickable root consumes touches on empty areas, so they do not pass through to views
        // under this fragment.
        view.setClickable(true);
        initView();
        afterInitView();
        return view;
    }

    public String getDeviceId() {
        return mySharedPreferences.getuserDeviceId().toUpperCase();
    }

    /**
     * Same prefix mapping as the activity's version except for the fallback: "EA" and any
     * unmatched prefix give main_new_cup here, while null or empty still gives main_green.
     */
    public int getColorResIdByDeviceId() {
        String lastDeviceType = mySharedPreferences.getLastDeviceType();
        if (lastDeviceType == null || lastDeviceType.equals("")) {
            return R.color.main_green;
        } else {
            if (lastDeviceType != null && lastDeviceType.startsWith("DA")) {
                return R.color.main_gray;
            } else if (lastDeviceType != null && lastDeviceType.startsWith("CA")) {
                return R.color.main_green;
            } else if (lastDeviceType != null && lastDeviceType.startsWith("FA")) {
                return R.color.main_gray;
            } else if (lastDeviceType != null && lastDeviceType.startsWith("HA")) {
                return R.color.main_gray;
            } else if (lastDeviceType != null && lastDeviceType.startsWith("GA")) {
                return R.color.main_space_walk;
            } else {
                return R.color.main_new_cup;
            }
        }

    }
    public void setBackgroundColorByDeviceId() {
        // Needs the view from onCreateView, so it can be called from initView or later.
        view.setBackgroundColor(getResources().getColor(getColorResIdByDeviceId()));
    }
    private View view;
    // 控件获取
    protected <T extends View> T findViewById(int id) {
        return view.findViewById(id);
    }
    // 统一的点击事件
    @Override
    public void onClick(View v) {
        // Clicks flagged by MyUtils.isFastClick are dropped before the subclass or reload handling
        // runs.
        if (MyUtils.isFastClick()) {
            return;
        }
        onClickEvent(v);
        if(v.getId()==R.id.layout_reload){
            reloadClick();
        }
    }
    /**
     * 弹出等待对话框
     */
    public void showProgressDialog(String content,int deplay) {
        // Forwards to the host, which must be a BaseActivity; before onAttach the call is skipped.
        if(mContext!=null){
            ((BaseActivity) mContext).showProgressDialog(content,deplay);
        }
    }

    /**
     * 隐藏等待对话框
     */
    public void dismissProgressDialog() {
        ((BaseActivity) mContext).dismissProgressDialog();
    }

    public void runOnUiThread(Runnable r) {
        // getActivity is null once the fragment is detached, and then the runnable is dropped
        // rather than posted.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(r);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Delegates to the host activity, so a BaseScreenAdapterActivity host applies its canClick
        // launch gate to fragment launches too.
        if (mContext!=null){
            mContext.startActivity(intent);
        }
    }

    public View layout_network_error;
    public void updateNetworkViewBlackStyle() {
        if(layout_network_error==null){
            // Cached until onDestroyView; these network methods expect the inflated layout to
            // contain the panel and its child views.
            layout_network_error = findViewById(R.id.layout_network_error);
        }

        ImageView image_error = (ImageView) findViewById(R.id.image_error);
        image_error.setImageResource(R.drawable.image_network_error_black);
        TextView tv_content = findViewById(R.id.tv_content);
        tv_content.setTextColor(getResources().getColor(R.color.color_1a1a1a));
        ImageView icon_reload = findViewById(R.id.icon_reload);
        icon_reload.setImageResource(R.drawable.icon_reload_black);
        TextView tv_reconnect = findViewById(R.id.tv_reconnect);
        tv_reconnect.setTextColor(Color.BLACK);
        // Routes reload taps through onClick to reloadClick.
        findViewById(R.id.layout_reload).setOnClickListener(this);
    }

    public void updateNetworkViewWhiteStyle(int bgColor) {
        if(layout_network_error==null){
            layout_network_error = findViewById(R.id.layout_network_error);
        }
        layout_network_error.setBackgroundColor(getResources().getColor(bgColor));
        ImageView image_error = (ImageView) findViewById(R.id.image_error);
        image_error.setImageResource(R.drawable.image_network_error_white);
        TextView tv_content = findViewById(R.id.tv_content);
        tv_content.setTextColor(Color.WHITE);
        ImageView icon_reload = findViewById(R.id.icon_reload);
        icon_reload.setImageResource(R.drawable.icon_reload_white);
        TextView tv_reconnect = findViewById(R.id.tv_reconnect);
        tv_reconnect.setTextColor(Color.WHITE);
        findViewById(R.id.layout_reload).setOnClickListener(this);
    }
    /**
     * Same as the overload above, but keeps the panel's current background color.
     */
    public void updateNetworkViewWhiteStyle() {
        if(layout_network_error==null){
            layout_network_error = findViewById(R.id.layout_network_error);
        }
        ImageView image_error = (ImageView) findViewById(R.id.image_error);
        image_error.setImageResource(R.drawable.image_network_error_white);
        TextView tv_content = findViewById(R.id.tv_content);
        tv_content.setTextColor(Color.WHITE);
        ImageView icon_reload = findViewById(R.id.icon_reload);
        icon_reload.setImageResource(R.drawable.icon_reload_white);
        TextView tv_reconnect = findViewById(R.id.tv_reconnect);
        tv_reconnect.setTextColor(Color.WHITE);
        findViewById(R.id.layout_reload).setOnClickListener(this);
    }
    public void showNetworkErrorView () {
        if(layout_network_error==null){
            layout_network_error = findViewById(R.id.layout_network_error);
        }

        // An empty listener still makes the panel clickable, so taps on it do not reach the views
        // below.
        layout_network_error.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        layout_network_error.setVisibility(View.VISIBLE);
    }
    public void hideNetworkErrorView () {
        if(layout_network_error==null){
            layout_network_error = findViewById(R.id.layout_network_error);
        }
        layout_network_error.setVisibility(View.GONE);
    }
}
