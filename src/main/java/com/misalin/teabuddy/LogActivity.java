/*
 * Displays a snapshot of App's shared log list, rebuilt on each resume and after clearing. Every
 * access to the list holds the list's own lock, the same lock App.addLog takes. The right title
 * button empties the list and then redraws the view.
 */
package com.misalin.teabuddy;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.misalin.teabuddy.base.MyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志: the lines App.addLog kept (while MConfig.TEST_LOG is on), newest at the bottom. The right
 * title clears them.
 */
public class LogActivity extends MyActivity {

    TextView tv_log;
    ScrollView scrollview_log;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_log;
    }

    @Override
    protected void initView() {
        setStatusBarWhite();
        setTitle("日志");
        setRightTitle("清空");
        tv_log = findViewById(R.id.tv_log);
        scrollview_log = findViewById(R.id.scrollview_log);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showLogs();
    }

    private void showLogs() {
        List<String> logs;
        List<String> logList = App.getInstance().logList;
        synchronized (logList) {
            // The list is copied under the lock so the text is built from a stable copy while
            // addLog may still append.
            logs = new ArrayList<>(logList);
        }
        StringBuilder builder = new StringBuilder();
        for (String log : logs) {
            builder.append(log).append('\n');
        }
        tv_log.setText(builder);
        // Posting the scroll lets the TextView lay out the new text first, so the view reaches the
        // real bottom.
        scrollview_log.post(new Runnable() {
            @Override
            public void run() {
                scrollview_log.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void onRightClick(View v) {
        List<String> logList = App.getInstance().logList;
        synchronized (logList) {
            logList.clear();
        }
        // Redraws the now empty text.
        showLogs();
    }

    @Override
    public void onClick(View v) {

    }
}
