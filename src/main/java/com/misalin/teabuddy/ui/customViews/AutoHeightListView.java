/*
 * A ListView that measures its full content height instead of the height its parent offers, so
 * that all rows show when it sits inside another scrolling container.
 */
package com.misalin.teabuddy.ui.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 如果放在容器里面，listview显示不全，需要高度自动扩展
 */

public class AutoHeightListView extends ListView {
    public AutoHeightListView(Context context) {
        super(context);
    }

    public AutoHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // AT_MOST with a huge limit makes ListView measure every row and report their total
        // height. The shift keeps the value inside the size bits of a MeasureSpec, whose top two
        // bits hold the mode.
        int heightMeasureSpec_custom = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec_custom);

    }
}
