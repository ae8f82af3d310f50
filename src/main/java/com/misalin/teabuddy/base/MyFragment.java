/*
 * Base fragment that inflates the subclass layout, binds ButterKnife to it, and finds an optional
 * TitleBar whose clicks come back to this fragment. ImmersionFragment's lazy callback then runs
 * initView followed by initData. The title, icon and visibility helpers all go through the
 * TitleBar found at creation; when none was found they do nothing and the getters return "" or
 * null. Status bar changes reuse the ImmersionBar made in initImmersionBar, so they need that
 * method to have run first. Progress dialogs and UI-thread work are passed to the attached
 * MyActivity.
 */
package com.misalin.teabuddy.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.ImmersionFragment;
import com.gyf.immersionbar.components.ImmersionOwner;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.vise.log.ViseLog;

public abstract class MyFragment<A extends MyActivity> extends ImmersionFragment implements ImmersionOwner, OnTitleBarListener {

    /**
     * Activity 对象
     */
    private A mActivity;

    /**
     * 标题栏对象
     */
    private TitleBar mTitleBar;

    /**
     * 状态栏沉浸
     */
    private ImmersionBar mImmersionBar;

    /**
     * ButterKnife 注解框架
     */
    private Unbinder mButterKnife;

    /**
     * 根布局对象
     */
    private View mRootView;
    /**
     * Taken from the runtime class, so log lines name the concrete subclass rather than
     * MyFragment.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * Set in onDestroyView, so it marks that the view is gone even while the fragment itself lives
     * on; nothing in this class sets it back to false.
     */
    public boolean isDestroyed;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // requireActivity throws if the fragment is not attached; the cast to A is unchecked.
        mActivity = (A) requireActivity();
    }

    public A getAttachActivity() {
        return mActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in mRootView because findViewById, initLayout and setBackgroundColorByDeviceId all
        // search or change this view.
        mRootView = inflater.inflate(getLayoutId(), null);
        // The Unbinder is stored so onDestroyView can release these bindings.
        mButterKnife = ButterKnife.bind(this, mRootView);
        initLayout();
        return mRootView;
    }

    /**
     * Needs mRootView, so it is only usable after onCreateView has run.
     */
    public void setBackgroundColorByDeviceId() {
        mRootView.setBackgroundColor(getResources().getColor(getColorResIdByDeviceId()));
    }

    @Override
    public void onLazyBeforeView() {
        super.onLazyBeforeView();
    }

    @Override
    public void onLazyAfterView() {
        super.onLazyAfterView();
        ViseLog.e(TAG + "  ----- initView");
        // initView always runs before initData, so data loading can rely on views set up in
        // initView.
        initView();
        initData();
    }

    /**
     * 布局的id
     */
    protected abstract int getLayoutId();

    /**
     * 状态栏沉浸的View
     */
    protected int getTitleId() {
        return R.id.titleBar;
    }

    private void initLayout() {

        // A subclass can override getTitleId to return 0 and skip the title bar lookup.
        if (getTitleId() > 0) {
            View findView = findViewById(getTitleId());
            // The instanceof test also rejects null, so a view with this id that is not a TitleBar
            // leaves mTitleBar null and turns every title helper below into a no-op.
            if (findView != null && findView instanceof TitleBar) {
                mTitleBar = findViewById(getTitleId());
            }
        }
        if (mTitleBar != null) {
            // 设置点击监听器
            mTitleBar.setOnTitleBarListener(this);
            // Every fragment with a title bar gets an 18dp title size, set once here.
            mTitleBar.setTitleSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        }
        ViseLog.e(TAG + "  ----- initLayout");
    }

    /**
     * V is inferred from the caller's assignment, so asking for the wrong view type fails with a
     * ClassCastException at that assignment; a missing id gives null.
     */
    protected <V extends View> V findViewById(int id) {
        return mRootView.findViewById(id);
    }

    /**
     * 初始化控件
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isDestroyed = true;
        if (mButterKnife != null) {
            mButterKnife.unbind();
        }
        ViseLog.e(TAG + "  ----- onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ViseLog.e(TAG + "  ----- onDestroy");
    }

    /**
     * 在主线程中运行
     */
    public void runOnUiThread(Runnable runnable) {
        // Does nothing, and drops the runnable, while no activity has been stored by onAttach.
        if (getAttachActivity() != null) {
            getAttachActivity().runOnUiThread(runnable);
        }
    }

    /**
     * 设置标题
     */
    public void setTitle(@StringRes int id) {
        setTitle(getString(id));
    }

    public void setTitle(CharSequence title) {
        if (mTitleBar != null) {
            mTitleBar.setTitle(title);
        }
    }

    /**
     * 设置左标题
     */
    public void setLeftTitle(@StringRes int id) {
        if (mTitleBar != null) {
            mTitleBar.setLeftTitle(id);
        }
    }

    public void setLeftTitle(CharSequence title) {
        if (mTitleBar != null) {
            mTitleBar.setLeftTitle(title);
        }
    }

    /**
     * 获取左标题
     */
    public CharSequence getLeftTitle() {
        if (mTitleBar != null) {
            return mTitleBar.getLeftTitle();
        }
        // Returns "" rather than null, so callers can use the result without a null check.
        return "";
    }

    /**
     * 设置右标题
     */
    public void setRightTitle(@StringRes int id) {
        if (mTitleBar != null) {
            mTitleBar.setRightTitle(id);
        }
    }

    public void setRightTitle(CharSequence title) {
        if (mTitleBar != null) {
            mTitleBar.setRightTitle(title);
        }
    }

    /**
     * 获取右标题
     */
    public CharSequence getRightTitle() {
        if (mTitleBar != null) {
            return mTitleBar.getRightTitle();
        }
        return "";
    }

    /**
     * 设置左图标
     */
    public void setLeftIcon(@DrawableRes int id) {
        if (mTitleBar != null) {
            mTitleBar.setLeftIcon(id);
        }
    }

    public void setLeftIcon(Drawable icon) {
        if (mTitleBar != null) {
            mTitleBar.setLeftIcon(icon);
        }
    }

    /**
     * 获取左图标
     */
    public Drawable getLeftIcon() {
        if (mTitleBar != null) {
            return mTitleBar.getLeftIcon();
        }
        return null;
    }

    /**
     * 设置右图标
     */
    public void setRightIcon(@DrawableRes int id) {
        if (mTitleBar != null) {
            mTitleBar.setRightIcon(id);
        }
    }

    public void setRightIcon(Drawable icon) {
        if (mTitleBar != null) {
            mTitleBar.setRightIcon(icon);
        }
    }

    /**
     * 获取右图标
     */
    public Drawable getRightIcon() {
        if (mTitleBar != null) {
            return mTitleBar.getRightIcon();
        }
        return null;
    }

    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    /**
     * 控制左边View的显示与隐藏
     */
    public void setTitleBarLeftVisible(boolean visible) {
        if (mTitleBar != null) {
            // INVISIBLE rather than GONE, so the hidden view keeps its space and the rest of the
            // title bar does not shift.
            mTitleBar.getLeftView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setTitleBarRightVisible(boolean visible) {
        if (mTitleBar != null) {
            mTitleBar.getRightView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setTitleBarTitleVisible(boolean visible) {
        if (mTitleBar != null) {
            mTitleBar.getTitleView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 设置状态栏透明
     */
    public void setStatusBarTransparent(boolean useDarkFont) {
        // mImmersionBar is only set in initImmersionBar, so this must run after that method.
        mImmersionBar.transparentStatusBar()
                .statusBarDarkFont(useDarkFont)
                .init();
    }

    /**
     * 给标题栏设置透明，注意用本方法前，必须初始化标题栏
     */
    public void setTitleBarTransparent() {
        if (mTitleBar != null) {
            mTitleBar.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * 给标题栏设置背景颜色
     */
    public void setTitleBarBackgroundColor(@ColorInt int color) {
        if (mTitleBar != null) {
            mTitleBar.setBackgroundColor(color);
        }
    }

    public void setStatusBarColor(@ColorInt int color, boolean statusBarDarkFont) {
        mImmersionBar.statusBarColor(color)
                .statusBarDarkFont(statusBarDarkFont)
                .init();
    }

    /**
     * 沉浸式状态
     */
    @Override
    public void initImmersionBar() {
        // Kept in a field so setStatusBarTransparent and setStatusBarColor can change the same
        // ImmersionBar later; dark status bar font is the default.
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(true)
                .init();
        if (mTitleBar != null) {
            // Lets ImmersionBar move the title bar clear of the status bar, which matters once the
            // status bar is made transparent.
            ImmersionBar.setTitleBar(this, mTitleBar);
        }
    }

    /**
     * {@link OnTitleBarListener}
     */
    @Override
    public void onLeftClick(View view) {
        // Only logs; subclasses override these three callbacks to react to title bar clicks.
        ViseLog.e("--- fragment onLeftClick");
    }

    @Override
    public void onTitleClick(View v) {
        ViseLog.e("--- fragment onTitleClick");
    }

    @Override
    public void onRightClick(View view) {
        ViseLog.e("--- fragment onRightClick");
    }

    /**
     * 点击事件
     */
    public abstract void onClick(View view);

    /**
     * Same value as TAG, exposed for callers outside the class.
     */
    public String simpleName() {
        return getClass().getSimpleName();
    }

    /**
     * 获取设备id
     */
    public String getDeviceId() {
        // Upper-cased, so callers get one form of the id whatever case was stored.
        String deviceId = MySharedPreferences.getInstance(getContext()).getuserDeviceId().toUpperCase();
        return deviceId;
    }


    /**
     * Picks a color resource from the stored last device type's two-letter prefix, e.g. "CA01"
     * gives main_green, "GA01" main_space_walk, and "DA", "FA" or "HA" main_gray.
     */
    public int getColorResIdByDeviceId() {
        String lastDeviceType = MySharedPreferences.getInstance(getContext()).getLastDeviceType();
        int colorRes;
        // A null or empty type falls to main_green, the same color as a "CA" prefix.
        if (lastDeviceType != null && !lastDeviceType.equals("")) {
            if (lastDeviceType != null && lastDeviceType.startsWith("DA")) {
                colorRes = R.color.main_gray;
            } else if (lastDeviceType != null && lastDeviceType.startsWith("CA")) {
                colorRes = R.color.main_green;
            } else if (lastDeviceType != null && lastDeviceType.startsWith("FA")) {
                colorRes = R.color.main_gray;
            } else if (lastDeviceType != null && lastDeviceType.startsWith("HA")) {
                colorRes = R.color.main_gray;
            } else if (lastDeviceType != null && lastDeviceType.startsWith("GA")) {
                colorRes = R.color.main_space_walk;
            } else {
                // Any non-empty type with an unlisted prefix, such as "XY1", gets main_new_cup.
                colorRes = R.color.main_new_cup;
            }
        } else {
            colorRes = R.color.main_green;
        }
        return colorRes;
    }

    /**
     * 显示加载对话框
     */
    public void showProgressDialog(String msg, int dTime) {
        if (getAttachActivity() != null) {
            // msg and dTime are passed to the activity unchanged; nothing happens before
            // attachment.
            getAttachActivity().showProgressDialog(msg, dTime);
        }
    }

    /**
     * 隐藏加载对话
     */
    public void dismissProgressDialog() {
        if (getAttachActivity() != null) {
            getAttachActivity().dismissProgressDialog();
        }
    }

}
