/*
 * Base fragment mirroring BaseAPPActivity: onAttach caches the host activity, preferences and App,
 * and onCreateView calls beforeInitView, inflates the subclass layout, then runs initView and
 * afterInitView. The inflated root is held in a field that findViewById searches, so view lookups
 * work only between inflation and onDestroy. Progress dialogs and launches are delegated to the
 * host activity, and clicks go through the same fast-click filter and reload hook as the activity.
 */
package com.misalin.teabuddy.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.vise.log.ViseLog;

import me.jessyan.autosize.internal.CancelAdapt;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, CancelAdapt {

    /**
     * Host activity from onAttach; the cast needs an Activity context, and the progress-dialog
     * methods further cast it to BaseActivity.
     */
    protected Activity mContext;

    /**
     * application
     */
    public App application;
    public MySharedPreferences mySharedPreferences;
    public boolean dataSuccess;
    public View layout_network_error;
    public String simpleName() {
        return this.getClass().getSimpleName();
    }
    /**
     * Inflated root from onCreateView, nulled in onDestroy; findViewById and
     * setBackgroundColorByDeviceId depend on it.
     */
    private View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
        mySharedPreferences = MySharedPreferences.getInstance(mContext);
        application = (App) mContext.getApplication();
        ViseLog.e(" onAttach:" + simpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViseLog.e(" onCreate:" + simpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        ViseLog.e(" onResume:" + simpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        ViseLog.e(" onPause:" + simpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ViseLog.e(" onDestroyView:" + simpleName());
        // Cleared so a recreated view looks up its own error panel instead of reusing the old one.
        layout_network_error = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ViseLog.e(" onDestroy:" + simpleName());
        view = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViseLog.e(" onCreateView:" + simpleName());
        // Runs before inflation, so subclasses must not look up views here.
        beforeInitView();
        //设置布局
        view = inflater.inflate(setContentLayout(), container, false);
        //设置事件
        view.setClickable(true);
        // The root was set clickable just above, so touches on its empty areas are consumed
        // instead of passing to views below this fragment.
        initView();
        //获取数据
        afterInitView();
        return view;
    }

    public abstract int setContentLayout();

    public abstract void initView();

    public abstract void beforeInitView();

    public abstract void afterInitView();

    public String getDeviceId(){
        return mySharedPreferences.getuserDeviceId().toUpperCase();
    }

    public int getColorResIdByDeviceId() {
        // Unlike the activity version, null, empty and CA give main_green, and any prefix not
        // listed, including EA, falls to main_new_cup; e.g. "EA3" and "ZZ" both give main_new_cup.
        String deviceType = mySharedPreferences.getLastDeviceType();

        if (deviceType == null || deviceType.equals("")) {
            return R.color.main_green;
        } else {
            if (deviceType != null && deviceType.startsWith("CA")) {
                return R.color.main_green;
            } else if (deviceType != null && deviceType.startsWith("DA")) {
                return R.color.main_gray;
            }else if (deviceType != null && deviceType.startsWith("FA")) {
                return R.color.main_gray;
            } else if (deviceType != null && deviceType.startsWith("HA")) {
                return R.color.main_gray;
            } else if (deviceType != null && deviceType.startsWith("GA")) {
                return R.color.main_space_walk;
            } else {
                return R.color.main_new_cup;
            }
        }
    }

    public void setBackgroundColorByDeviceId(){
        // Needs the inflated view, so it is usable only from initView on.
        view.setBackgroundColor(getResources().getColor(getColorResIdByDeviceId()));
    }

    /**
     * 查找组件
     *
     * @param id id
     * @return View
     */
    protected <T extends View> T findViewById(int id) {
        // Searches only this fragment's inflated root, not the whole activity.
        return view.findViewById(id);
    }

    @Override
    public void onClick(View v) {
        // Same filter and order as the activity: onClickEvent first, then reloadClick for
        // layout_reload.
        if (!MyUtils.isFastClick()) {
            onClickEvent(v);
            if (v.getId() == R.id.layout_reload) {
                reloadClick();
            }
        }

    }

    public abstract void onClickEvent(View v);

    public void reloadClick() {

    }



    public void showProgressDialog(String msg, int delayMillis) {
        // Forwarded to the host activity, which owns the progress bar; skipped when not attached.
        if (mContext != null) {
            ((BaseActivity) mContext).showProgressDialog(msg, delayMillis);
        }

    }
    public void dismissProgressDialog(){
        ((BaseActivity) mContext).dismissProgressDialog();
    }
    public void runOnUiThread(Runnable action){
        // getActivity is null once detached, and the action is then dropped.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }

    }

    @Override
    public void startActivity(Intent intent) {
        // Routed through the host activity, so a BaseAPPActivity host applies its canClick launch
        // gate.
        if (mContext != null) {
            mContext.startActivity(intent);
        }
    }

    /**
     * Unlike the activity version, this black style leaves the panel background unchanged.
     */
    public void updateNetworkViewBlackStyle() {
        if (layout_network_error == null) {
            layout_network_error = findViewById(R.id.layout_network_error);
        }
        ((ImageView) findViewById(R.id.image_error)).setImageResource(R.drawable.image_network_error_black);
        ((TextView) findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.color_1a1a1a));
        ((ImageView) findViewById(R.id.icon_reload)).setImageResource(R.drawable.icon_reload_black);
        ((TextView) findViewById(R.id.tv_reconnect)).setTextColor(Color.BLACK);
        findViewById(R.id.layout_reload).setOnClickListener(this);
    }
    public void updateNetworkViewWhiteStyle(int colorRes) {
        if (layout_network_error == null) {
            layout_network_error = findViewById(R.id.layout_network_error);
        }
        layout_network_error.setBackgroundColor(getResources().getColor(colorRes));
        ((ImageView) findViewById(R.id.image_error)).setImageResource(R.drawable.image_network_error_white);
        ((TextView) findViewById(R.id.tv_content)).setTextColor(Color.WHITE);
        ((ImageView) findViewById(R.id.icon_reload)).setImageResource(R.drawable.icon_reload_white);
        ((TextView) findViewById(R.id.tv_reconnect)).setTextColor(Color.WHITE);
        findViewById(R.id.layout_reload).setOnClickListener(this);
    }
    public void updateNetworkViewWhiteStyle() {
        if (layout_network_error == null) {
            layout_network_error = findViewById(R.id.layout_network_error);
        }
        ((ImageView) findViewById(R.id.image_error)).setImageResource(R.drawable.image_network_error_white);
        ((TextView) findViewById(R.id.tv_content)).setTextColor(Color.WHITE);
        ((ImageView) findViewById(R.id.icon_reload)).setImageResource(R.drawable.icon_reload_white);
        ((TextView) findViewById(R.id.tv_reconnect)).setTextColor(Color.WHITE);
        findViewById(R.id.layout_reload).setOnClickListener(this);
    }

    public void showNetworkErrorView() {
        if (layout_network_error == null) {
            layout_network_error = findViewById(R.id.layout_network_error);
        }
        // The empty listener makes the panel consume taps so they do not reach views underneath.
        layout_network_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        layout_network_error.setVisibility(View.VISIBLE);
    }

    public void hideNetworkErrorView() {
        if (layout_network_error == null) {
            layout_network_error = findViewById(R.id.layout_network_error);
        }
        layout_network_error.setVisibility(View.GONE);
    }
}
