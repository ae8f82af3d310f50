package com.misalin.teabuddy.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.ui.customViews.FoxProgressbarInterface;
import com.misalin.teabuddy.ui.customViews.FoxToastInterface;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.utils.MConfig;
import com.xiaogetun.base.BaseActivity;

/**
 * Base of the app's screens: after the layout is set it binds the ButterKnife views, hooks up the
 * title bar (the TitleBar with id titleBar) and sets up the
 * status bar, then BaseActivity runs initView and initData. Also the loading and progress
 * dialogs, the short notices and the network-error view of a screen.
 */
public abstract class MyActivity extends BaseActivity implements OnTitleBarListener, View.OnClickListener {

    private TitleBar mTitleBar;
    private ImmersionBar mImmersionBar;
    private Unbinder mButterKnife;

    private FoxProgressbarInterface loadingDialog;
    private FoxProgressbarInterface progressDialog;
    private MyDialog oneButtonDialog;
    private View layout_network_error;

    @Override
    protected void initLayout() {
        super.initLayout();
        if (getLayoutId() > 0) {
            mButterKnife = ButterKnife.bind(this);
            initTitleBar();
        }
        initImmersionBar();
    }

    /**
     * Screens without initData of their own load everything in initView.
     */
    @Override
    protected void initData() {
    }

    private void initTitleBar() {
        View view = findViewById(R.id.titleBar);
        if (view instanceof TitleBar) {
            mTitleBar = (TitleBar) view;
            mTitleBar.setOnTitleBarListener(this);
        }
    }

    /**
     * Dark status bar icons on the screen's own background; the title bar is moved below the
     * status bar.
     */
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(true).init();
        if (mTitleBar != null) {
            ImmersionBar.setTitleBar(this, mTitleBar);
        }
    }

    /**
     * 状态栏透明, the layout draws under it
     */
    public void setStatusBarTransparent() {
        mImmersionBar.transparentStatusBar().statusBarDarkFont(true).init();
    }

    /**
     * 白色状态栏, dark icons
     */
    public void setStatusBarWhite() {
        setStatusBarColor(R.color.white, true);
    }

    public void setStatusBarColor(@ColorRes int colorRes, boolean statusBarDarkFont) {
        mImmersionBar.fitsSystemWindows(true).statusBarColor(colorRes).statusBarDarkFont(statusBarDarkFont).init();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mTitleBar != null) {
            mTitleBar.setTitle(title);
        }
    }

    public void setLeftTitle(CharSequence title) {
        if (mTitleBar != null) {
            mTitleBar.setLeftTitle(title);
        }
    }

    public void setRightTitle(CharSequence title) {
        if (mTitleBar != null) {
            mTitleBar.setRightTitle(title);
        }
    }

    public void setLeftIcon(Drawable icon) {
        if (mTitleBar != null) {
            mTitleBar.setLeftIcon(icon);
        }
    }

    public void setRightIcon(Drawable icon) {
        if (mTitleBar != null) {
            mTitleBar.setRightIcon(icon);
        }
    }

    public void setTitleBarBgColor(@ColorInt int color) {
        if (mTitleBar != null) {
            mTitleBar.setBackgroundColor(color);
        }
    }

    /**
     * {@link OnTitleBarListener}: the left view is the back button.
     */
    @Override
    public void onLeftClick(View v) {
        onBackPressed();
    }

    @Override
    public void onTitleClick(View v) {
    }

    @Override
    public void onRightClick(View v) {
    }

    /**
     * 点击事件
     */
    @Override
    public abstract void onClick(View v);

    public void startActivityFinish(Class<? extends Activity> clazz) {
        startActivityFinish(new Intent(this, clazz));
    }

    public void startActivityFinish(Intent intent) {
        startActivity(intent);
        finish();
    }

    /**
     * Opens the launcher, which sends the app to the background without finishing this screen.
     */
    public void toHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * 显示加载中, visible only when the work takes longer than DIALOG_DELAT_VISABLE_DURATION.
     * May be called from any thread.
     */
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || (loadingDialog != null && loadingDialog.isShowing())) {
                    return;
                }
                loadingDialog = new FoxProgressbarInterface();
                loadingDialog.startProgressBarDelayVisable(MyActivity.this, getString(R.string.loading),
                        MConfig.DIALOG_DELAT_VISABLE_DURATION);
            }
        });
    }

    /**
     * 加载完成, hides what showLoading showed. May be called from any thread.
     */
    public void showComplete() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.stopProgressBar();
                    loadingDialog = null;
                }
            }
        });
    }

    /**
     * A positive delay keeps the dialog invisible for that many ms; otherwise it shows at once.
     */
    public void showProgressDialog(String msg, int delay) {
        if (progressDialog == null) {
            progressDialog = new FoxProgressbarInterface();
        } else {
            progressDialog.stopProgressBar();
        }
        if (delay > 0) {
            progressDialog.startProgressBarDelayVisable(this, msg, delay);
        } else {
            progressDialog.startProgressBar(this, msg);
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.stopProgressBar();
            progressDialog = null;
        }
    }

    public void showDialogToast(boolean success, String text) {
        new FoxToastInterface().startProgressBar(success, this, text, null);
    }

    /**
     * A message with one button that closes it. While one is held it is shown again as it is.
     */
    public void showOneButtonDialog(String msg, String onlyButtonText) {
        if (oneButtonDialog == null) {
            oneButtonDialog = new MyDialog(this);
            oneButtonDialog.setTitle("");
            oneButtonDialog.setContent(msg);
            oneButtonDialog.setLeftButtonText(onlyButtonText);
            oneButtonDialog.setRightButtonText("");
            oneButtonDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    oneButtonDialog.dismiss();
                    oneButtonDialog = null;
                }
            });
        }
        oneButtonDialog.show();
    }

    private View getNetworkErrorView() {
        if (layout_network_error == null) {
            layout_network_error = findViewById(R.id.layout_network_error);
        }
        return layout_network_error;
    }

    /**
     * The network-error view (layout_network_error in the screen's layout) in black on white; its
     * reload button calls retryData.
     */
    public void updateNetworkViewBlackStyle() {
        View errorView = getNetworkErrorView();
        if (errorView == null) {
            return;
        }
        errorView.setBackgroundColor(Color.WHITE);
        ((ImageView) errorView.findViewById(R.id.image_error)).setImageResource(R.drawable.image_network_error_black);
        ((TextView) errorView.findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.color_1a1a1a));
        ((ImageView) errorView.findViewById(R.id.icon_reload)).setImageResource(R.drawable.icon_reload_black);
        ((TextView) errorView.findViewById(R.id.tv_reconnect)).setTextColor(Color.BLACK);
        errorView.findViewById(R.id.layout_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryData();
            }
        });
    }

    /**
     * Shows the network-error view over the screen; it takes the taps meant for what is below.
     */
    public void showNetworkError() {
        View errorView = getNetworkErrorView();
        if (errorView == null) {
            return;
        }
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * showNetworkError in black, posted from a request's callback; nothing once the screen is
     * finishing.
     */
    public void showNetworkErrorFromCallback() {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateNetworkViewBlackStyle();
                showNetworkError();
            }
        });
    }

    public void hideNetworkError() {
        View errorView = getNetworkErrorView();
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the reload button of the network-error view; screens that show it load again
     * here.
     */
    public void retryData() {
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.stopProgressBar();
            loadingDialog = null;
        }
        dismissProgressDialog();
        if (mButterKnife != null) {
            mButterKnife.unbind();
        }
        super.onDestroy();
    }
}
