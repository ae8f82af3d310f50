/*
 * Base screen for activities: onCreate installs a shared frame layout (activity_base) with a
 * header bar, a ViewFlipper content area and a network-error panel. It then hands off to the
 * subclass in a fixed hook order: setContentLayout, beforeInitView, initView, afterInitView.
 * Content a subclass passes to setContentView lands inside the flipper rather than replacing the
 * frame. The canClick flag gates activity launches, blocking further launches and reporting
 * touches as consumed until the next onResume. The class also keeps one reusable progress dialog
 * and one message dialog, hides the soft keyboard on pause or on unhandled touches, and scrolls
 * the frame so a focused field stays above the keyboard.
 */
package com.misalin.teabuddy.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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

public abstract class BaseScreenAdapterActivity extends BaseActivity implements OnClickListener {
    /**
     * Set from isFullScreen in onCreate and updated by setFullScreen; setting it to false later
     * does not undo an ImmersionBar full-screen setup already applied.
     */
    public boolean fullScreen = false;
    public boolean dataSuccess;
    View base;
    public String simpleName(){
        return getClass().getSimpleName();
    }
    /**
     * Launch gate: startActivity(Intent) clears it and onResume sets it back, so between the two
     * any further launch is dropped and dispatchTouchEvent reports every touch as consumed.
     */
    boolean canClick = true;
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ViseLog.e(" onNewIntent:" + simpleName());
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the launch gate each time this screen is resumed.
        canClick = true;
        ViseLog.e(" onResume:" + simpleName());
    }
    @Override
    protected void onPause() {
        super.onPause();
        ViseLog.e(" onPause:" + simpleName());
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE; the keyboard is hidden only
        // when a focused view has a window token, since that token is what the hide call targets.
        InputMethodManager im = (InputMethodManager)getSystemService("input_method");
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            im.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Single progress dialog reused by showProgressDialog; null means none has been created yet or
     * the last one was dismissed.
     */
    FoxProgressbarInterface foxProgressbarInterface;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViseLog.e(" onDestroy:" + simpleName());
        // Stops a progress dialog that is still visible so it does not outlive this activity, then
        // drops the reference.
        if (foxProgressbarInterface != null
                && foxProgressbarInterface.isShowing()) {
            foxProgressbarInterface.stopProgressBar();
        }
        foxProgressbarInterface = null;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViseLog.e(" onCreate:" + simpleName());
        // Calls the base setContentView directly because this class overrides setContentView to
        // add into the flipper, and the flipper only exists once this frame layout is set.
        super.setContentView(R.layout.activity_base);
        // Must exist before setFullScreen and any setStatusBarColor call, since both use it.
        mImmersionBar = ImmersionBar.with(this);
        fullScreen = isFullScreen();
        setFullScreen(fullScreen);
        // Installed on the frame root, so every subclass gets keyboard-avoiding scrolling without
        // opting in.
        autoScrollView(findViewById(R.id.base_layout));
        mContext = this;
        this.application = (App) this.getApplication();
        mySharedPreferences = MySharedPreferences.getInstance(mContext);
        // Must run before setHeadVisibility and setContentLayout, which depend on the views it
        // looks up; setContentView in particular needs mContentView.
        initHeaderView();
        // The header starts hidden; a subclass shows it again with
        // setHeadVisibility(View.VISIBLE).
        setHeadVisibility(View.GONE);
        // Subclass content is added here, before the init hooks that follow look up its views.
        setContentLayout();
        beforeInitView();
        initView();
        afterInitView();
    }
    public View getRootView(){
        return findViewById(R.id.base_layout);
    }
    public abstract boolean isFullScreen();
    public abstract void setContentLayout();
    public abstract void onClickEvent(View view);
    public abstract void beforeInitView();
    public abstract void initView();
    public abstract void afterInitView();
    protected RelativeLayout mHeadLayout;
    protected TextView mTitleText, mHeadLeftText, mHeadRightText;
    protected ImageView mBtnLeft, mBtnRight;
    protected Context mContext;
    public App application;
    protected LinearLayout layout_left, layout_right;
    public MySharedPreferences mySharedPreferences;
    protected ImmersionBar mImmersionBar;
    public void setStatusBarColor(int resId) {
        // Compares resource ids, not color values, so only these two resources get dark status bar
        // icons; any other resource, even another white one, gets light icons.
        if(resId==R.color.white||resId==R.color.white_alpha95){
            mImmersionBar.fitsSystemWindows(true).statusBarColor(resId).statusBarDarkFont(true).init();
        }else{
            mImmersionBar.fitsSystemWindows(true).statusBarColor(resId).statusBarDarkFont(false).init();
        }
    }

    public void setTransparentBar() {
        mImmersionBar.fitsSystemWindows(true).transparentStatusBar().init();
    }
    public void setStatusBarColorByDeviceType() {
        setStatusBarColor(getColorResIdByDeviceId());
    }
    /**
     * Holds subclass content; each setContentView call adds another child here.
     */
    private ViewFlipper mContentView;
    protected void initHeaderView() {
        mContentView = (ViewFlipper) this
                .findViewById(R.id.layout_container);
        mHeadLayout = (RelativeLayout) findViewById(R.id.layout_head);
        mHeadLeftText = (TextView) findViewById(R.id.tv_left);
        mHeadRightText = (TextView) findViewById(R.id.text_right);
        mBtnLeft = (ImageView) findViewById(R.id.btn_left);
        mBtnRight = (ImageView) findViewById(R.id.btn_right);
        mTitleText = (TextView) findViewById(R.id.tv_title);
        layout_left = (LinearLayout) findViewById(R.id.layout_left);
        layout_right = (LinearLayout) findViewById(R.id.layout_right);
    }
    public void setFullScreen(boolean full) {
        fullScreen = full;
        if (full) {
            mImmersionBar.fullScreen(true).init();
        }
    }

    @Override
    public void onClick(View v) {
        // A click that MyUtils.isFastClick flags is dropped entirely, including the reload
        // handling below.
        if (MyUtils.isFastClick()) {
            return;
        }
        // The subclass handler runs first, then a layout_reload click also calls reloadClick; the
        // update*Style network methods register this activity as that view's listener.
        onClickEvent(v);
        if(v.getId()==R.id.layout_reload){
            reloadClick();
        }
    }
    public int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
    public int getScreenHeigh() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
    @Override
    public void setContentView(View view) {
        LinearLayout.LayoutParams mLayoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // Adds to the flipper instead of replacing the window content, so the header and network
        // panel from activity_base stay in place; a second call leaves two children, and weight 1
        // with MATCH_PARENT makes each fill the flipper.
        mContentView.addView(view, mLayoutParams);
    }

    @Override
    public void setContentView(int layout) {
        // Inflated with a null parent, so layout_ attributes on the layout's root are ignored in
        // favour of the MATCH_PARENT params above.
        setContentView(LayoutInflater.from(this).inflate(layout, null));
    }

    /**
     * Maps the last stored device type to a color resource by its two-letter prefix: for example
     * "GA01" gives main_space_walk and "DA01" gives main_gray, while null, empty or an unmatched
     * prefix gives main_green.
     */
    public int getColorResIdByDeviceId(){
        String lastDeviceType = mySharedPreferences.getLastDeviceType();
        if(lastDeviceType==null|| lastDeviceType.equals("")){
            return R.color.main_green;
        }else{
            if(lastDeviceType!=null&& lastDeviceType.startsWith("DA")){
                return R.color.main_gray;
            }else if(lastDeviceType!=null&& lastDeviceType.startsWith("CA")){
                return R.color.main_green;
            }else if(lastDeviceType!=null&& lastDeviceType.startsWith("EA")){
                return R.color.main_new_cup;
            }else if(lastDeviceType!=null&& lastDeviceType.startsWith("FA")){
                return R.color.main_gray;
            }else if(lastDeviceType!=null&& lastDeviceType.startsWith("HA")){
                return R.color.main_gray;
            }else if(lastDeviceType!=null&& lastDeviceType.startsWith("GA")){
                return R.color.main_space_walk;
            }else{
                return R.color.main_green;
            }
        }

    }


    public String getDeviceId_2() {
        // Upper-cases the stored id, so a stored "ab12" comes back as "AB12".
        return mySharedPreferences.getuserDeviceId().toUpperCase();
    }

    public void setHeadVisibility(int visibility) {
        mHeadLayout.setVisibility(visibility);
    }

    /**
     * Closes this screen; subclasses override it to change the left header action.
     */
    public void onHeadLeftClick(View view) {
        finish();
    }

    public void onHeadRightClick(View view) {
    }

    public void setHeadRightVisibility(int visibility) {
        mHeadLayout.setVisibility(visibility);
    }

    public void setHeadBgColor(int color) {
        mHeadLayout.setBackgroundColor(getResources().getColor(color));
    }

    public ImageView getHeadRightButton() {
        return mBtnRight;
    }

    public void setRightText(String text) {
        mHeadRightText.setText(text);
    }
    public void setRightTextSize(float sp) {
        mHeadRightText.setTextSize(sp);
    }

    public void setRightText(int id) {
        mHeadRightText.setText(id);
    }

    public void setLeftText(String text) {
        mHeadLeftText.setText(text);
    }

    public void setLeftText(int id) {
        mHeadLeftText.setText(id);
    }

    public void setHeadLeftButtonVisibility(int visibility) {
        mBtnLeft.setVisibility(visibility);
    }


    public void setHeadLeftImage(int resId) {
        mBtnLeft.setImageResource(resId);
    }

    public void setHeadRightButtonVisibility(int visibility) {
        mBtnRight.setVisibility(visibility);
    }

    public void setTitle(int resId) {
        setTitle(getString(resId));
    }
    public void setTitle(int resId, boolean hideBack) {
        setTitle(getString(resId),hideBack);
    }


    public void setTitle(String title) {
        setTitle(title, false);
    }

    /**
     * Sets the title and shows the left button unless hideBack is true, so the one-argument
     * overloads always make it visible.
     */
    public void setTitle(String title, boolean hideBack) {
        mTitleText.setText(title);
        if (hideBack) {
            mBtnLeft.setVisibility(View.GONE);
        } else {
            mBtnLeft.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies one color resource to the title and to both side texts of the header.
     */
    public void setTitleColor(int color) {
        mHeadRightText.setTextColor(getResources().getColor(color));
        mHeadLeftText.setTextColor(getResources().getColor(color));
        mTitleText.setTextColor(getResources().getColor(color));
    }

    /**
     * The Class-based launch helpers, like toHome, all go through the gated startActivity(Intent)
     * override, so they are dropped while canClick is false.
     */
    public void startActivityClearOther(Class<?> target) {
        Intent intent = new Intent(this, target);
        // NEW_TASK with CLEAR_TASK finishes every activity in the task before the target starts,
        // leaving the target as the only screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


    public void startActivityClearOther(Class<?> target, Bundle bundle) {
        Intent intent = new Intent(this, target);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void startActivity(Class<?> target) {
        Intent intent = new Intent(this, target);
        startActivity(intent);
    }

    public void startActivity(Class<?> target, Bundle bundle) {
        Intent intent = new Intent(this, target);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    /**
     * Empty hook called from onClick when layout_reload is tapped; subclasses override it to
     * react.
     */
    public void reloadClick(){

    }

    /**
     * Any dialog already showing is stopped first, and the instance is reused. A positive
     * delay uses the delayed-visible variant; zero or a negative value shows it at once.
     */
    public void showProgressDialog(String content,int delay) {
        if(foxProgressbarInterface==null){
            foxProgressbarInterface=new FoxProgressbarInterface();
        }else{
            foxProgressbarInterface.stopProgressBar();
        }
        if(delay>0){
            foxProgressbarInterface.startProgressBarDelayVisable(this,content,delay);
        }else {
            foxProgressbarInterface.startProgressBar(this,content);
        }

    }

    public void showProgressDialog(String content,boolean emergency) {
        // Unlike the int overload, a dialog already showing is not stopped first; emergency only
        // chooses 30 or 0 as the third argument passed to startProgressBar.
        if(foxProgressbarInterface==null){
            foxProgressbarInterface=new FoxProgressbarInterface();
        }
        if(emergency){
            foxProgressbarInterface.startProgressBar(this,content,30);
        }else {
            foxProgressbarInterface.startProgressBar(this,content,0);
        }
    }

    public void dismissProgressDialog() {
        if(foxProgressbarInterface!=null){
            // Nulling the field means the next showProgressDialog builds a fresh
            // FoxProgressbarInterface.
            foxProgressbarInterface.stopProgressBar();
            foxProgressbarInterface=null;
        }

    }

    public void toHome() {
        // Opening the home screen also goes through the gated startActivity(Intent), so it closes
        // canClick until the next onResume.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    @Override
    public void showDialogToast(boolean isSuccess, String content) {
        new FoxToastInterface().startProgressBar(isSuccess, mContext, content, null);
    }

    MyDialog dialog;
    public void showOneButtonDialog(String msg, String onlyButtonText) {
        // The dialog is built only when none is held; while one is held, a repeat call shows the
        // existing dialog and ignores the new msg and button text.
        if (dialog == null) {
            dialog = new MyDialog(this);
            dialog.setTitle("");
            dialog.setContent(msg);
            dialog.setLeftButtonText(onlyButtonText);
            dialog.setRightButtonText("");
            dialog.getLeftButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dropping the reference after dismiss lets the next call build a dialog with
                    // the new text.
                    dialog.dismiss();
                    dialog = null;
                }
            });
        }
        dialog.show();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed, so tapping empty
        // space hides the keyboard; the event still goes on to the default handling.
        InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            View current = getCurrentFocus();
            if(current!= null && current.getWindowToken()!=null) {
                im.hideSoftInputFromWindow(current.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
    @Override
    public void startActivity(Intent intent) {
        // The first launch goes through and closes the gate; later calls are ignored until
        // onResume, so a double tap starts only one activity.
        if(canClick){
            super.startActivity(intent);
        }
        // Cleared even when the launch was skipped; only onResume reopens it.
        canClick=false;
    }
    /**
     * Ignores canClick and leaves it unchanged, so this launches even while the gate is closed.
     */
    public void startActivityImmediately(Intent intent) {
            super.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result;
        // The event is always dispatched to the view tree first; while canClick is false the
        // method then returns true whatever that dispatch returned.
        result = super.dispatchTouchEvent(ev);
            if (canClick){
                return result;
            }
        if (!canClick){
            return true;

        }
        return result;
    }

    /**
     * Scrolls root on each layout pass so the focused view stays above the soft keyboard.
     */
    private void autoScrollView(final View root) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        View focusView = getCurrentFocus();
                        if (focusView == null) {
                            return;
                        }
                        Rect rect = new Rect();
                        root.getWindowVisibleDisplayFrame(rect);
                        // Height of the window hidden below the visible frame; more than 150 px is
                        // taken to mean the keyboard is open.
                        int rootInvisibleHeight = root.getRootView().getHeight()
                                - rect.bottom;
                        if (rootInvisibleHeight > 150) {
                            int[] location = new int[2];
                            focusView.getLocationInWindow(location);
                            // How far the focused view's bottom extends below the visible area.
                            // For example, with rect.bottom 1200 and the view at y 1300 with
                            // height 100, dist is 200 and the root scrolls 200 more. On the next
                            // pass the view sits at 1100, dist is 0 and the offset holds.
                            int dist = location[1] + focusView.getHeight()
                                    - rect.bottom;
                            scrollToPosition += dist;
                            // A focused view above the visible bottom gives a negative dist, which
                            // pulls the offset back but never below zero.
                            if (scrollToPosition < 0) {
                                scrollToPosition = 0;
                            }
                        } else {
                            // With 150 px or less hidden, the offset resets and the layout scrolls
                            // back to the top.
                            scrollToPosition = 0;
                        }
                        root.scrollTo(0, scrollToPosition);
                    }
                });
    }

    /**
     * Running scroll offset shared across layout passes; each pass adds its delta so it corrects
     * the previous one.
     */
    private int scrollToPosition = 0;

    public View layout_network_error;
    public void updateNetworkViewBlackStyle() {
        // Looked up once and cached; if the layout has no such panel, these network methods return
        // without doing anything.
        if(layout_network_error==null){
            layout_network_error = findViewById(R.id.layout_network_error);
        }
        if(layout_network_error==null){
            return;
        }
        // Black style: white panel background with the black error image, black reload icon and
        // dark text.
        layout_network_error.setBackgroundColor(Color.WHITE);
        ImageView image_error = (ImageView) findViewById(R.id.image_error);
        image_error.setImageResource(R.drawable.image_network_error_black);
        TextView tv_content = findViewById(R.id.tv_content);
        tv_content.setTextColor(getResources().getColor(R.color.color_1a1a1a));
        ImageView icon_reload = findViewById(R.id.icon_reload);
        icon_reload.setImageResource(R.drawable.icon_reload_black);
        TextView tv_reconnect = findViewById(R.id.tv_reconnect);
        tv_reconnect.setTextColor(Color.BLACK);
        // Registering this activity routes reload taps through onClick to reloadClick.
        findViewById(R.id.layout_reload).setOnClickListener(this);
    }

    public void updateNetworkViewWhiteStyle(int bgColor) {
        if(layout_network_error==null){
            layout_network_error = findViewById(R.id.layout_network_error);
        }
        if(layout_network_error==null){
            return;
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
        if(layout_network_error==null){
            return;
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
        if(layout_network_error==null){
            return;
        }
        // An empty listener still makes the panel clickable, so taps on it do not reach the views
        // underneath.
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
        if(layout_network_error==null){
            return;
        }
        layout_network_error.setVisibility(View.GONE);
    }

}
