/*
 * Shows a full-width action sheet at the bottom of the screen for a recording and dims the
 * activity behind it. The sheet has rows for play, edit, delete, share and apply. Each row first
 * runs a fast-click check, then passes its tap to one method of the caller's CallBackPayWindow.
 * The sheet stays open after a tap, and closing it by any route runs closePopupWindow, which
 * restores full window alpha.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.utils.MyUtils;

public class SZ_PayPopwindow_MyRecordBottom {
    CallBackPayWindow callBackPayWindow;
    private Activity context;
    LinearLayout rb_play_line,rb_collect_line,rb_delete_line,rb_share_line,rb_apply_line;
    PopupWindow window;

    /**
     * context is stored before initUi, because initUi loads the edit icon through the field rather
     * than its parameter.
     */
    public void showPopwindow(Activity context, View v, CallBackPayWindow callBackPayWindow) {
        this.callBackPayWindow = callBackPayWindow;
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindow  = inflater.inflate(R.layout.record_bottom_popwindow, null);
        initUi(context, popupWindow, v);
    }


    public void initUi(Activity context, View popupWindow, View v) {
        rb_play_line=popupWindow.findViewById(R.id.rb_play_line);
        rb_collect_line=popupWindow.findViewById(R.id.rb_collect_line);

        // The layout's collect row is reused as an edit row: its text and icon are replaced, and
        // taps on it go to handleCallBackUpdate.
        TextView rb_collect_text = popupWindow.findViewById(R.id.rb_collect_text);
        rb_collect_text.setText(context.getString(R.string.edit));
        Drawable drawable = this.context.getResources().getDrawable(R.drawable.rc_update);


        ImageView rb_collect_img = popupWindow.findViewById(R.id.rb_collect_img);
        rb_collect_img.setImageDrawable(drawable);
        rb_delete_line=popupWindow.findViewById(R.id.rb_delete_line);
        // The delete row is made visible regardless of its visibility in the layout.
        rb_delete_line.setVisibility(View.VISIBLE);
        rb_share_line=popupWindow.findViewById(R.id.rb_share_line);
        rb_apply_line=popupWindow.findViewById(R.id.rb_apply_line);

        rb_play_line.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // When MyUtils.isFastClick returns true, the tap is dropped before it reaches the
            // callback; each row has the same guard.
            if (MyUtils.isFastClick()) {
                return;
            }
            callBackPayWindow.handleCallBackPlay();

        }
    });


    rb_collect_line.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (MyUtils.isFastClick()) {
                return;
            }
            callBackPayWindow.handleCallBackUpdate();

        }
    });

        rb_delete_line.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (MyUtils.isFastClick()) {
                return;
            }
            callBackPayWindow.handleCallBackDelete();

        }
    });
        rb_share_line.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (MyUtils.isFastClick()) {
                return;
            }
            callBackPayWindow.handleCallBackShare();

        }
    });

    rb_apply_line.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (MyUtils.isFastClick()) {
                return;
            }
            callBackPayWindow.handleCallBackApply();

        }
    });

        // The sheet spans the full width and takes its height from the content. It is focusable,
        // so it takes key and touch focus, and it uses a rounded background, a custom animation
        // style and resize mode for the soft keyboard.
        window = new PopupWindow(popupWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置popupWindow以外区域点击消失
        window.setFocusable(true);//设置获取焦点
        ColorDrawable dw = new ColorDrawable(0xff000000);//背景
        window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rounded_choose));
        window.setAnimationStyle(R.style.mypopwindow_anim_style);//设置进出动画
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//软键盘弹出时调整大小
        // Both branches show the sheet at the bottom of v's window. With a navigation bar, the 0.6
        // dimming also sets FLAG_DIM_BEHIND; otherwise only the window alpha changes.
        if (MyUtils.checkDeviceHasNavigationBar(context)){
            window.showAtLocation(v, Gravity.BOTTOM,0,0);
            setBackgroundAlpha(context, 0.6f);
        }else {
            window.showAtLocation(v, Gravity.BOTTOM,0,0);
            backgroundAlpha(0.6f, context);
        }
    //popupWindow消失屏幕变为不透明
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            System.out.println("popWindow消失");
            // Restores the dimmed activity however the sheet was closed.
            closePopupWindow(context);
        }
    });
 }

    /**
     * window消失的方法
     * 恢复布局透明度
     */
    public void closePopupWindow(Activity context) {

        // Alpha is reset before the null check, so a call after the popup is gone still undims the
        // activity. Setting window to null means a second call only resets alpha.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 1f;
        context.getWindow().setAttributes(lp);
        if (window != null) {
            window.dismiss();// 关闭popupWindow
            window = null;
            System.out.println("popWindow消失 ...");
        }
    }


    public static void backgroundAlpha(float bgAlpha,Activity context) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);

    }


    /**
     * An alpha of exactly 1 clears FLAG_DIM_BEHIND and any other value adds it, so 0.6 here adds
     * it.
     */
    public static void setBackgroundAlpha(Activity acitivity,float bgAlpha) {
        WindowManager.LayoutParams lp = acitivity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        if(bgAlpha==1){
            acitivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            acitivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        acitivity.getWindow().setAttributes(lp);

    }

    /**
     * Tap targets for the five rows; the relabelled collect row calls handleCallBackUpdate.
     */
    public interface CallBackPayWindow{
        void handleCallBackPlay();
        void handleCallBackUpdate();
        void handleCallBackDelete();
        void handleCallBackShare();
        void handleCallBackApply();

    }
}
