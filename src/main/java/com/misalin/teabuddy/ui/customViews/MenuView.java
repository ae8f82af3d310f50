/*
 * Drop-down popup menu with six entries that all report to one click listener supplied by the
 * caller, plus an unread-news badge. showBelow refreshes the badge from the stored unread count
 * each time before it anchors the popup under a view, so the count is current whenever the menu
 * opens.
 */
package com.misalin.teabuddy.ui.customViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.utils.MySharedPreferences;

public class MenuView extends PopupWindow {

    private Context mContext;

    TextView tv_news_unread;

    public MenuView(Context context, View.OnClickListener itemsOnClick) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_menu, null);
        setContentView(view);

        // Focusable plus outside-touchable, with a transparent background drawable, lets a tap
        // outside close the popup while only the inflated layout is visible.
        this.setFocusable(true);
        this.setTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(true);
        // The same listener serves every entry, so the caller tells entries apart by the clicked
        // view's id.
        view.findViewById(R.id.layout_controlAction).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.layout_device_manager).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.layout_scanTeaAction).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.layout_suggestionAction).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.layout_msg).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.layout_rank).setOnClickListener(itemsOnClick);
        tv_news_unread = view.findViewById(R.id.tv_news_unread);
    }

    /**
     * Only sets the size: no content, context or badge view, unlike the constructor above.
     */
    public MenuView(int width, int height) {
        super(width, height);
    }

    public void showBelow(View anchor) {
        updateUnReadMsgUI();
        showAsDropDown(anchor);
    }

    private void updateUnReadMsgUI() {
        int unReadCount = MySharedPreferences.getInstance(mContext).getUnreadNewsCount();
        // For example, 7 shows "7", 150 first sets "150" and is then replaced by "99+", and 0 or a
        // negative count hides the badge.
        if (unReadCount > 0) {
            tv_news_unread.setVisibility(View.VISIBLE);
            tv_news_unread.setText(unReadCount + "");
            if (unReadCount > 99) {
                tv_news_unread.setText("99+");
            }
        } else {
            tv_news_unread.setVisibility(View.GONE);
        }
    }
}
