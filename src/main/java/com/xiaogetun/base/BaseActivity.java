package com.xiaogetun.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;

/**
 * Activity 基类: onCreate runs initActivity, which sets the layout (initLayout), then initView
 * and initData. Also posts runnables tied to the activity's life and delivers results of
 * startActivityForResult to a callback instead of a request code.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Callbacks of startActivityForResult(Intent, ActivityCallback), by request code.
     */
    private SparseArray<ActivityCallback> mActivityCallbacks;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
    }

    protected void initActivity() {
        initLayout();
        initView();
        initData();
    }

    /**
     * Sets getLayoutId() as the content; a value of 0 or less sets none.
     */
    protected void initLayout() {
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }
    }

    /**
     * 获取布局 ID
     */
    protected abstract int getLayoutId();

    /**
     * 初始化控件
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * The root view of the layout set by initLayout.
     */
    public View getContentView() {
        ViewGroup content = findViewById(Window.ID_ANDROID_CONTENT);
        return content.getChildAt(0);
    }

    public BaseActivity getActivity() {
        return this;
    }

    public void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(this, clazz));
    }

    /**
     * Starts the activity; its result goes to callback instead of onActivityResult.
     */
    public void startActivityForResult(Intent intent, ActivityCallback callback) {
        if (mActivityCallbacks == null) {
            mActivityCallbacks = new SparseArray<>(1);
        }
        // A request code may use only the lower 16 bits.
        int requestCode;
        Random random = new Random();
        do {
            requestCode = random.nextInt(0xffff);
        } while (mActivityCallbacks.get(requestCode) != null);
        mActivityCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        ActivityCallback callback = mActivityCallbacks == null ? null : mActivityCallbacks.get(requestCode);
        if (callback != null) {
            mActivityCallbacks.remove(requestCode);
            callback.onActivityResult(resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        return HANDLER.postAtTime(r, this, SystemClock.uptimeMillis() + Math.max(0, delayMillis));
    }

    public void removeCallbacks(Runnable r) {
        HANDLER.removeCallbacks(r, this);
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected void onDestroy() {
        HANDLER.removeCallbacksAndMessages(this);
        super.onDestroy();
    }

    /**
     * Receives the result of an activity started by startActivityForResult(Intent, ActivityCallback).
     */
    public interface ActivityCallback {
        void onActivityResult(int resultCode, @Nullable Intent data);
    }
}
