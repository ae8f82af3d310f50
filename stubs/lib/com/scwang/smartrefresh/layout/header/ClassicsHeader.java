// Replacement for SmartRefreshLayout v1 (not served; v2 is served under another package): the text header shown
// above the content while it is pulled down or refreshing, with an optional last-refresh time.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Unlike the library's ClassicsHeader, which also draws an arrow and a progress icon, this header
 * is only two lines of text in a vertical LinearLayout.
 */
public class ClassicsHeader extends LinearLayout {

    private final TextView titleText;
    private final TextView lastTimeText;
    private boolean enableLastTime = true;

    public ClassicsHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        titleText = new TextView(context);
        titleText.setTextSize(16);
        titleText.setTextColor(0xFF666666);
        titleText.setText("下拉可以刷新");
        lastTimeText = new TextView(context);
        lastTimeText.setTextSize(12);
        lastTimeText.setTextColor(0xFF999999);
        addView(titleText);
        addView(lastTimeText);
        lastTimeText.setVisibility(GONE);
    }

    /** Shows or hides the "上次更新" line. */
    public ClassicsHeader setEnableLastTime(boolean enable) {
        enableLastTime = enable;
        if (!enable) {
            lastTimeText.setVisibility(View.GONE);
        }
        return this;
    }

    public void onPulling(boolean releaseToRefresh) {
        titleText.setText(releaseToRefresh ? "释放立即刷新" : "下拉可以刷新");
    }

    public void onRefreshing() {
        titleText.setText("正在刷新...");
    }

    public void onFinish() {
        titleText.setText("刷新完成");
        lastTimeText.setText("上次更新 " + new SimpleDateFormat("M-d HH:mm", Locale.CHINA).format(new Date()));
        if (enableLastTime) {
            lastTimeText.setVisibility(VISIBLE);
        }
    }
}
