/*
 * Shows a bottom sheet of share and action choices as a PopupWindow and forwards each tap to a
 * caller-supplied CallBackPayWindow. showPopwindow stores the callback and the activity, inflates
 * the layout and hands it to initUi. initUi wires the rows, creates the window, shows it at the
 * bottom of the parent and dims the activity window. Each row tap is debounced through
 * MyUtils.isFastClick, calls its callback method and then closePopupWindow, which restores full
 * activity alpha and drops the window reference. The dismiss listener also goes through
 * closePopupWindow, so the dim is lifted however the sheet goes away.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.utils.MyUtils;

public class SZ_PayPopwindow_ShareBottom {

    /**
     * Set by showPopwindow before any listener exists; every row listener calls it with no null
     * check, so the callback passed in must be non-null.
     */
    CallBackPayWindow callBackPayWindow;
    private Activity context;



    LinearLayout
            rb_play_line,
            rb_collect_line,
            rb_share_line,
            rb_apply_line
            ;


    /**
     * Must be called for each showing; it replaces the stored callback and activity, and initUi
     * builds a new window that overwrites the previous window reference.
     */
    public void showPopwindow(Activity context, View parent, CallBackPayWindow callBacks) {

        this.callBackPayWindow = callBacks;
        this.boolFav = boolFav;
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.share_bottom_popwindow, null);
        initUi(context, view, parent);
    }
    PopupWindow window;

    boolean boolFav;

    public void initUi(final Activity activity, View view, View parent) {
        rb_play_line = (LinearLayout) view.findViewById(R.id.rb_play_line);
        rb_collect_line = (LinearLayout) view.findViewById(R.id.rb_collect_line);
        TextView rb_collect_text = (TextView) view.findViewById(R.id.rb_collect_text);
        ImageView rb_collect_img = (ImageView) view.findViewById(R.id.rb_collect_img);
        rb_share_line = (LinearLayout) view.findViewById(R.id.rb_share_line);
        rb_apply_line = (LinearLayout) view.findViewById(R.id.rb_apply_line);

        LinearLayout linearLayout_qqzone = (LinearLayout) view.findViewById(R.id.rb_qqzone_line);
        linearLayout_qqzone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps that MyUtils.isFastClick reports as too quick are dropped, so a rapid
                // double tap does not run the callback and the close twice.
                if (MyUtils.isFastClick()) {
                    return;
                }

                callBackPayWindow.handleCallBackQqZone();
                // The sheet is closed only after the callback returns, so the activity is still
                // dimmed while the handler runs.
                closePopupWindow(activity);

            }
        });

        rb_play_line.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MyUtils.isFastClick()) {
                    return;
                }
                callBackPayWindow.handleCallBackPlay();
                closePopupWindow(activity);
            }
        });

        rb_collect_line.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MyUtils.isFastClick()) {
                    return;
                }
                callBackPayWindow.handleCallBackCollect();
                closePopupWindow(activity);
            }
        });
        rb_share_line.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MyUtils.isFastClick()) {
                    return;
                }
                callBackPayWindow.handleCallBackShare();
                closePopupWindow(activity);
            }
        });
        rb_apply_line.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MyUtils.isFastClick()) {
                    return;
                }
                callBackPayWindow.handleCallBackApply();
                closePopupWindow(activity);
            }
        });


        // Cancel only closes the sheet; it calls no callback method.
        TextView tv_cancel = (TextView) view.findViewById(R.id.rb_cancel_id);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyUtils.isFastClick()) {
                    return;
                }
                closePopupWindow(activity);
            }
        });

        // Full width and content height, so the inflated layout decides how tall the sheet is.
        window = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        // Focusable together with the background set below lets the window take outside touches
        // and the back key and dismiss itself, which then runs the dismiss listener.
        window.setFocusable(true);

        ColorDrawable dw = new ColorDrawable(0xff000000);
        window.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.rounded_choose));
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Both branches show the sheet the same way and differ only in the dim: setBackgroundAlpha
        // also adds FLAG_DIM_BEHIND, while backgroundAlpha only lowers the window alpha to 0.6.
        if (MyUtils.checkDeviceHasNavigationBar(context)) {
            window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            setBackgroundAlpha(activity, (float) 0.6);
        } else {
            window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            backgroundAlpha((float) 0.6,activity);
        }


        // Registered after showing; a dismissal by outside touch or back key reaches
        // closePopupWindow here, so the activity alpha goes back to 1.0.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                System.out.println("popWindow消失");
                closePopupWindow(activity);
            }
        });
    }

    /**
     * Alpha is reset even when window is already null, so a second call still leaves the activity
     * undimmed; the null check keeps dismiss from running on a cleared reference.
     */
    public void closePopupWindow(Activity baseActivity) {
        WindowManager.LayoutParams lp = baseActivity.getWindow().getAttributes();
        lp.alpha = 1.0f; //0.0-1.0
        baseActivity.getWindow().setAttributes(lp);

        if (window != null) {
            window.dismiss();
            window = null;
            System.out.println("popWindow消失 ...");
        }
    }

    /**
     * Changes only the activity window alpha, so 0.6 leaves the content behind the sheet at 60%
     * opacity; the dim flag is left as it is.
     */
    public static void backgroundAlpha(float bgAlpha,Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        activity.getWindow().setAttributes(lp);
    }

    /**
     * A value of exactly 1 clears the dim flag and any other value adds it; alpha is written in
     * both cases, so a call with 1 fully undoes an earlier call with 0.6.
     */
    public static void setBackgroundAlpha(Activity baseActivity, float bgAlpha) {
        WindowManager.LayoutParams lp = baseActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1) {
            baseActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        } else {
            baseActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        baseActivity.getWindow().setAttributes(lp);
    }


    /**
     * One method per action row in the sheet; each is called from a click handler, and the sheet
     * is closed right after it returns.
     */
    public interface CallBackPayWindow {

        public void handleCallBackQqZone();
        public void handleCallBackCollect();

        public void handleCallBackPlay();
 public void handleCallBackApply();

        public void handleCallBackShare();

    }
}
