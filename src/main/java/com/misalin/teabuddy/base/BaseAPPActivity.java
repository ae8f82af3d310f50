/*
 * Base screen that subclasses build on. onCreate may go full screen, installs a shared frame
 * layout holding a hidden header bar and a content container, then calls the subclass hooks
 * setContentLayout, beforeInitView, initView and afterInitView in that order. setContentView is
 * redirected so subclass layouts land inside the container instead of replacing the frame. A
 * canClick flag is cleared by each startActivity call and reset in onResume; while it is clear,
 * further launches are skipped and dispatchTouchEvent reports touches as consumed. It also manages
 * the soft keyboard, status bar color, a progress bar, a one-button dialog and a network-error
 * panel inside the frame.
 */
package com.misalin.teabuddy.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.gyf.immersionbar.ImmersionBar;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.ui.customViews.FoxProgressbarInterface;
import com.misalin.teabuddy.ui.customViews.FoxToastInterface;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.vise.log.ViseLog;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * 自定义基类
 */
public abstract class BaseAPPActivity extends BaseActivity implements View.OnClickListener, CancelAdapt {

    /**
     * Set to this activity in onCreate; showDialogToast passes it as the toast's context.
     */
    protected Context mContext;

    protected LinearLayout layout_left, layout_right;
    protected RelativeLayout mHeadLayout;
    protected TextView mHeadLeftText, mHeadRightText, mTitleText;
    protected ImageView mBtnLeft, mBtnRight;
    /**
     * ViewFlipper found in initHeaderView; every setContentView call appends the subclass layout
     * here, so it must be assigned before setContentLayout runs.
     */
    private ViewFlipper mContentView;
    public App application;
    public MySharedPreferences mySharedPreferences;
    /**
     * Overwritten in onCreate by isFullScreen() and again by setFullScreen.
     */
    public boolean fullScreen = false;
    public boolean dataSuccess;
    public View layout_network_error;
    /**
     * Held only while shown: its button listener clears it, so a later showOneButtonDialog builds
     * a fresh dialog.
     */
    MyDialog dialog;
    /**
     * Shared by both showProgressDialog overloads and dismissProgressDialog; null means no
     * progress bar is held, and onDestroy stops and drops it.
     */
    FoxProgressbarInterface foxProgressbarInterface;

    /**
     * Launch gate: startActivity(Intent) clears it after every call, dispatchTouchEvent then
     * reports all touches as consumed, and onResume sets it back to true.
     */
    boolean canClick = true;

    public String simpleName() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ViseLog.e(" onNewIntent:" + simpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the launch gate once this screen is in front again, e.g. after returning from
        // the activity it started.
        canClick = true;
        ViseLog.e(" onResume:" + simpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        ViseLog.e(" onPause:" + simpleName());
        // Hides the keyboard only when a focused view with a window token exists, so leaving the
        // screen does not leave the keyboard up.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViseLog.e(" onDestroy:" + simpleName());
        // Stops a still-visible progress bar before the reference is dropped, since it was started
        // with this activity as its context.
        if (foxProgressbarInterface != null && foxProgressbarInterface.isShowing()) {
            foxProgressbarInterface.stopProgressBar();
        }
        foxProgressbarInterface = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViseLog.e(" onCreate:" + simpleName());
        //设置是否全屏
        fullScreen = isFullScreen();
        // Must precede the base layout below, because requestWindowFeature has to be called before
        // any content is added to the window.
        setFullScreen(fullScreen);
        // Uses super because this class's setContentView overloads add into mContentView, which
        // does not exist until this frame layout is inflated.
        super.setContentView(R.layout.activity_base);

        //解决键盘和空格之间的距离
        autoScrollView(this.findViewById(R.id.base_layout));


        // Created here, so setStatusBarColor, setTransparentBar and setStatusBarColorByDeviceType
        // work only after onCreate has reached this point.
        mImmersionBar = ImmersionBar.with(this);
        //初始化当前页面
        mContext = this;
        // 获取全局对象
        application = (App) getApplication();
        mySharedPreferences = MySharedPreferences.getInstance(mContext);
        //初始化头部
        initHeaderView();
        // The header starts hidden; subclasses call setHeadVisibility(View.VISIBLE) to show it.
        setHeadVisibility(View.GONE);
        //添加当前页面布局
        setContentLayout();
        //获取当前页面数据
        beforeInitView();
        // Runs after setContentLayout, so the subclass views are already in the container when
        // initView looks them up.
        initView();
        afterInitView();

    }

    /**
     * Returns the frame's base_layout, the same view autoScrollView scrolls, not the window's
     * decor root.
     */
    public View getRootView() {
        return this.findViewById(R.id.base_layout);
    }

    protected ImmersionBar mImmersionBar;

    public void setStatusBarColor(int colorResId) {
        // Only the two white color ids get dark status-bar text; every other id gets light text.
        // The test compares resource ids, so another id holding a white value still gets light
        // text.
        if (colorResId == R.color.white || colorResId == R.color.white_alpha95) {
            mImmersionBar.fitsSystemWindows(true).statusBarColor(colorResId).statusBarDarkFont(true).init();
        } else {
            mImmersionBar.fitsSystemWindows(true).statusBarColor(colorResId).statusBarDarkFont(false).init();
        }
    }

    public void setTransparentBar() {
        mImmersionBar.fitsSystemWindows(true).transparentStatusBar().init();
    }

    /**
     * Colors the status bar from the stored device type via getColorResIdByDeviceId.
     */
    public void setStatusBarColorByDeviceType() {
        setStatusBarColor(getColorResIdByDeviceId());
    }

    public abstract void initView();

    public abstract void beforeInitView();

    public abstract void afterInitView();

    public abstract void setContentLayout();

    public abstract void onClickEvent(View v);

    /**
     * 初始化组件
     */
    protected void initHeaderView() {
        mContentView = findViewById(R.id.layout_container);

        mHeadLayout = (RelativeLayout) findViewById(R.id.layout_head);
        mHeadLeftText = (TextView) findViewById(R.id.tv_left);
        mHeadRightText = (TextView) findViewById(R.id.text_right);
        mBtnLeft = (ImageView) findViewById(R.id.btn_left);
        mBtnRight = (ImageView) findViewById(R.id.btn_right);
        mTitleText = (TextView) findViewById(R.id.tv_title);
        layout_left = findViewById(R.id.layout_left);
        layout_right = findViewById(R.id.layout_right);
    }

    /**
     * 设置是否全屏
     *
     * @param on 是否
     */
    public void setFullScreen(boolean on) {
        fullScreen = on;
        if (on) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 是否需要全屏,需要则返回true
     */
    public abstract boolean isFullScreen();

    /**
     * 监听点击
     */
    @Override
    public void onClick(View v) {
        // Every click passes through MyUtils.isFastClick and is dropped when it returns true.
        // Otherwise onClickEvent always runs first, and the reload button additionally triggers
        // reloadClick.
        if (!MyUtils.isFastClick()) {
            onClickEvent(v);
            if (v.getId() == R.id.layout_reload) {
                reloadClick();
            }
        }
    }

    /**
     * Empty hook called after onClickEvent when layout_reload is clicked; the updateNetworkView
     * methods register that button with this listener.
     */
    public void reloadClick() {

    }


    /**
     * 头部左侧按钮点击
     */
    public void onHeadLeftClick(View v) {
        // Default back behavior closes this screen.
        finish();
    }

    /**
     * 头部右侧添加点击
     */
    public void onHeadRightClick(View v) {

    }

    /**
     * 返回使用默认配置的资源
     */
    @Override
    public Resources getResources() {
        // Each call resets the resources' configuration to defaults, such as a font scale of 1,
        // before returning them, so the system font size setting does not change text size here.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * 获取屏幕宽
     */
    public int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * 获取屏幕高
     */
    public int getScreenHeigh() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    @Override
    public void setContentView(View view) {
        // Weight 1 with MATCH_PARENT both ways makes the subclass layout fill the container;
        // repeated calls add more children to the flipper rather than replacing the first.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        mContentView.addView(view, layoutParams);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the root's layout attributes from XML are dropped and
        // replaced by the parameters set in setContentView(View).
        final View view = LayoutInflater.from(this).inflate(layoutResID, null);
        setContentView(view);
    }

    public int getColorResIdByDeviceId() {
        // Picks a color by prefix of the last stored device type: DA, FA and HA give main_gray, CA
        // main_green, EA main_new_cup, GA main_space_walk. Null, empty or any other prefix falls
        // back to main_green; e.g. "GA12" gives main_space_walk and "XB1" gives main_green.
        String deviceType = mySharedPreferences.getLastDeviceType();
        if (deviceType != null && !deviceType.equals("")) {
            if (deviceType.startsWith("DA")) {
                return R.color.main_gray;
            } else if (deviceType.startsWith("CA")) {
                return R.color.main_green;
            } else if (deviceType.startsWith("EA")) {
                return R.color.main_new_cup;
            } else if (deviceType.startsWith("FA")) {
                return R.color.main_gray;
            } else if (deviceType.startsWith("HA")) {
                return R.color.main_gray;
            } else if (deviceType.startsWith("GA")) {
                return R.color.main_space_walk;
            }
        }
        //默认使用CA的颜色
        return R.color.main_green;
    }

    public String getDeviceId_2() {
        // Returns the stored user device id in upper case, e.g. "ab12" becomes "AB12".
        return mySharedPreferences.getuserDeviceId().toUpperCase();
    }

    /**
     * 显示/隐藏头部
     */
    public void setHeadVisibility(int visibility) {
        mHeadLayout.setVisibility(visibility);
    }

    /**
     * 显示/隐藏头部
     */
    public void setHeadRightVisibility(int visibility) {
        mHeadLayout.setVisibility(visibility);
    }

    /**
     * 获取右侧边按钮
     */
    public ImageView getHeadRightButton() {
        return mBtnRight;
    }

    /**
     * 头部右侧文本
     */
    public void setRightText(String text) {
        mHeadRightText.setText(text);
    }

    /**
     * 头部右侧文本
     */
    public void setRightText(int id) {
        mHeadRightText.setText(id);
    }

    /**
     * 头部左侧文本
     */
    public void setLeftText(String text) {
        mHeadLeftText.setText(text);
    }

    /**
     * 头部左侧文本
     */
    public void setLeftText(int id) {
        mHeadLeftText.setText(id);
    }

    /**
     * 设置左侧按钮显示/隐藏
     */
    public void setHeadLeftButtonVisibility(int visibility) {
        mBtnLeft.setVisibility(visibility);
    }

    /**
     * 设置右侧按钮显示/隐藏
     */
    public void setHeadRightButtonVisibility(int visibility) {
        mBtnRight.setVisibility(visibility);
    }

    @Override
    public void setTitle(int id) {
        // Resource-id overloads resolve the string and delegate to setTitle(String, boolean); the
        // one-argument forms always show the left button.
        setTitle(getString(id), false);
    }

    public void setTitle(int id, boolean isHide) {
        setTitle(getString(id), isHide);
    }

    public void setTitle(String title) {
        setTitle(title, false);
    }

    /**
     * 设置标题
     */
    public void setTitle(String title, boolean isHide) {
        mTitleText.setText(title);
        // isHide controls only the left button; the title text is set either way.
        if (isHide) {
            mBtnLeft.setVisibility(View.GONE);
        } else {
            mBtnLeft.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 跳转到指定activity并清空其他activity
     */
    public void startActivityClearOther(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        // CLEAR_TASK with NEW_TASK finishes every activity in the task and starts cls as its only
        // one; the launch still passes through the canClick gate in startActivity(Intent).
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 跳转到指定activity并清空其他activity
     */
    public void startActivityClearOther(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * These Class overloads, like every launch here, go through the overridden
     * startActivity(Intent) and so are skipped while canClick is false.
     */
    public void startActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * 显示对话框
     *
     * @param msg 提示消息
     */
    @Override
    public void showProgressDialog(String msg, int delay) {
        // Reuses one progress bar: a held instance is stopped first, so calls replace rather than
        // stack. A positive delay uses the delayed-visible start; zero or negative starts it at
        // once.
        if (foxProgressbarInterface == null) {
            foxProgressbarInterface = new FoxProgressbarInterface();
        } else {
            foxProgressbarInterface.stopProgressBar();
        }
        if (delay > 0) {
            foxProgressbarInterface.startProgressBarDelayVisable(this, msg, delay);
        } else {
            foxProgressbarInterface.startProgressBar(this, msg);
        }
    }


    public void showProgressDialog(String msg, boolean needDelay) {
        if (this.foxProgressbarInterface == null) {
            foxProgressbarInterface = new FoxProgressbarInterface();
        }
        // Unlike the int overload this does not stop a held progress bar before starting;
        // needDelay maps to a delay of 30 or 0 passed to startProgressBar.
        foxProgressbarInterface.startProgressBar(this, msg, needDelay ? 30 : 0);
    }

    /**
     * 关闭对话框
     */
    @Override
    public void dismissProgressDialog() {
        if (foxProgressbarInterface != null) {
            foxProgressbarInterface.stopProgressBar();
            // Dropping the instance makes the next showProgressDialog create a new one.
            foxProgressbarInterface = null;
        }
    }

    public void toHome(){
        //程序进入后台
        Intent intent=new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Goes through the overridden startActivity, so it is also subject to the canClick gate
        // and closes it.
        startActivity(intent);
    }

    @Override
    public void showDialogToast(boolean success, String text) {
        // A new toast object per call, bound to mContext, so mContext must already be set by
        // onCreate.
        FoxToastInterface foxToastInterface = new FoxToastInterface();
        foxToastInterface.startProgressBar(success, mContext, text, null);
    }

    @Override
    public void showOneButtonDialog(String msg, String onlyButtonText) {
        // When a dialog is already held, msg and onlyButtonText are ignored and the held dialog is
        // shown again; a new message is used only after its button has cleared the field.
        if (dialog == null) {
            dialog = new MyDialog(this);
            dialog.setTitle("");
            dialog.setContent(msg);
            dialog.setLeftButtonText(onlyButtonText);
            dialog.setRightButtonText("");
            dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dialog = null;
                }
            });
        }
        dialog.show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches no view consumed, so a press on empty space
        // hides the keyboard of the focused view.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //事件处理
        if (event.getAction() == MotionEvent.ACTION_DOWN) {//点击到屏幕
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }

        return super.onTouchEvent(event);
    }

    @Override
    public void startActivity(Intent intent) {
        // Launches only while canClick is true, then always clears it, so a second launch before
        // onResume is skipped, e.g. a double tap opens one screen.
        if (canClick) {
            super.startActivity(intent);
        }
        canClick = false;
    }

    /**
     * Bypasses the gate and leaves canClick unchanged, for launches that must happen even right
     * after another one.
     */
    public void startActivityImmediately(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event is still dispatched to the views; only the returned value changes, reporting
        // true while the gate is closed.
        boolean result = super.dispatchTouchEvent(ev);
        if (!canClick) {
            return true;
        }
        return result;
    }

    /**
     * Accumulated scroll offset applied to the root by autoScrollView; never negative.
     */
    private int scrollToPosition = 0;
    /**
     * 键盘遮住输入框 话，整体往上移动相应的px
     */

    public boolean autoscrollView = true;

    /**
     * Registered once in onCreate on base_layout; each global layout pass measures how much of the
     * root view lies below the visible frame.
     */
    private void autoScrollView(final View root) {
        root.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Subclasses can set autoscrollView false to leave the current offset as
                        // it is.
                        if (!autoscrollView) return;
                        View currentFocus = getCurrentFocus();
                        if (currentFocus == null) {
                            return;
                        }


                        Rect rect = new Rect();
                        root.getWindowVisibleDisplayFrame(rect);
                        int rootInvisibleHeight = root.getRootView().getHeight()
                                - rect.bottom;
                        // More than 150 px hidden counts as the keyboard being open; anything less
                        // resets the scroll.
                        if (rootInvisibleHeight > 150) {// 说明键盘被弹出了

                            int location[] = new int[2];
                            currentFocus.getLocationInWindow(location);
                            // Example: root height 2000 and rect.bottom 1200 give 800 hidden, so
                            // the keyboard counts as open; a focused field at y 1100 with height
                            // 150 ends at 1250, so 50 is added. After scrolling by 50 the next
                            // pass sees it at 1050, its bottom meets 1200 and adds 0, which is why
                            // the offset accumulates instead of being replaced.
                            int srollHeight = (location[1] + currentFocus
                                    .getHeight()) - rect.bottom;
                            scrollToPosition += srollHeight;
                            // A field already above the keyboard gives a negative height; clamping
                            // keeps the root from scrolling below its origin.
                            if (scrollToPosition < 0) {
                                scrollToPosition = 0;
                            }
                        } else {
                            // Keyboard closed: restore the unscrolled layout.
                            scrollToPosition = 0;
                        }

                        root.scrollTo(0, scrollToPosition);
                    }
                });
    }

    /**
     * The network-view methods look up layout_network_error lazily in the frame layout. This style
     * pairs a white background with dark image and text; like the white styles it routes
     * layout_reload clicks to onClick and thus reloadClick.
     */
    public void updateNetworkViewBlackStyle() {
        if (layout_network_error == null) {
            layout_network_error = findViewById(R.id.layout_network_error);
        }
        layout_network_error.setBackgroundColor(Color.WHITE);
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

    /**
     * Same as the colored overload but leaves the background untouched.
     */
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
        // The empty listener makes the panel clickable, so taps on it are consumed and do not
        // reach the content underneath.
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
